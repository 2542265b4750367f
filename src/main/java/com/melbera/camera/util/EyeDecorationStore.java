/*
 * Supplies the eye decoration entries for a type code: getModules rebuilds that type's built-in
 * list through loadModules, then appends entries found under the session module with id "1003".
 * createBuiltinBeans makes the built-in beans, ten per supported type: a left and a right entry
 * for each of five styles. Each of these beans gets its drawable id as its icon and, in decimal
 * text, as its download string. loadModules keeps each list in a private field, and getModules
 * copies it into a new list, so callers never receive the field itself. The static helpers decide
 * whether a bean can be used now and show a bean's icon in an ImageView.
 */
package com.melbera.camera.util;

import android.app.Activity;
import android.widget.ImageView;

import com.melbera.camera.session.SessionManager;
import com.melbera.camera.R;
import com.melbera.camera.controller.ResourcePathController;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.store.module.StoreOnlineBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EyeDecorationStore {
    /**
     * Built-in beans for type 10031. The field is null until loadModules first runs for that type,
     * and each such run replaces it with a new list.
     */
    private ArrayList<StoreOnlineBean> eyeshadowList;
    /**
     * Built-in beans that getModules reads for type 10035, right after loadModules has rebuilt
     * them.
     */
    private ArrayList<StoreOnlineBean> eyelinerList;
    /**
     * Built-in beans for type 10032, rebuilt by loadModules before each read in getModules.
     */
    private ArrayList<StoreOnlineBean> eyelashList;
    /**
     * Created eagerly when the class is initialised, so getInstance never returns null and all
     * callers share the same three list fields.
     */
    private static EyeDecorationStore instance = new EyeDecorationStore();

    /**
     * Same object on every call; no lazy creation or locking is involved.
     */
    public static EyeDecorationStore getInstance() {
        return instance;
    }

    /**
     * Assigns a new list to the field for the given type and fills it from createBuiltinBeans. The
     * earlier list object is dropped rather than cleared, so any copy getModules already returned
     * keeps its contents.
     */
    private void loadModules(int type) {
        switch (type) {

            case 10031: {
                eyeshadowList = new ArrayList<StoreOnlineBean>();
                List<StoreOnlineBean> newList = createBuiltinBeans(type);
                eyeshadowList.addAll(newList);
                break;
            }

            case 10032: {
                eyelashList = new ArrayList<StoreOnlineBean>();
                List<StoreOnlineBean> newList = createBuiltinBeans(type);
                eyelashList.addAll(newList);
                break;
            }

            case 10033: {
                eyelinerList = new ArrayList<StoreOnlineBean>();
                List<StoreOnlineBean> newList = createBuiltinBeans(type);
                eyelinerList.addAll(newList);
            }

            case 10035: {
                eyelinerList = new ArrayList<StoreOnlineBean>();
                List<StoreOnlineBean> newList = createBuiltinBeans(type);
                eyelinerList.addAll(newList);
                break;
            }

            // Other codes leave all three fields as they were, including null if they were never
            // loaded.
            default: {
                break;
            }
        }
    }

    /**
     * Builds fresh built-in beans for a type. Types 10031, 10035 and 10032 each get ten beans in
     * the order style 1 left, style 1 right, up to style 5 right. Any other type gets an empty
     * list. New bean objects are made on every call, so changing a returned bean never affects a
     * later call.
     */
    private List<StoreOnlineBean> createBuiltinBeans(int type) {
        List<StoreOnlineBean> ret = new ArrayList<StoreOnlineBean>();
        // One variable is reused for every entry, but each block assigns a new object before
        // filling it, so no bean appears twice in ret.
        StoreOnlineBean bean = null;
        switch (type) {
            // Example: type 10031 yields ten beans whose package names run from eyeshadow_1_left
            // to eyeshadow_5_right, each paired with the drawable of the same name.
            case 10031: {

                bean = new StoreOnlineBean();
                // The built-in flag lets isAvailable accept the bean without checking for a local
                // file.
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_1_left");
                // The drawable id is stored as the icon id, so loadIcon takes its resource branch
                // and shows the packaged drawable.
                bean.setResIconName(R.drawable.eyeshadow_1_left);
                // The download string is the same drawable id written as decimal text, so a
                // built-in bean carries no network address.
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_1_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_1_right");
                bean.setResIconName(R.drawable.eyeshadow_1_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_1_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_2_left");
                bean.setResIconName(R.drawable.eyeshadow_2_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_2_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_2_right");
                bean.setResIconName(R.drawable.eyeshadow_2_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_2_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_3_left");
                bean.setResIconName(R.drawable.eyeshadow_3_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_3_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_3_right");
                bean.setResIconName(R.drawable.eyeshadow_3_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_3_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_4_left");
                bean.setResIconName(R.drawable.eyeshadow_4_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_4_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_4_right");
                bean.setResIconName(R.drawable.eyeshadow_4_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_4_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_5_left");
                bean.setResIconName(R.drawable.eyeshadow_5_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_5_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeshadow_5_right");
                bean.setResIconName(R.drawable.eyeshadow_5_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeshadow_5_right));
                ret.add(bean);


                break;
            }

            // Eyeliner beans are typed 10035 and follow the same left/right pattern with the
            // eyeliner drawables.
            case 10035: {

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_1_left");
                bean.setResIconName(R.drawable.eyeliner_1_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_1_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_1_right");
                bean.setResIconName(R.drawable.eyeliner_1_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_1_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_2_left");
                bean.setResIconName(R.drawable.eyeliner_2_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_2_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_2_right");
                bean.setResIconName(R.drawable.eyeliner_2_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_2_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_3_left");
                bean.setResIconName(R.drawable.eyeliner_3_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_3_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_3_right");
                bean.setResIconName(R.drawable.eyeliner_3_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_3_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_4_left");
                bean.setResIconName(R.drawable.eyeliner_4_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_4_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_4_right");
                bean.setResIconName(R.drawable.eyeliner_4_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_4_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_5_left");
                bean.setResIconName(R.drawable.eyeliner_5_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_5_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyeliner_5_right");
                bean.setResIconName(R.drawable.eyeliner_5_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyeliner_5_right));
                ret.add(bean);

                break;
            }

            // Eyelash beans are typed 10032: the same ten-entry layout with the eyelash drawables.
            case 10032: {
                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_1_left");
                bean.setResIconName(R.drawable.eyelash_1_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_1_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_1_right");
                bean.setResIconName(R.drawable.eyelash_1_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_1_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_2_left");
                bean.setResIconName(R.drawable.eyelash_2_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_2_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_2_right");
                bean.setResIconName(R.drawable.eyelash_2_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_2_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_3_left");
                bean.setResIconName(R.drawable.eyelash_3_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_3_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_3_right");
                bean.setResIconName(R.drawable.eyelash_3_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_3_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_4_left");
                bean.setResIconName(R.drawable.eyelash_4_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_4_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_4_right");
                bean.setResIconName(R.drawable.eyelash_4_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_4_right));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_5_left");
                bean.setResIconName(R.drawable.eyelash_5_left);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_5_left));
                ret.add(bean);

                bean = new StoreOnlineBean();
                bean.setBuildin(true);
                bean.setType(type);
                bean.setPkgName("com.photocollage.grid.eyedecorationeyelash_5_right");
                bean.setResIconName(R.drawable.eyelash_5_right);
                bean.setDownUrl(String.valueOf(R.drawable.eyelash_5_right));
                ret.add(bean);
                break;
            }

            // Any type without a case here, including 10033, yields an empty list.
            default: {
                break;
            }
        }

        // The list is never null, so callers can pass it straight to addAll.
        return ret;
    }

    /**
     * Returns a new list for the type, with built-in beans first and then online sub-modules of
     * the same type. Types 10031, 10032 and 10035 produce entries; any other type produces an
     * empty list. Example: when the session has no module "1003", type 10032 returns just the ten
     * eyelash beans, with eyelash_1_left first.
     */
    public ArrayList<StoreOnlineBean> getModules(int type) {

        ArrayList<StoreOnlineBean> retList = new ArrayList<StoreOnlineBean>();

        // This call must come before the switch, because it refills the very field the switch
        // copies from. Without it, the switch would read a stale list, or null on first use.
        loadModules(type);

        // The parent of the online eye decorations. It may be null when the session holds no such
        // module, and the checks below then skip the online part.
        StoreOnlineBean onlineModule = SessionManager.getInstance().getModuleById("1003");

        switch (type) {
            // Built-ins are copied before any online entry, so the first ten positions always hold
            // built-in beans for this type.
            case 10031: {
                retList.addAll(eyeshadowList);
                // Online entries are only looked up when the parent exists and has at least one
                // child. getSubModules then picks the child whose type matches.
                if (null != onlineModule && onlineModule.getChildModules().size() > 0) {
                    retList.addAll(getSubModules(onlineModule, type));
                }
                break;
            }

            // Same steps for type 10032, drawing on the eyelash field.
            case 10032: {
                retList.addAll(eyelashList);
                if (null != onlineModule && onlineModule.getChildModules().size() > 0) {
                    retList.addAll(getSubModules(onlineModule, type));
                }
                break;
            }

            // Same steps for type 10035, drawing on the eyeliner field.
            case 10035: {
                retList.addAll(eyelinerList);
                if (null != onlineModule && onlineModule.getChildModules().size() > 0) {
                    retList.addAll(getSubModules(onlineModule, type));
                }
                break;
            }

            // Nothing is copied for other types, so the returned list stays empty.
            default: {
                break;
            }
        }

        // The returned list is owned by the caller. Changing it leaves the fields and the
        // session's module tree untouched.
        return retList;
    }

    /**
     * 获取在线模块中指定类型的子模块
     */
    private ArrayList<StoreOnlineBean> getSubModules(StoreOnlineBean parent, int type) {
        // Walks two levels. It takes the first child of parent whose type equals the requested type,
        // then returns that child's own children. Later children with the same type are ignored.
        // The result is an empty list, never null, when there is no child or no child matches.
        ArrayList<StoreOnlineBean> retList = new ArrayList<StoreOnlineBean>();
        if (parent == null || parent.getChildModules().size() == 0) {
            return retList;
        }
        StoreOnlineBean second = null;
        ArrayList<StoreOnlineBean> secondModules = parent.getChildModules();
        if (secondModules == null || secondModules.size() == 0) {
            return retList;
        }
        ArrayList<StoreOnlineBean> thirdModules = null;
        // The cases differ only in the type they compare. A type outside these four falls to
        // default and leaves the result empty.
        switch (type) {

            case 10031: {
                for (StoreOnlineBean child : secondModules) {
                    if (child.getType() == 10031) {
                        second = child;
                        break;
                    }
                }
                // No child of the requested type: the empty result is returned without reaching
                // the break below.
                if (second == null) {
                    return retList;
                }
                thirdModules = second.getChildModules();
                // The matched child's children are copied into a new list, so the caller's changes
                // do not alter the session's modules.
                retList.addAll(thirdModules);
                break;
            }

            case 10032: {
                for (StoreOnlineBean child : secondModules) {
                    if (child.getType() == 10032) {
                        second = child;
                        break;
                    }
                }
                if (second == null) {
                    return retList;
                }
                thirdModules = second.getChildModules();
                retList.addAll(thirdModules);
                break;
            }

            case 10033: {
                for (StoreOnlineBean child : secondModules) {
                    if (child.getType() == 10033) {
                        second = child;
                        break;
                    }
                }
                if (second == null) {
                    return retList;
                }
                thirdModules = second.getChildModules();
                retList.addAll(thirdModules);
                break;
            }

            case 10035: {
                for (StoreOnlineBean child : secondModules) {
                    if (child.getType() == 10035) {
                        second = child;
                        break;
                    }
                }
                if (second == null) {
                    return retList;
                }
                thirdModules = second.getChildModules();
                retList.addAll(thirdModules);
                break;
            }

            default: {
                break;
            }
        }
        return retList;
    }

    /**
     * A bean counts as usable when it is built in, or when a file exists at the path
     * ResourcePathController gives for it. The built-in test comes first, so built-in beans never
     * cause a file-system check.
     */
    public static boolean isAvailable(StoreOnlineBean bean) {

        return bean.isBuildin() || new File(getLocalPath(bean)).exists();
    }

    /**
     * The path depends only on what ResourcePathController returns for the bean; isAvailable tests
     * this same path for existence.
     */
    public static String getLocalPath(StoreOnlineBean bean) {
        return ResourcePathController.getInstance().getResourcePath(bean);
    }

    /**
     * Shows a bean's icon. A positive icon resource id wins; otherwise the bean's preview is
     * loaded, with default_image as the placeholder drawable.
     */
    public static void loadIcon(StoreOnlineBean bean, ImageView imageView) {

        // Built-in beans take this branch, because createBuiltinBeans stores a drawable resource
        // id as their icon.
        if (bean.getResIconName() > 0) {
            ImageLoader.display("", bean.getResIconName(), imageView);
        } else {
            // Online beans are shown only when a view is given; with a null view nothing is
            // loaded.
            if (null != imageView) {
                ImageLoader.display(
                        bean.getPreview(), R.drawable.default_image, imageView);
            }
        }

    }
}
