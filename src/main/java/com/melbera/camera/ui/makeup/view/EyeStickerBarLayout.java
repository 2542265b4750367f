/*
 * A horizontal makeup picker bar: after inflation it wires a RecyclerView to a
 * MakeupSelectAdapter, and the show methods swap the adapter's data for one of the static item
 * lists, each built on first use. Taps arrive through the ExposureTracker listener, which marks
 * the tapped position selected in the adapter and then forwards the item to the registered
 * OnEyeResClickListener. When scrolling stops, reportExposure probes the list near the right
 * screen edge to find the last visible item, and logs one StatsReporter event per item it
 * estimates was shown. onFinishInflate must run before the show and report methods, because they
 * use the adapter and list without a null check.
 */
package com.melbera.camera.ui.makeup.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.app.ExposureTracker;
import com.melbera.camera.stats.StatsReporter;
import com.melbera.camera.ui.image.lip.OverlyingMode;
import com.melbera.camera.ui.makeup.MakeupSelectAdapter;
import com.melbera.camera.ui.makeup.item.ColorItem;
import com.melbera.camera.ui.makeup.item.MakeupItem;
import com.melbera.camera.ui.makeup.item.OverlayItem;
import com.melbera.camera.ui.makeup.item.ResourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 美妆
 */
public class EyeStickerBarLayout extends RelativeLayout {

    /**
     * Receives tapped items; it may be null, in which case a tap only changes the adapter's
     * selection.
     */
    private OnEyeResClickListener eyeResClickListener;

    /**
     * Filled by ButterKnife.bind in onFinishInflate and null before that.
     */
    @Bind(R.id.rv_eye_liner)
    RecyclerView mRecyclerView;

    /**
     * Created in onFinishInflate; clearSelection and selectFirstItem check it for null, while the
     * other methods expect it to exist.
     */
    private MakeupSelectAdapter makeupAdapter;

    public EyeStickerBarLayout(Context context) {
        this(context, null);
    }

    public EyeStickerBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeStickerBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to come first because every following line uses mRecyclerView, which stays
        // null until the binder fills it.
        ButterKnife.bind(this);
        // Items run left to right in one unreversed row, so the right-edge probe in reportExposure
        // lands on the last visible item.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        makeupAdapter = new MakeupSelectAdapter();
        mRecyclerView.setAdapter(makeupAdapter);
        // The scroll listener calls reportExposure each time the list settles, so exposure is
        // logged after every drag or fling.
        mRecyclerView.setOnScrollListener(scrollListener);
        // The tracker is not kept in a field; it is given the list and the adapter and calls back
        // when an item is tapped.
        new ExposureTracker(mRecyclerView, makeupAdapter)
                .setListener(new ExposureTracker.ExposureListener() {
                    @Override
                    public void onItemClick(RecyclerView parent, View view, int position, long id) {
                        // Selection is updated before the callback, so a listener that reads the
                        // adapter sees the new state; position indexes the list that the last show
                        // method set.
                        makeupAdapter.setSelectedIndex(position);
                        if (eyeResClickListener != null) {
                            MakeupItem item = makeupAdapter.getItems().get(position);
                            eyeResClickListener.onEyeResClick(item, position);
                        }
                    }
                });

        // Returning true consumes touches that reach the bar itself rather than a list item, so
        // they do not fall through to views behind it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Each show method replaces the adapter's whole list with one of the shared static lists
     * below; callers can follow with clearSelection or selectFirstItem to set the highlight.
     */
    public void showEyeShadow() {
        makeupAdapter.setData(getEyeShadowData());
    }

    public void showEyeShadowColor() {
        makeupAdapter.setData(getEyeShadowColorData());
    }

    public void showHairColor() {
        makeupAdapter.setData(getHairColorData());
    }


    /**
     * Built on the first request and then kept in static fields shared by every bar instance; each
     * getter returns the same list object every time, so a change to it is seen everywhere.
     */
    private static List<MakeupItem> eyeLiners;
    private static List<MakeupItem> eyeLashes;
    private static List<MakeupItem> eyeShadows;
    private static List<MakeupItem> eyeShadowColors;
    private static List<MakeupItem> hairColors;

    /**
     * Left and right drawables alternate, each tagged with an index value; reportExposure maps
     * both 111 and 112 to the eye_linear_show event.
     */
    public static List<MakeupItem> getEyeLinersData() {
        if (eyeLiners == null) {
            eyeLiners = new ArrayList<>();
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_1_left, 111));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_1_right, 112));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_2_left, 111));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_2_right, 112));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_3_left, 111));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_3_right, 112));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_4_left, 111));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_4_right, 112));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_5_left, 111));
            eyeLiners.add(new ResourceItem(R.drawable.eyeliner_5_right, 112));
        }
        return eyeLiners;
    }

    /**
     * Uses 113 and 114, which reportExposure's switch does not list, so showing these items logs
     * no exposure events.
     */
    public static List<MakeupItem> getEyeLashesData() {
        if (eyeLashes == null) {
            eyeLashes = new ArrayList<>();
            eyeLashes.add(new ResourceItem(R.drawable.eyelash_1_left, 113));
            eyeLashes.add(new ResourceItem(R.drawable.eyelash_1_right, 114));
            eyeLashes.add(new ResourceItem(R.drawable.eyelash_2_left, 113));
            eyeLashes.add(new ResourceItem(R.drawable.eyelash_2_right, 114));
        }
        return eyeLashes;
    }

    /**
     * Index values 115 and 116 are mapped to eye_shadow_pattern_show in reportExposure.
     */
    public static List<MakeupItem> getEyeShadowData() {
        if (eyeShadows == null) {
            eyeShadows = new ArrayList<>();
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_1_left, 115));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_1_right, 116));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_2_left, 115));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_2_right, 116));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_3_left, 115));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_3_right, 116));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_4_left, 115));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_4_right, 116));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_5_left, 115));
            eyeShadows.add(new ResourceItem(R.drawable.eyeshadow_5_right, 116));
        }
        return eyeShadows;
    }

    public static List<MakeupItem> getEyeShadowColorData() {
        if (eyeShadowColors == null) {
            eyeShadowColors = new ArrayList<>();
            // Each string has eight hex digits in AARRGGBB order, so the first two set the
            // overlay's alpha; every entry blends with soft light.
            eyeShadowColors.add(new OverlayItem(Color.parseColor("#802e2517"), OverlyingMode.SOFT_LIGHT));
            eyeShadowColors.add(new OverlayItem(Color.parseColor("#cca88135"), OverlyingMode.SOFT_LIGHT));
            eyeShadowColors.add(new OverlayItem(Color.parseColor("#cc362f62"), OverlyingMode.SOFT_LIGHT));
            eyeShadowColors.add(new OverlayItem(Color.parseColor("#ccbe477f"), OverlyingMode.SOFT_LIGHT));
            eyeShadowColors.add(new OverlayItem(Color.parseColor("#ccae3b3b"), OverlyingMode.SOFT_LIGHT));
        }
        return eyeShadowColors;
    }

    public static List<MakeupItem> getHairColorData() {
        if (hairColors == null) {
            hairColors = new ArrayList<>();
            // Six-digit strings parse as fully opaque colors; the list holds 36 entries in six
            // groups of six.
            hairColors.add(new ColorItem(Color.parseColor("#FF0998")));
            hairColors.add(new ColorItem(Color.parseColor("#E91E63")));
            hairColors.add(new ColorItem(Color.parseColor("#FF2E50")));
            hairColors.add(new ColorItem(Color.parseColor("#F44336")));
            hairColors.add(new ColorItem(Color.parseColor("#FF692E")));
            hairColors.add(new ColorItem(Color.parseColor("#FF5722")));

            hairColors.add(new ColorItem(Color.parseColor("#541D30")));
            hairColors.add(new ColorItem(Color.parseColor("#4B39C9")));
            hairColors.add(new ColorItem(Color.parseColor("#9C27B0")));
            hairColors.add(new ColorItem(Color.parseColor("#EF6CF1")));
            hairColors.add(new ColorItem(Color.parseColor("#7E57C2")));
            hairColors.add(new ColorItem(Color.parseColor("#E1BEE7")));

            hairColors.add(new ColorItem(Color.parseColor("#3F51B5")));
            hairColors.add(new ColorItem(Color.parseColor("#2196F3")));
            hairColors.add(new ColorItem(Color.parseColor("#03A9F4")));
            hairColors.add(new ColorItem(Color.parseColor("#00BCD4")));
            hairColors.add(new ColorItem(Color.parseColor("#80DEEA")));
            hairColors.add(new ColorItem(Color.parseColor("#00F4FF")));

            hairColors.add(new ColorItem(Color.parseColor("#009EA5")));
            hairColors.add(new ColorItem(Color.parseColor("#2EA338")));
            hairColors.add(new ColorItem(Color.parseColor("#00E676")));
            hairColors.add(new ColorItem(Color.parseColor("#69F0AE")));
            hairColors.add(new ColorItem(Color.parseColor("#76FF03")));
            hairColors.add(new ColorItem(Color.parseColor("#C6FF00")));

            hairColors.add(new ColorItem(Color.parseColor("#FFFF00")));
            hairColors.add(new ColorItem(Color.parseColor("#FFF356")));
            hairColors.add(new ColorItem(Color.parseColor("#FFC107")));
            hairColors.add(new ColorItem(Color.parseColor("#FFAB00")));
            hairColors.add(new ColorItem(Color.parseColor("#FF9800")));
            hairColors.add(new ColorItem(Color.parseColor("#ABA4B0")));

            hairColors.add(new ColorItem(Color.parseColor("#607D8B")));
            hairColors.add(new ColorItem(Color.parseColor("#99B3C0")));
            hairColors.add(new ColorItem(Color.parseColor("#CDE6F5")));
            hairColors.add(new ColorItem(Color.parseColor("#9EAF9D")));
            hairColors.add(new ColorItem(Color.parseColor("#BBC0B1")));
            hairColors.add(new ColorItem(Color.parseColor("#0B0000")));
        }
        return hairColors;
    }

    /**
     * -1 matches no position, so no item stays highlighted; before inflation nothing happens.
     */
    public void clearSelection() {
        if (makeupAdapter != null) {
            makeupAdapter.setSelectedIndex(-1);
        }
    }

    /**
     * Highlights position 0 without calling the click listener.
     */
    public void selectFirstItem(){
        if (makeupAdapter != null) {
            makeupAdapter.setSelectedIndex(0);
        }
    }

    public void setOnEyeResClickListener(OnEyeResClickListener eyeResClickListener) {
        this.eyeResClickListener = eyeResClickListener;
    }

    /**
     * Called after the adapter selection is updated, with the tapped item and its position in the
     * current list.
     */
    public interface OnEyeResClickListener {
        void onEyeResClick(MakeupItem item, int position);
    }

    //得到未完全露出的一个view
    public void reportExposure() {
        // x sits half an item width in from the right screen edge and y at half the bar height;
        // for a 1080 px screen with 200 px items, x = 980. findChildViewUnder takes list
        // coordinates, so the point matches that screen spot only when the list starts at the
        // screen's left edge.
        int x = DisplayUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.makeup_item_bg_size) / 2;
        int y = getResources().getDimensionPixelSize(R.dimen.makeup_bottom_bar_height) / 2;
        View viewUnder = mRecyclerView.findChildViewUnder(x, y);
        // mayShowCount estimates how many items fit across the screen, rounding up only when more
        // than half of one more item fits: 1080 / 200 = 5.4 stays 5, while 1080 / 190 ≈ 5.68
        // becomes 6.
        float ratio = 1.0f * DisplayUtils.getScreenWidth() / getResources().getDimensionPixelSize(R.dimen.makeup_item_bg_size);
        int mayShowCount = DisplayUtils.getScreenWidth() / getResources().getDimensionPixelSize(R.dimen.makeup_item_bg_size);
        if (ratio - mayShowCount > 0.5f) {
            mayShowCount += 1;
        }

        // If the first probe falls in a gap between items, retry two thirds of an item in from the
        // edge, e.g. 1080 − (int) 133.3 = 947 for 200 px items.
        if (viewUnder == null) {
            int x2 = DisplayUtils.getScreenWidth()
                    - (int) (
                    ((float) getResources().getDimensionPixelSize(R.dimen.makeup_item_bg_size)
                            * 2
                            / 3));
            viewUnder = mRecyclerView.findChildViewUnder(x2, y);
        }
        // With no child under either probe and a non-empty list, the report counts positions from
        // 0, and the type of item 0 decides which event is logged.
        if (viewUnder == null && makeupAdapter.getItems() != null && makeupAdapter.getItems().size() > 0) {
            List<MakeupItem> items = makeupAdapter.getItems();
            MakeupItem item = items.get(0);
            // For color overlays every item in the list is logged, not only the visible ones, each
            // as its color in hex; a value of 0xcca88135 logs "#cca88135".
            if (item instanceof OverlayItem) {
                for (int i = 0; i < items.size(); i++) {
                    String description = Integer.toHexString(((OverlayItem) items.get(i)).getColorValue());
                    StatsReporter.logEvent("page_makeup", "eye_shadow_color_show", "#"
                            + description);
                }
            } else if (item instanceof ResourceItem) {
                // Pattern lists log positions 0 to mayShowCount − 1, e.g. 0 through 4 when five
                // items fit; any other index value logs nothing.
                switch (((ResourceItem) item).getIndex()) {
                    case 111:
                    case 112:
                        for (int i = 0; i <= mayShowCount - 1; i++) {
                            StatsReporter.logEvent("page_makeup", "eye_linear_show", String.valueOf(i));
                        }
                        break;
                    case 115:
                    case 116:
                        for (int i = 0; i <= mayShowCount - 1; i++) {
                            StatsReporter.logEvent("page_makeup", "eye_shadow_pattern_show", String.valueOf(i));
                        }
                        break;
                }
            }

        } else if (viewUnder instanceof ItemMakeupSelectView) {
            // The view's tag is read as its adapter position; an untagged view, or one at position
            // 0, logs nothing.
            ItemMakeupSelectView itemView = (ItemMakeupSelectView) viewUnder;
            if (itemView.getTag() != null) {
                int position = (int) itemView.getTag();
                if (position > 0) {
                    MakeupItem item = makeupAdapter.getItems().get(position);
                    if (item instanceof ResourceItem) {
                        ResourceItem rItem = (ResourceItem) item;
                        // Reports the mayShowCount positions ending at the probed item; with the
                        // probe on position 7 and 5 items fitting, positions 3 to 7 are logged.
                        // The probed item's index value alone picks the event.
                        int start = position + 1 - mayShowCount;
                        switch (rItem.getIndex()) {
                            case 111:
                            case 112:
                                for (int i = start; i <= position; i++) {
                                    StatsReporter.logEvent("page_makeup", "eye_linear_show", String.valueOf(i));
                                }
                                break;
                            case 115:
                            case 116:
                                for (int i = start; i <= position; i++) {
                                    StatsReporter.logEvent("page_makeup", "eye_shadow_pattern_show", String.valueOf(i));
                                }
                                break;
                        }
                    }
                }
            }
        }


    }

    /**
     * Only the change to the idle state triggers a report, so there is one report per scroll
     * rather than one per scrolled frame.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                reportExposure();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
}
