/*
 * Builds trending and search URLs against the store server and sends both through request, which
 * fetches and parses off the main thread and then posts either the parsed result or the caught
 * error to the listener. The one shared instance keeps no state between requests.
 */
package com.melbera.camera.gif.loader;

import android.text.TextUtils;

import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.gif.bean.GifResult;
import com.melbera.camera.gif.bean.GifSearchResult;
import com.melbera.camera.store.module.ModuleTree;
import com.melbera.camera.store.module.StoreModuleManager;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Asks the store server (StoreModuleManager.getServerUrl()) for GIF lists: GET
 * {server}/gif/trending?limit=N and GET {server}/gif/search?q=..&limit=N, answering {"results": [{"id", "url", "preview"}, ...]}.
 * Requests run in the background; the listener is called on the main thread. The tag passed with a
 * request comes back as the result's query.
 */
public class GifLoader {
    private static final int TRENDING_LIMIT = 32;
    private static final GifLoader instance = new GifLoader();

    public interface GifLoaderListener {
        void onGifLoaded(GifResult result);

        void onGifLoadFailed(Throwable throwable);
    }

    public static GifLoader getInstance() {
        return instance;
    }

    /**
     * @param pos page cursor from the server, empty for the first page
     */
    public void loadTrending(String pos, String tag, GifLoaderListener listener) {
        // Trending pages are always 32 long; the cursor is added only when non-empty, so null or
        // "" asks for the first page.
        String url = StoreModuleManager.getServerUrl() + "/gif/trending?limit=" + TRENDING_LIMIT;
        if (!TextUtils.isEmpty(pos)) {
            url += "&pos=" + encode(pos);
        }
        request(url, tag, listener);
    }

    public void search(String query, String tag, int limit, GifLoaderListener listener) {
        // Unlike trending, the caller picks the page size and no cursor is sent; the query is
        // URL-encoded, so "cats & dogs" becomes q=cats+%26+dogs.
        request(StoreModuleManager.getServerUrl() + "/gif/search?q=" + encode(query) + "&limit=" + limit, tag, listener);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private void request(final String url, final String tag, final GifLoaderListener listener) {
        ThreadPool.runInBackground(new Runnable() {
            @Override
            public void run() {
                GifResult result = null;
                Throwable error = null;
                try {
                    // Any failure, from the network fetch or from JSON parsing, is caught as a
                    // Throwable, so result stays null and the error is delivered instead; a body
                    // without a results array still counts as success with an empty list.
                    result = GifSearchResult.fromJson(tag, new JSONObject(ModuleTree.fetch(url)));
                } catch (Throwable e) {
                    error = e;
                }
                final GifResult finalResult = result;
                final Throwable finalError = error;
                ThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the fetch still runs; the check happens only once
                        // the answer is back.
                        if (listener == null) {
                            return;
                        }
                        if (finalResult != null) {
                            listener.onGifLoaded(finalResult);
                        } else {
                            listener.onGifLoadFailed(finalError);
                        }
                    }
                });
            }
        });
    }
}
