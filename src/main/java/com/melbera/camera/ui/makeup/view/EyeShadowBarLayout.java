/*
 * Builds the eye-shadow bottom bar with two tabs: a color tab with paint and erase tools plus a
 * popup color picker, and a pattern tab whose two bars are inflated from ViewStubs on first use.
 * Clicks bound by the view binder land in onClick, which switches tabs, opens or closes the popup,
 * updates tool icons and forwards the event to the EyeShadowListener. The chosen color and blend
 * mode live in selectColor and selectMode, which the popup, applyDefaults and the paint and tab
 * callbacks all read or write. Views are bound in onFinishInflate, setListeners must run before
 * either pattern bar is first inflated, and the decoration-bar methods need that bar already
 * inflated.
 */
package com.melbera.camera.ui.makeup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.image.RoundImageView;
import com.melbera.camera.R;
import com.melbera.camera.stats.StatsReporter;
import com.melbera.camera.ui.image.lip.OverlyingMode;
import com.melbera.camera.ui.makeup.eyedecoration.EyeDecorationBarView;
import com.melbera.camera.ui.makeup.eyedecoration.EyeDecorationEditor;
import com.melbera.camera.ui.makeup.item.MakeupItem;
import com.melbera.camera.ui.makeup.item.OverlayItem;
import com.melbera.camera.util.TextUtil;

public class EyeShadowBarLayout extends RelativeLayout {

    @Bind(R.id.tv_shadow_color)
    TextView mTvColor;

    @Bind(R.id.tv_shadow_pattern)
    TextView mTvPattern;

    @Bind(R.id.line_shadow_color)
    View mLineColor;

    @Bind(R.id.line_shadow_pattern)
    View mLinePattern;

    @Bind(R.id.ll_color)
    ViewGroup mColorLayout;

    @Bind(R.id.iv_check_src)
    RoundImageView mIvSelect;

    @Bind(R.id.btn_shadow_erase)
    ImageView mIvErase;

    @Bind(R.id.pop_up_select_view)
    EyeStickerBarLayout mPopupSelectView;

    @Bind(R.id.iv_check_bg)
    View mSelectViewBg;

    @Bind(R.id.mask_view)
    View mMaskView;

    /**
     * Lazily loaded once and then retinted on every color change, so the preview always shows the
     * latest color.
     */
    private Drawable selectDrawable;

    private EyeStickerBarLayout.OnEyeResClickListener patternClickListener;

    private EyeDecorationBarView.StickerBarListener stickerBarListener;

    private EyeStickerBarLayout patternLayout;

    private EyeDecorationBarView stickerPatternLayout;

    private int normalTextColor;

    private int selectTextColor;

    private int selectColor;

    private OverlyingMode selectMode;

    /**
     * Mirrors whether mPopupSelectView and mMaskView are visible; togglePopup and applyDefaults
     * are the only places that change it.
     */
    private boolean popupShown;

    private OverlayItem defaultColorItem;

    private Animation animationIn;
    private Animation animationOut;

    private EyeShadowListener eyeShadowListener;


    public EyeShadowBarLayout(Context context) {
        super(context);
    }

    public EyeShadowBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EyeShadowBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to come first because every step below, including setupListeners and
        // applyDefaults, uses the bound views.
        ButterKnife.bind(this);
        normalTextColor = getResources().getColor(R.color.makeup_shadow_text_color);
        selectTextColor = getResources().getColor(R.color.makeup_shadow_text_color_select);
        TextUtil.applyTypeface(mTvColor, mTvPattern);

        setupListeners();
    }

    private void setupListeners() {
        // Must be created before applyDefaults runs at the end of this method, because
        // applyDefaults reads its color value.
        defaultColorItem = new OverlayItem(Color.parseColor("#802e2517"), OverlyingMode.SOFT_LIGHT);
        mPopupSelectView.showEyeShadowColor();

        mPopupSelectView.setOnEyeResClickListener(new EyeStickerBarLayout.OnEyeResClickListener() {
            @Override
            public void onEyeResClick(final MakeupItem item, int index) {
                // Non-overlay items from the picker are ignored, leaving the current color and
                // mode as they were.
                if (item instanceof OverlayItem) {
                    OverlayItem overlayItem = (OverlayItem) item;
                    selectColor = overlayItem.getColorValue();
                    selectMode = overlayItem.getMode();
                    setSelectBitmapColor(selectColor);
                    if (eyeShadowListener != null) {
                        eyeShadowListener.onPaintSelected(selectColor, selectMode);
                    }
                    // Integer.toHexString drops leading zeros, so a color of 0x802e2517 is logged
                    // as "#802e2517" while one with alpha 0x0A, such as 0x0A112233, is logged as
                    // "#a112233".
                    StatsReporter.logEvent("page_makeup", "eye_shadow_color_click","#" + Integer.toHexString(selectColor));
                }
            }
        });

        mMaskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the mask while the popup is open closes it; returning false leaves
                // the event unconsumed, so it continues through the normal touch handling.
                if (popupShown && event.getAction() == MotionEvent.ACTION_DOWN) {
                    togglePopup();
                }
                return false;
            }
        });

        applyDefaults();
    }

    @OnClick({R.id.btn_shadow_paint, R.id.btn_shadow_erase, R.id.rl_shadow_pattern, R.id.rl_shadow_color})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_shadow_color:
                showColorTab();
                if (eyeShadowListener != null) {
                    eyeShadowListener.onColorSelected(selectColor, selectMode);
                }
                break;
            case R.id.rl_shadow_pattern:
                showPatternTab();
                if (eyeShadowListener != null) {
                    eyeShadowListener.onPatternSelected();
                }
                break;
            case R.id.btn_shadow_erase:
                // Erasing closes an open popup but never opens one, unlike the paint button, which
                // toggles it.
                if(popupShown) {
                    togglePopup();
                }
                if (eyeShadowListener != null) {
                    eyeShadowListener.onEraseSelected();
                }
                setEraseSelected();
                break;
            case R.id.btn_shadow_paint:
                // Paint toggles the popup either way, and the listener gets the current selection
                // whether the popup just opened or closed.
                togglePopup();
                if (eyeShadowListener != null) {
                    eyeShadowListener.onPaintSelected(selectColor, selectMode);
                }
                setPaintSelected();
                break;
        }
    }

    private void showColorTab() {
        mLineColor.setVisibility(View.VISIBLE);
        mLinePattern.setVisibility(View.INVISIBLE);
        mTvColor.setTextColor(selectTextColor);
        mTvPattern.setTextColor(normalTextColor);
        // Both getters inflate their stubs on first call, so even opening the color tab first
        // creates the pattern bars before hiding them.
        getStickerPatternLayout().setVisibility(GONE);
        getPatternLayout().setVisibility(GONE);
        mColorLayout.setVisibility(View.VISIBLE);
    }

    private void showPatternTab() {
        mLineColor.setVisibility(View.INVISIBLE);
        mLinePattern.setVisibility(View.VISIBLE);
        mTvColor.setTextColor(normalTextColor);
        mTvPattern.setTextColor(selectTextColor);
        getStickerPatternLayout().setVisibility(VISIBLE);
        getPatternLayout().setVisibility(VISIBLE);
        // The category is set again on every switch to this tab, not only when the bar is first
        // inflated.
        getStickerPatternLayout().setCategory(111);
        mColorLayout.setVisibility(View.GONE);
    }

    public void setPaintSelected() {
        mIvErase.setImageResource(R.drawable.tool_icon_doodle_rerser);
        mSelectViewBg.setBackgroundResource(R.drawable.makeup_icon_choose_color);
    }

    public void setEraseSelected() {
        mIvErase.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
        mSelectViewBg.setBackgroundResource(R.drawable.makeup_icon_color_normal);
    }

    public View getPatternLayout() {
        // patternClickListener is read only at inflation, so a listener passed to setListeners
        // after this point never reaches the pattern bar.
        if (patternLayout == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.view_stub_eye_shadow);
            patternLayout = (EyeStickerBarLayout) stub.inflate();
            patternLayout.showEyeShadow();
            patternLayout.setOnEyeResClickListener(patternClickListener);
        }
        return patternLayout;
    }

    public EyeDecorationBarView getStickerPatternLayout() {
        if (stickerPatternLayout == null){
            ViewStub stub = (ViewStub)findViewById(R.id.view_stub_eye_decoration_bar);
            stickerPatternLayout = (EyeDecorationBarView) stub.inflate();
            stickerPatternLayout.setCategory(111);
            stickerPatternLayout.setStickerBarListener(stickerBarListener);
        }

        return stickerPatternLayout;
    }

    /**
     * This method and the four after it use stickerPatternLayout directly, so they require
     * getStickerPatternLayout to have inflated it already, for example through showPatternTab.
     */
    public void resetDecorationBar() {
        stickerPatternLayout.clearSelection();
    }

    public void clearDecorationBar() {
        stickerPatternLayout.clearItems();
    }

    public void setSelectByName(EyeDecorationEditor editor) {
        stickerPatternLayout.setSelectByName(editor);
    }

    public void refreshDecorationBar() {
        stickerPatternLayout.deselectAll();
    }

    public void setEyeDecorationBarSelect(int position) {
        stickerPatternLayout.setSelect(position);
    }

    /**
     * The two branches keep popupShown, the popup and the mask in step: all shown together or all
     * hidden together.
     */
    public void togglePopup() {
        if (!popupShown) {
            popupShown = true;
            mPopupSelectView.setVisibility(View.VISIBLE);
            mPopupSelectView.startAnimation(getAnimationIn());
            mMaskView.setVisibility(View.VISIBLE);
            mPopupSelectView.reportExposure();
        } else {
            popupShown = false;
            mPopupSelectView.startAnimation(getAnimationOut());
            mPopupSelectView.setVisibility(View.GONE);
            mMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the background removes any tinted swatch left by setSelectBitmapColor, so only the
     * bitmap shows.
     */
    public void setSelectBitmap(Bitmap bitmap) {
        mIvSelect.setImageBitmap(bitmap);
        mIvSelect.setBackground(null);
    }

    public void setSelectBitmap(int resId) {
        mIvSelect.setImageResource(resId);
        mIvSelect.setBackground(null);
    }

    public void setSelectBitmapColor(int color) {
        if (selectDrawable == null) {
            selectDrawable = AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.makeup_item_src_color);
        }
        // SRC_IN keeps the drawable's shape and replaces its pixels with the given color, alpha
        // included.
        selectDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // The image is cleared so it cannot cover the tinted drawable, which is shown as the
        // background.
        mIvSelect.setImageBitmap(null);
        mIvSelect.setBackground(selectDrawable);
    }

    /**
     * Unlike onClick, this switches tabs without calling the listener, and it resets the color,
     * the popup and the pattern selection in one step.
     */
    public void resetState() {
        showPatternTab();
        applyDefaults();
        refreshPatternLayout();
    }

    public void applyDefaults() {
        // The same literal as defaultColorItem, so the stored selection and the preview swatch set
        // below agree.
        selectColor = Color.parseColor("#802e2517");
        selectMode = OverlyingMode.SOFT_LIGHT;
        setSelectBitmapColor(defaultColorItem.getColorValue());

        popupShown = false;
        mPopupSelectView.setVisibility(View.GONE);
        mMaskView.setVisibility(View.GONE);
        // The popup picker is reset to its first item while the popup is hidden, so it opens on
        // that item next time.
        mPopupSelectView.selectFirstItem();

        setPaintSelected();
    }

    public void refreshPatternLayout() {
        if (patternLayout != null) {
            patternLayout.clearSelection();
        }
    }

    /**
     * Both listeners are stored before the default pattern tab is shown, because showing that tab
     * inflates both bars and they take their listeners only at that moment.
     */
    public void setListeners(EyeStickerBarLayout.OnEyeResClickListener patternListener, EyeDecorationBarView.StickerBarListener listener) {
        this.patternClickListener = patternListener;
        this.stickerBarListener = listener;

        // default select pattern
        showPatternTab();
    }

    private Animation getAnimationIn() {
        // Each animation is loaded once and reset on reuse, so a repeated toggle replays it from
        // the start.
        if (animationIn == null) {
            animationIn = AnimationUtils.loadAnimation(getContext(), R.anim.makeup_bottom_in);
        } else {
            animationIn.reset();
        }
        return animationIn;
    }

    private Animation getAnimationOut() {
        if (animationOut == null) {
            animationOut = AnimationUtils.loadAnimation(getContext(), R.anim.makeup_bottom_out);
        } else {
            animationOut.reset();
        }
        return animationOut;
    }

    /**
     * Receives the bar's choices: tab switches, paint with the current color and blend mode, and
     * erase.
     */
    public interface EyeShadowListener {

        void onPatternSelected();

        void onColorSelected(int color, OverlyingMode overlyingMode);

        void onPaintSelected(int color, OverlyingMode overlyingMode);

        void onEraseSelected();

    }


    /**
     * Returns the color last stored by the picker or applyDefaults, even while the erase tool is
     * active.
     */
    public int getSelectColor() {
        return selectColor;
    }

    public OverlyingMode getSelectMode() {
        return selectMode;
    }

    public void setEyeShadowListener(EyeShadowListener eyeShadowListener) {
        this.eyeShadowListener = eyeShadowListener;
    }
}
