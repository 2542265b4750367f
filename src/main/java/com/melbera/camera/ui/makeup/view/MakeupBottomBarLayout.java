/*
 * Hosts the makeup screen's bottom tab strip and the tool bars under it, passing the user's
 * choices on to the owning MakeupActivity. Each tab callback first hides every child of
 * mBottomBarParent and then brings up one tool, inflating a bar from its ViewStub on first use and
 * reusing it after that. Blush, foundation and lipstick share one color bar whose adapter is
 * rebuilt for the chosen mode, while whitening, eye shadow and hair each have a bar of their own.
 * Paint and erase clicks come back through onClick, which switches the icons and tells the
 * activity or its views which mode to use.
 */
package com.melbera.camera.ui.makeup.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.image.RoundImageView;
import com.ox.component.ui.widget.ripple.RippleRelativeLayout;
import com.ox.component.utils.DisplayUtils;
import com.melbera.camera.R;
import com.melbera.camera.stats.StatsReporter;
import com.melbera.camera.image.collage.templet.BaseTemplet;
import com.melbera.camera.ui.image.brush.BlushColorItem;
import com.melbera.camera.ui.image.brush.BrushColorSource;
import com.melbera.camera.ui.image.edit.SliTab;
import com.melbera.camera.ui.image.foundation.FoundationOverlay;
import com.melbera.camera.ui.image.foundation.FoundationPresets;
import com.melbera.camera.ui.image.hair.HairColorAdapter;
import com.melbera.camera.ui.image.lip.LipColor;
import com.melbera.camera.ui.image.lip.LipColors;
import com.melbera.camera.ui.image.lip.OverlyingMode;
import com.melbera.camera.ui.makeup.MakeupActivity;
import com.melbera.camera.ui.makeup.eyedecoration.EyeDecorationEditor;
import com.melbera.camera.ui.makeup.item.ColorItem;
import com.melbera.camera.ui.makeup.item.MakeupItem;
import com.melbera.camera.widget.HorizontalListView;

public class MakeupBottomBarLayout extends RelativeLayout implements View.OnClickListener
        , MakeupBottomTabLayout.TabSelectionListener {

    /**
     * ButterKnife fills this field and mBottomBarParent in onFinishInflate, so both are null
     * before inflation finishes.
     */
    @Bind(R.id.layout_makeup_bottom_tab)
    MakeupBottomTabLayout mBottomTabLayout;
    @Bind(R.id.rl_bottom_bar_parent)
    RelativeLayout mBottomBarParent;

    /**
     * Taken from the constructor's context; every tab callback, show method and click path calls
     * into it.
     */
    private MakeupActivity activity;

    // 口红控件
    private View lipBar;
    private HorizontalListView lipColorList;
    private ImageView lipEraseButton;
    private RippleRelativeLayout lipPaintButton;
    // 声明当前选择的颜色资源
    private ImageView lipColorCheckBg;
    private RoundImageView lipColorCheckSrc;
    private SliTab lipStrokeSeekBar;
    /**
     * Replaced on every showLipBar call. The scroll and item listeners read this field at the
     * moment they fire, so they act on the newest adapter.
     */
    private HairColorAdapter lipAdapter;

    private View lipMatchView;
    /**
     * Loaded once and then re-tinted for each selection, so the one instance is shared by every
     * color swatch.
     */
    private Drawable selectColorDrawable;

    // 美白牙齿
    private View whitenTeethBar;
    private ImageView whitenTeethPaintButton;
    private ImageView whitenTeethEraseButton;
    private SliTab whitenTeethSeekBar;

    private EyeShadowBarLayout eyeShadowBar;
    private SliTab eyeShadowSeekBar;
    /**
     * Set to true when the eye shadow tab is chosen; within this class it is cleared only through
     * setIsInEyeShadowPattern.
     */
    private boolean inEyeShadowPattern;
    private EyePaintBarLayout eyeHairBar;

    public MakeupBottomBarLayout(Context context) {
        this(context, null);
    }

    public MakeupBottomBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MakeupBottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated with a MakeupActivity as its context, or this cast throws
        // ClassCastException.
        activity = (MakeupActivity) context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding has to wait until inflation is done, because the bound children do not exist
        // earlier.
        ButterKnife.bind(this);

        mBottomTabLayout.setBottomTabListener(this);

    }

    @Override
    public void onFoundationSelected() {
        hideAllBottomBars();
        activity.applyEdits(true);
        // Mode 2 loads the foundation presets; the blush and lipstick tabs reuse the same bar with
        // modes 1 and 3.
        showLipBar(2);
        activity.hideBigCover(false);
    }

    @Override
    public void onBlushSelected() {
        hideAllBottomBars();
        activity.applyEdits(true);
        showLipBar(1);
        activity.hideBigCover(false);

    }

    @Override
    public void onLipColorSelected() {
        hideAllBottomBars();
        activity.applyEdits(true);
        showLipBar(3);
        activity.hideBigCover(false);

    }

    @Override
    public void onEyeLinerSelected() {
        hideAllBottomBars();
        activity.applyEdits(true);
        // Eyeliner and eyelashes use the activity's decoration bar instead of a bar in this
        // layout. The two handlers differ only in the code passed to showEyeDecorationBar.
        activity.startEyeDecorationEdit();
        activity.showEyeDecorationBar(114);
        activity.hideBigCover(true);
    }

    @Override
    public void onEyeShadowSelected() {
        // Unlike the other tabs, this one does not call applyEdits. It sets the eye-shadow flag
        // and hides the small cover instead of the big one.
        hideAllBottomBars();
        showEyeShadowBar();
        inEyeShadowPattern = true;
        activity.hideSmallCover(true);
    }

    @Override
    public void onEyeLashesSelected() {
        hideAllBottomBars();
        activity.applyEdits(true);
        activity.startEyeDecorationEdit();
        activity.showEyeDecorationBar(112);
        activity.hideBigCover(true);
    }

    @Override
    public void onWhitenSelected() {
        hideAllBottomBars();
        activity.applyEdits(true);
        showWhitenTeethBar();
        activity.hideBigCover(false);
        // Whitening is the only tab here that reports a stats event when it is selected.
        StatsReporter.logEvent("page_makeup", "click", "whiten_click");
    }

    @Override
    public void onHairSelected() {
        hideAllBottomBars();
        activity.applyEdits(true);
        showEyeHairBar();
        activity.hideBigCover(false);
    }

    public void showEyeShadowBar() {
        // A ViewStub can be inflated only once and is replaced by its content, so the bar
        // reference is kept and the stub is never looked up again.
        if (eyeShadowBar == null) {
            eyeShadowBar = (EyeShadowBarLayout) ((ViewStub) findViewById(R.id.view_stub_eye_shadow)).inflate();
            eyeShadowBar.setListeners(activity, activity.getEyeDecorationBarListener());
            eyeShadowBar.setEyeShadowListener(new EyeShadowBarLayout.EyeShadowListener() {
                @Override
                public void onColorSelected(int color, OverlyingMode mode) {
                    activity.showOverlayLip(color, mode);
                }

                @Override
                public void onPatternSelected() {
                    activity.startEyeShadowPattern();
                }

                @Override
                public void onEraseSelected() {
                    activity.endLipPreview();
                }

                @Override
                public void onPaintSelected(int color, OverlyingMode mode) {
                    activity.applyOverlay(color, mode);
                }
            });
            // Five stroke sizes, with index 2 (the middle of 0 to 4) preselected. Size changes go
            // to the activity's lip view.
            eyeShadowSeekBar = (SliTab) eyeShadowBar.findViewById(R.id.eye_shadow_stroken_seekbar);
            eyeShadowSeekBar.setTabNumber(5);
            eyeShadowSeekBar.setSelectedIndex(2);
            eyeShadowSeekBar.setPaintSizeListener(activity.getLipView());
        } else {
            // On reuse the bar's own state and the stroke size go back to their defaults, and the
            // bar is made visible again after hideAllBottomBars hid it.
            eyeShadowBar.resetState();
            eyeShadowSeekBar.setSelectedIndex(2);
            eyeShadowBar.setVisibility(VISIBLE);
        }
        // Runs on both the first-use and reuse paths, so choosing the tab always restarts the
        // pattern step.
        activity.startEyeShadowPattern();
    }

    public boolean isInEyeShadowPattern() {
        return inEyeShadowPattern;
    }

    public void setIsInEyeShadowPattern(boolean is) {
        this.inEyeShadowPattern = is;
    }

    /**
     * This and the eye-shadow methods below dereference eyeShadowBar, so showEyeShadowBar must
     * have run at least once first.
     */
    public void resetEyeShadow() {
        eyeShadowBar.resetDecorationBar();
    }

    public void setEyeShadowEyeDecorationBarSelect(int groupId) {
        eyeShadowBar.setEyeDecorationBarSelect(groupId);
    }

    public void endEyeShadowSelect() {
        eyeShadowBar.clearDecorationBar();
    }

    public void setSelectByName(EyeDecorationEditor eyeDecoration) {
        eyeShadowBar.setSelectByName(eyeDecoration);
    }

    public void clearEyeShadowSelection() {
        eyeShadowBar.refreshDecorationBar();
    }

    // mode: 1 blush, 2 foundation, 3 lipstick
    public void showLipBar(final int mode) {
        // The child views and button listeners are set up only on first use; later calls reuse
        // them and only swap the adapter.
        if (lipBar == null) {
            lipBar = ((ViewStub) findViewById(R.id.view_lip_beauty_stub)).inflate();
            lipColorList = (HorizontalListView) lipBar.findViewById(R.id.lip_color_list);
            lipEraseButton = (ImageView) lipBar.findViewById(R.id.lip_switch_earse);
            lipPaintButton = (RippleRelativeLayout) lipBar.findViewById(R.id.lip_switch_paint);
            lipColorCheckBg = (ImageView) lipBar.findViewById(R.id.lip_iv_check_bg);
            lipColorCheckSrc = (RoundImageView) lipBar.findViewById(R.id.lip_iv_check_src);
            lipStrokeSeekBar = (SliTab) lipBar.findViewById(R.id.lip_stroken_seekbar);
            // Looked up on this layout, not inside lipBar. It works as a touch catcher that
            // collapses the color list.
            lipMatchView = findViewById(R.id.lip_match_view);
            lipStrokeSeekBar.setSelectedIndex(2);
            lipStrokeSeekBar.setTabNumber(5);
            lipPaintButton.setOnClickListener(this);
            lipEraseButton.setOnClickListener(this);
        }

        // Each call builds a new adapter for the mode. Any mode other than 1, 2 or 3 keeps the
        // previous adapter.
        if (mode == 1) {
            lipAdapter = new HairColorAdapter(getContext(), BrushColorSource.getColors());
        } else if (mode == 2) {
            lipAdapter = new HairColorAdapter(getContext(), FoundationPresets.getPresets());
        } else if (mode == 3) {
            lipAdapter = new HairColorAdapter(getContext(), LipColors.createLipColors());
        }
        // The new adapter reports its initial colors only when the list is already showing at this
        // point.
        if (lipColorList.getVisibility() == View.VISIBLE) {
            lipAdapter.reportInitialColors();
        }

        lipStrokeSeekBar.setSelectedIndex(2);
        lipColorList.setAdapter(lipAdapter);
        lipColorList.setOnScrollStateChangedListener(
                new HorizontalListView.OnScrollStateChangedListener() {
                    @Override
                    public void onScrollStateChanged(ScrollState scrollState) {
                        // A user drag is wrapped between beginCollecting on touch-scroll and
                        // endCollecting on idle. Fling and other states change nothing here.
                        if (scrollState
                                .equals(HorizontalListView.OnScrollStateChangedListener
                                        .ScrollState.SCROLL_STATE_TOUCH_SCROLL)) {
                            lipAdapter.beginCollecting();
                        } else if (scrollState
                                .equals(HorizontalListView.OnScrollStateChangedListener
                                        .ScrollState.SCROLL_STATE_IDLE)) {
                            lipAdapter.endCollecting();
                        }
                    }
                });
        lipColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is marked selected and tracked. The item's type then decides
                // how the swatch is drawn and which apply method on the activity is called with
                // the stroke seek bar.
                lipAdapter.selectPosition(position, view);
                lipAdapter.startTracking(position);
                MakeupItem item = lipAdapter.getItemAt(position);
                if (item instanceof LipColor) {
                    LipColor lipColor = (LipColor) item;
                    int color = lipColor.getColor();
                    // A resource id of -1 means the lip color has no image, so the swatch is
                    // tinted with the plain color; otherwise the image resource is shown.
                    if (lipColor.getResourceId() == -1) {
                        setSelectBitmapColor(color);
                    } else {
                        setSelectBitmapRes(lipColor.getResourceId());
                    }
                    lipColorCheckBg.setImageResource(R.drawable.makeup_icon_choose_color);
                    activity.applyLipItem(color,
                            lipColor, lipStrokeSeekBar);
                } else if (item instanceof FoundationOverlay) {
                    FoundationOverlay foundationOverlay = (FoundationOverlay) item;
                    // Foundation previews its base color in the swatch but sends the overlay color
                    // to the activity, so the swatch and the applied texture can differ.
                    int textureColor = foundationOverlay.getOverlayColor();
                    setSelectBitmapColor(foundationOverlay.baseColor);
                    lipColorCheckBg.setImageResource(R.drawable.makeup_icon_choose_color);
                    activity.applyFoundationItem(textureColor,
                            foundationOverlay, lipStrokeSeekBar);
                } else if (item instanceof BlushColorItem) {
                    BlushColorItem blushColorItem = (BlushColorItem) item;
                    int metaColor = blushColorItem.getColor();
                    setSelectBitmapColor(metaColor);
                    lipColorCheckBg.setImageResource(R.drawable.makeup_icon_choose_color);
                    activity.applyBlushItem(metaColor,
                            blushColorItem, lipStrokeSeekBar);
                }
            }
        });
        // Item 0 is previewed in the swatch with the same type rules as a tap, so opening a tab
        // always starts from the first color of the new list.
        lipColorCheckBg.setImageResource(R.drawable.makeup_icon_choose_color);
        MakeupItem defaultItem = lipAdapter.getItemAt(0);
        if (defaultItem instanceof FoundationOverlay) {
            setSelectBitmapColor(((FoundationOverlay) defaultItem).baseColor);
        } else if (defaultItem instanceof LipColor) {
            LipColor lipColor = (LipColor) defaultItem;
            if (lipColor.getResourceId() == -1) {
                setSelectBitmapColor(lipColor.getColor());
            } else {
                setSelectBitmapRes(lipColor.getResourceId());
            }
        } else if (defaultItem instanceof BlushColorItem) {
            setSelectBitmapColor(((BlushColorItem) defaultItem).getColor());
        }
        // The default item is applied right away, so the face shows that tab's first color before
        // the user taps anything.
        activity.applyMakeupItem(defaultItem, lipStrokeSeekBar);
        lipBar.setVisibility(View.VISIBLE);
        lipMatchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN while the list is not GONE collapses the list and the catcher
                // itself. Later events of the same gesture see GONE and do nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && lipColorList.getVisibility() != View.GONE) {
                    lipColorList.setVisibility(View.GONE);
                    lipMatchView.setVisibility(View.GONE);
                    lipColorList.startAnimation(getAnimationOut());
                }
                // Returning false leaves the touch unconsumed, so views underneath still get it.
                return false;
            }
        });
    }

    public void setSelectBitmapColor(int color) {
        // The drawable comes through the application context and is loaded only on the first call.
        if (selectColorDrawable == null) {
            selectColorDrawable = AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.makeup_lip_item_src_color);
        }
        // SRC_IN keeps the drawable's shape and alpha and fills it with the given color. For
        // example, 0xFFFF0000 gives a red swatch in the drawable's outline.
        selectColorDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The image is cleared so the tinted background is not covered by an earlier image from
        // setSelectBitmapRes.
        lipColorCheckSrc.setImageBitmap(null);
        lipColorCheckSrc.setBackground(selectColorDrawable);
    }

    public void setSelectBitmapRes(int resId) {
        // The opposite of setSelectBitmapColor: the image is shown and the tinted background is
        // removed, so only one of the two is ever visible.
        lipColorCheckSrc.setImageResource(resId);
        lipColorCheckSrc.setBackground(null);
    }

    private void showWhitenTeethBar() {
        // Inflated lazily for the same single-use ViewStub reason as the other bars.
        if (whitenTeethBar == null) {
            inflateWhitenTeethBar();
        }
        whitenTeethBar.setVisibility(View.VISIBLE);
        // The stroke size and paint/erase icons are reset on every show, so returning to the tab
        // always starts in paint mode at the middle size.
        whitenTeethSeekBar.setSelectedIndex(2);
        whitenTeethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
        whitenTeethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
        activity.startWhitenTeeth();
    }

    private void showEyeHairBar() {
        if (eyeHairBar == null) {
            eyeHairBar = (EyePaintBarLayout) ((ViewStub) findViewById(R.id.view_stub_eye_hair)).inflate();
            // The bar is set up with type code 114 and paints into the activity's hair color view.
            eyeHairBar.setupForType(114, activity.getHairColorView());
            eyeHairBar.setOnEyePaintBarClickListener(new EyePaintBarLayout.OnPaintBarClickListener() {
                @Override
                public void onPaint(MakeupItem item) {
                    // Painting with a new item first clears earlier strokes; the brush color
                    // changes only for ColorItem items.
                    activity.getHairColorView().clearStrokes();
                    if (item instanceof ColorItem) {
                        activity.getHairColorView().setBrushColor(((ColorItem) item).getColorValue());
                    }
                }

                @Override
                public void onErase() {
                    activity.getHairColorView().clearStrokesResetMode();
                }

                @Override
                public void onPreview(MakeupItem item) {
                    if (item instanceof ColorItem) {
                        ColorItem color = (ColorItem) item;
                        activity.getHairColorView().setBrushColor(color.getColorValue());
                        // The label is "#" plus the lowercase hex of the full ARGB int. For
                        // example, 0xFF112233 becomes "#ff112233", with alpha included and no zero
                        // padding.
                        StatsReporter.logEvent("page_makeup", "hair_color_click", "#" + Integer.toHexString(color.getColorValue()));
                    }
                }
            });
        } else {
            // On reuse any open popup is closed before the bar is shown again.
            eyeHairBar.setPopupVisible(false);
            eyeHairBar.setVisibility(VISIBLE);
        }
        // Hair coloring starts from the bar's default item, and only when that item is a
        // ColorItem.
        MakeupItem defaultBean = eyeHairBar.getDefaultBean();
        if (defaultBean instanceof ColorItem) {
            activity.startHairColor(((ColorItem) defaultBean).getColorValue());
        }
    }

    private void inflateWhitenTeethBar() {
        whitenTeethBar = ((ViewStub) findViewById(R.id.whiten_teeth_makeup_stub)).inflate();
        whitenTeethPaintButton = (ImageView) whitenTeethBar.findViewById(R.id.whiten_teeth_switch_paint);
        whitenTeethEraseButton = (ImageView) whitenTeethBar.findViewById(R.id.whiten_teeth_switch_earse);
        whitenTeethSeekBar = (SliTab) whitenTeethBar.findViewById(R.id.whiten_teeth_stroken_seekbar);
        whitenTeethSeekBar.setSelectedIndex(2);
        whitenTeethSeekBar.setTabNumber(5);
        whitenTeethSeekBar.setPaintSizeListener(activity.getWhitenTeethView());
        whitenTeethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
        whitenTeethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
        whitenTeethPaintButton.setOnClickListener(this);
        whitenTeethEraseButton.setOnClickListener(this);
    }

    public void hideAllBottomBars() {
        // Hides every direct child, including bars left over from earlier tabs. This is why each
        // show path sets its own bar back to VISIBLE.
        for (int i = 0; i < mBottomBarParent.getChildCount(); i++) {
            mBottomBarParent.getChildAt(i).setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Lip buttons are matched by reference. Before the lip bar exists these fields are null
        // and never equal a real view.
        if (v == lipPaintButton) {
            if (lipColorList.getVisibility() == View.VISIBLE) {
                lipColorList.startAnimation(getAnimationOut());// 添加显示隐藏动画
                lipColorList.setVisibility(View.GONE);
                lipMatchView.setVisibility(View.GONE);
            } else {
                lipMatchView.setVisibility(View.VISIBLE);
                lipColorList.setVisibility(View.VISIBLE);
                lipColorList.startAnimation(getAnimationIn());
                // A failure while reporting colors is only printed, so the list still opens and
                // the reset below still runs.
                try {
                    lipAdapter.reportCurrentColors();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            lipColorCheckBg.setImageResource(R.drawable.makeup_icon_choose_color);
            lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            // Both the open and the collapse branches put the icons back into paint state and
            // reset the lip effect.
            activity.resetLipEffect();
        } else if (v == lipEraseButton) {
            if (lipColorList.getVisibility() != View.GONE) {
                lipColorList.startAnimation(getAnimationOut());
                lipColorList.setVisibility(View.GONE);
                lipMatchView.setVisibility(View.GONE);
            }
            // Erase collapses the list if it is open, dims the swatch frame, highlights the erase
            // icon and clears the lip overlay.
            lipColorCheckBg.setImageResource(R.drawable.makeup_icon_color_normal);
            lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
            activity.clearLipOverlay();
        }

        // The whitening buttons are matched by id in a separate chain, which is checked even after
        // a lip button has been handled.
        if (v.getId() == R.id.whiten_teeth_switch_paint) {
            whitenTeethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
            whitenTeethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
            activity.getWhitenTeethView().useDrawMode();
        } else if (v.getId() == R.id.whiten_teeth_switch_earse) {
            whitenTeethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
            whitenTeethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
            activity.getWhitenTeethView().useEraseMode();
        }
    }

    private Animation animIn;
    private Animation animOut;

    /**
     * The animation is loaded once, and reset on later calls so it plays again from the start
     * instead of staying finished.
     */
    private Animation getAnimationIn() {
        if (animIn == null) {
            animIn = AnimationUtils.loadAnimation(getContext(), R.anim.makeup_bottom_in);
        } else {
            animIn.reset();
        }
        return animIn;
    }

    private Animation getAnimationOut() {
        if (animOut == null) {
            animOut = AnimationUtils.loadAnimation(getContext(), R.anim.makeup_bottom_out);
        } else {
            animOut.reset();
        }
        return animOut;
    }

    public void setWhereToGo(String where) {
        mBottomTabLayout.setWhereToGo(where);
        // Strings other than these seven cause no scrolling. A null value reaches the switch only
        // after being forwarded to the tab layout, and the switch then throws
        // NullPointerException.
        switch (where) {
            case "action_eye_shadow":
                scrollTabIntoView(4);
                break;
            case "action_eye_lashes":
                scrollTabIntoView(5);
                break;
            case "action_eye_linear":
                scrollTabIntoView(3);
                break;
            case "action_hair_color":
                scrollTabIntoView(7);
                break;
            case "action_lipstick":
                scrollTabIntoView(2);
                break;
            case "action_blush":
                scrollTabIntoView(1);
                break;
            case "action_whiten":
                scrollTabIntoView(6);
                break;
        }
    }

    private void scrollTabIntoView(int index) {
        int tabWidth = activity.getResources().getDimensionPixelSize(R.dimen.makeup_bottom_tab_width);
        int screenWidth = DisplayUtils.getScreenWidth();
        // This is the number of whole tabs that fit on screen. For example, with 100px tabs on a
        // 540px screen, maxIndex is 5, so index 7 scrolls to 100 × (7 − 5 + 1) = 300px, and index
        // 4 does not scroll.
        int maxIndex = screenWidth / tabWidth;
        if (index >= maxIndex) {
            // scrollTo sets an absolute position. Indexes below maxIndex leave any earlier scroll
            // in place.
            mBottomTabLayout.scrollTo(tabWidth * (index - maxIndex + 1), 0);
        }
    }
}
