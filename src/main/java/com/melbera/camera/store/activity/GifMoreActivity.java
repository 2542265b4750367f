/*
 * Shows a three-column grid of GIF previews for one query. Both launchers pass the query in
 * EXTRA_NAME and no bean, so PlainStoreActivity titles the screen with the query. onCreate builds
 * the adapter on the inherited grid, then asks the GifLoader singleton for either the trending
 * feed or a search. The loader answers through onGifLoaded, which replaces the adapter's contents.
 * onGifLoadFailed does nothing, so the grid keeps what it had.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.melbera.camera.R;
import com.melbera.camera.gif.bean.GifResult;
import com.melbera.camera.gif.bean.GifSearchResult;
import com.melbera.camera.gif.bean.TenorResult;
import com.melbera.camera.gif.loader.GifLoader;
import com.melbera.camera.imageloader.ImageLoader;

/** All gifs of one search query (the trending list for the hot row), as a grid of their previews. */
public class GifMoreActivity extends PlainStoreActivity implements GifLoader.GifLoaderListener {
    /**
     * Starts empty and is filled only by onGifLoaded.
     */
    private ArrayAdapter<TenorResult> adapter;

    public static void start(Activity activity, String query, String itemId, int entrance, int position) {
        // Passes null and -1 for the banner extras.
        startFromBanner(activity, query, itemId, entrance, position, null, -1);
    }

    public static void startFromBanner(Activity activity, String query, String itemId, int entrance, int position, String bannerFrom, int bannerPosition) {
        launch(activity, intent(activity, GifMoreActivity.class, null, entrance, bannerFrom, bannerPosition)
                .putExtra("EXTRA_NAME", query).putExtra("EXTRA_ITEM_ID", itemId).putExtra("EXTRA_POSITION", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // list is the GridView that PlainStoreActivity.onCreate creates, so super.onCreate must
        // run before this line.
        list.setNumColumns(3);
        // Resource id 0 is passed because getView builds its own ImageView and never inflates a
        // layout.
        adapter = new ArrayAdapter<TenorResult>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // Each cell is a square one third of the grid's width, so a 1080 px wide grid
                // gives 360 x 360 px cells.
                int size = parent.getWidth() / 3;
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.display(getItem(position).getPreview(), R.drawable.default_image, view);
                return view;
            }
        };
        list.setAdapter(adapter);
        String query = getIntent().getStringExtra("EXTRA_NAME");
        // Only the query is lower-cased before it is compared with the hot tab string. A match
        // loads the trending feed instead of running a search.
        if (getString(R.string.gif_tab_hot).equals(query.toLowerCase())) {
            GifLoader.getInstance().loadTrending("", query, this);
        } else {
            // Any other query goes to the loader's search, with 32 as its numeric argument.
            GifLoader.getInstance().search(query, query, 32, this);
        }
    }

    @Override
    public void onGifLoaded(GifResult result) {
        // Clearing before addAll makes a second callback replace the list instead of appending to
        // it. The cast expects both loader calls to report a GifSearchResult.
        adapter.clear();
        adapter.addAll(((GifSearchResult) result).getResults());
    }

    @Override
    public void onGifLoadFailed(Throwable throwable) {
    }
}
