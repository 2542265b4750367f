/*
 * Bottom bar for brush makeup, with a preview icon of the selected item, paint and erase buttons,
 * a popup picker with a mask behind it, and a size slider. ButterKnife binds the views in
 * onFinishInflate. That method also makes a picker choice update the preview and go to onPreview,
 * and makes a touch on the mask close the open popup. setupForType must run before
 * setPopupVisible, because it assigns sizeTab and defaultBean, both of which setPopupVisible uses.
 * Paint and erase clicks toggle the popup, switch the icon set and report to the
 * OnPaintBarClickListener.
 */
package com.melbera.camera.ui.makeup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.image.RoundImageView;
import com.melbera.camera.R;
import com.melbera.camera.ui.image.edit.SliTab;
import com.melbera.camera.ui.makeup.item.MakeupItem;

/**
 * 美妆-画笔彩妆界面
 */
public class EyePaintBarLayout extends RelativeLayout {

    @Bind(R.id.iv_check_src)
    RoundImageView mIvSelect;
    @Bind(R.id.pop_up_select_view)
    EyeStickerBarLayout mPopupSelectView;

    @Bind(R.id.mask_view)
    View mMaskView;

    /**
     * Loaded on first use and reused afterwards.
     */
    private Animation animationIn;
    private Animation animationOut;

    private OnPaintBarClickListener clickListener;
    private Drawable selectDrawable;
    /**
     * The item handed to onPaint; setPopupVisible resets it to defaultBean, and each picker choice
     * replaces it.
     */
    private MakeupItem selectedBean;
    /**
     * Only assigned for type 114 in setupForType; for other types it keeps its earlier value.
     */
    private MakeupItem defaultBean;
    /**
     * Tracks whether the popup counts as open; the mask touch handler and the erase click check
     * it.
     */
    private boolean visible;
    @Bind(R.id.btn_shadow_erase)
    ImageView mIvErase;
    @Bind(R.id.iv_check_bg)
    View mSelectViewBg;

    public EyePaintBarLayout(Context context) {
        super(context);
    }

    public EyePaintBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EyePaintBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Has to come first, since mPopupSelectView and mMaskView are null until bound.
        ButterKnife.bind(this);

        mPopupSelectView.setOnEyeResClickListener(new EyeStickerBarLayout.OnEyeResClickListener() {
            @Override
            public void onEyeResClick(MakeupItem bean, int position) {
                // The preview and selectedBean are updated before the listener runs, so onPreview
                // receives the new item.
                setSelectBitmap(bean);
                selectedBean = bean;
                if (clickListener != null) {
                    clickListener.onPreview(selectedBean);
                }
            }
        });

        mMaskView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press while the popup is open closes it. Returning false leaves the event
                // unconsumed by this listener.
                if (visible && event.getAction() == MotionEvent.ACTION_DOWN) {
                    togglePopup();
                }
                return false;
            }
        });
    }

    private SliTab sizeTab;

    /**
     * 按类型初始化默认数据和画笔尺寸条
     *
     * @param type 类型
     */
    public void setupForType(int type, SliTab.SeekBarListener paintSizeListener) {
        // Types 111, 112 and 113 change nothing here. Only 114 (hair) loads the first hair color
        // as the default and switches the picker to hair colors.
        switch (type) {
            case 111:
                break;
            case 112:
                break;
            case 113:
                break;
            case 114:
                // 头发
                defaultBean = EyeStickerBarLayout.getHairColorData().get(0);
                mPopupSelectView.showHairColor();
                break;
        }

        // The size slider is looked up directly instead of bound. It starts on index 2 of 5 tabs,
        // which setPopupVisible sets again.
        sizeTab = (SliTab) findViewById(R.id.hair_color_stroken_seekbar);
        sizeTab.setSelectedIndex(2);
        sizeTab.setTabNumber(5);
        sizeTab.setPaintSizeListener(paintSizeListener);
        // Opens the popup without animation after resetting everything to the default item.
        setPopupVisible(true);
    }

    /**
     * Whatever the flag, first resets the selection, slider index, preview icon, the picker's
     * chosen item and the icons to their defaults. It then shows or hides the popup and mask
     * without animation. setSelectBitmap dereferences defaultBean, so it must be set by this
     * point.
     */
    public void setPopupVisible(boolean visible) {
        selectedBean = defaultBean;
        sizeTab.setSelectedIndex(2);
        setSelectBitmap(defaultBean);
        mPopupSelectView.selectFirstItem();
        resetIcons();

        if(visible) {
            this.visible = true;
            mPopupSelectView.setVisibility(VISIBLE);
            mMaskView.setVisibility(View.VISIBLE);
        } else {
            this.visible = false;
            mPopupSelectView.setVisibility(View.GONE);
            mMaskView.setVisibility(GONE);
        }
    }

    /**
     * Paint-mode look: normal eraser icon and the color-choice background.
     */
    public void resetIcons() {
        mIvErase.setImageResource(R.drawable.tool_icon_doodle_rerser);
        mSelectViewBg.setBackgroundResource(R.drawable.makeup_icon_choose_color);
    }

    /**
     * Erase-mode look: highlighted eraser icon, with the preview background switched to its normal
     * state.
     */
    public void highlightIcons() {
        mIvErase.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
        mSelectViewBg.setBackgroundResource(R.drawable.makeup_icon_color_normal);
    }

    /**
     * The flag is flipped before the views change, so the mask and erase handlers see the new
     * state. On hide, the out animation starts and the popup is set GONE in the same call.
     */
    public void togglePopup() {
        if (!visible) {
            visible = true;
            mPopupSelectView.setVisibility(VISIBLE);
            mPopupSelectView.startAnimation(getAnimationIn());
            mMaskView.setVisibility(View.VISIBLE);
        } else {
            visible = false;
            mPopupSelectView.startAnimation(getAnimationOut());
            mPopupSelectView.setVisibility(View.GONE);
            mMaskView.setVisibility(GONE);
        }
    }

    /**
     * Order of precedence is bitmap, then drawable id, then color, with -1 meaning unset. If none
     * is set, the preview stays as it was.
     */
    public void setSelectBitmap(MakeupItem bean) {
        if (bean.getBitmap()!= null) {
            setSelectBitmap(bean.getBitmap());
        } else if (bean.getDrawableId() != -1) {
            setSelectBitmap(bean.getDrawableId());
        } else if (bean.getColor() != -1) {
            setSelectBitmapColor(bean.getColor());
        }
    }

    public void setSelectBitmap(Bitmap bitmap) {
        mIvSelect.setImageBitmap(bitmap);
        // Clears any tinted background from setSelectBitmapColor so it doesn't show behind the
        // image.
        mIvSelect.setBackground(null);
    }

    public void setSelectBitmap(int drawableId) {
        mIvSelect.setImageResource(drawableId);
        mIvSelect.setBackground(null);
    }

    public void setSelectBitmapColor(int color) {
        if (selectDrawable == null) {
            // The drawable is loaded once and retinted on each later call.
            selectDrawable = AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.makeup_item_src_color);
        }
        // SRC_IN keeps the drawable's shape and replaces its pixels with the given color. The
        // image is then cleared so the tinted background shows through.
        selectDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mIvSelect.setImageBitmap(null);
        mIvSelect.setBackground(selectDrawable);
    }

    @OnClick({R.id.btn_shadow_paint, R.id.btn_shadow_erase})
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens or closes the picker, returns to paint-mode icons and reports the current
            // selectedBean.
            case R.id.btn_shadow_paint:
                // 画笔、画笔颜色选择切换
                togglePopup();
                resetIcons();
                if (clickListener != null) {
                    clickListener.onPaint(selectedBean);
                }
                break;
            case R.id.btn_shadow_erase:
                // Erase only ever closes an open popup and never opens it.
                if (visible) togglePopup();
                highlightIcons();
                // 橡皮擦
                if (clickListener != null) {
                    clickListener.onErase();
                }
                break;
        }
    }

    private Animation getAnimationIn() {
        if (animationIn == null) {
            animationIn = AnimationUtils.loadAnimation(getContext(), R.anim.makeup_bottom_in);
        } else {
            // A cached animation is reset so it plays again from its start.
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

    public MakeupItem getDefaultBean() {
        return defaultBean;
    }

    public interface OnPaintBarClickListener {
        /**
         * 橡皮擦
         */
        void onErase();

        /**
         * 点击画笔，传入当前选中的妆容bean
         */
        void onPaint(MakeupItem bean);

        /**
         * 选中妆容item， preview它
         */
        void onPreview(MakeupItem bean);
    }

    /**
     * May be null; every callback site checks for null first.
     */
    public void setOnEyePaintBarClickListener(OnPaintBarClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
