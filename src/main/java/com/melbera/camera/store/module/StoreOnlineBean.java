package com.melbera.camera.store.module;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the store's module tree: a top module, a row (type 2) or a downloadable item.
 * Parsed from the store JSON, e.g. {"id":"3","name":"Stickers","type":3,"children":[...]}.
 */
public class StoreOnlineBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String pkgName;
    private int type;
    private String style;
    /** '#'-separated image URLs. */
    private String preview;
    private String banner;
    private String param;
    private int versioncode;
    private boolean downloadOnGP;
    /** What a click does: a hot-feature action name, or the URL of a link module. */
    private String action;
    private String author;
    private String authorUrl;
    private String story;
    private String downUrl;
    /** Item is unlocked by watching a rewarded video ("reward": true in the JSON). */
    private boolean reward;
    /** Sticker preview image URLs; rootUrl is their common prefix inside the pack. */
    private ArrayList<String> stickerUrls;
    private String rootUrl;
    private ArrayList<StoreOnlineBean> childModules;
    private ArrayList<StoreOnlineBean> recommends;
    /** Shipped with the app: its download URL is a resource id. */
    private boolean buildin;
    /** Drawable id of the icon of a built-in item; 0 for none. */
    private int resIconName;

    public StoreOnlineBean() {
    }

    /**
     * Builds a bean and its whole subtree ("children", "recommends") from the store JSON.
     */
    public static StoreOnlineBean fromJson(JSONObject json) {
        StoreOnlineBean bean = new StoreOnlineBean();
        bean.id = json.optString("id", null);
        bean.name = json.optString("name", null);
        bean.pkgName = json.optString("pkgName", null);
        bean.type = json.optInt("type");
        bean.style = json.optString("style", null);
        bean.preview = json.optString("preview", "");
        bean.banner = json.optString("banner", null);
        bean.param = json.optString("param", null);
        bean.versioncode = json.optInt("versioncode");
        bean.downloadOnGP = json.optBoolean("downloadOnGP");
        bean.action = json.optString("action", null);
        bean.author = json.optString("author", null);
        bean.authorUrl = json.optString("authorUrl", null);
        bean.story = json.optString("story", null);
        bean.downUrl = json.optString("downUrl", null);
        bean.reward = json.optBoolean("reward");
        bean.rootUrl = json.optString("rootUrl", null);
        bean.stickerUrls = new ArrayList<>();
        JSONArray urls = json.optJSONArray("stickerUrls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            bean.stickerUrls.add(urls.optString(i));
        }
        bean.childModules = listFromJson(json.optJSONArray("children"));
        bean.recommends = listFromJson(json.optJSONArray("recommends"));
        return bean;
    }

    private static ArrayList<StoreOnlineBean> listFromJson(JSONArray array) {
        ArrayList<StoreOnlineBean> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject child = array.optJSONObject(i);
                if (child != null) {
                    list.add(fromJson(child));
                }
            }
        }
        return list;
    }

    /**
     * "http://h/a.gif?v=2" gives "http://h/a.gif". Null stays null.
     */
    public static String removeQueryString(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isBuildin() {
        return buildin;
    }

    public void setBuildin(boolean buildin) {
        this.buildin = buildin;
    }

    public int getResIconName() {
        return resIconName;
    }

    public void setResIconName(int resIconName) {
        this.resIconName = resIconName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStyle() {
        return style;
    }

    public String getPreview() {
        return preview;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getParam() {
        return param;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public boolean isDownloadOnGP() {
        return downloadOnGP;
    }

    public String getAction() {
        return action;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getStory() {
        return story;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public boolean isReward() {
        return reward;
    }

    public ArrayList<StoreOnlineBean> getChildModules() {
        return childModules;
    }

    public ArrayList<StoreOnlineBean> getRecommends() {
        return recommends;
    }

    public List<String> getStickerUrls() {
        return stickerUrls;
    }

    public String getRootUrl() {
        return rootUrl;
    }
}
