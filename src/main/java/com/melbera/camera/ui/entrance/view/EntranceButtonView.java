/*
 * Builds an entrance button from an inflated icon, title and notice layout, then routes its taps
 * by the button's own id. Both constructor chains inflate the same layout and read the
 * entranceLabel and entranceSrc attributes. The chain taking useLargeIcon can also enlarge the
 * icon, but it leaves the title unstyled. Each button registers itself as its click listener.
 * onClick then opens a gallery mode, a store screen or MainActivity, and records a tracking event.
 */
package com.melbera.camera.ui.entrance.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.preference.AppPreferences;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.store.activity.StoreActivity;
import com.melbera.camera.store.activity.TemplateStoreActivity;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.main.MainActivity;
import com.melbera.camera.util.TextUtil;

public class EntranceButtonView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private ImageView iconView;
    private boolean useLargeIcon;
    private ImageView noticeView;

    public EntranceButtonView(Context context) {
        this(context, null);
    }

    public EntranceButtonView(Context context, AttributeSet attrs) {
        // Layout inflation calls the two-argument constructor, so buttons declared in XML take
        // this path.
        this(context, attrs, -1);
    }

    public EntranceButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Inflates view_entrance_button with this view as root, so the child lookups below must
        // come after it.
        inflate(context, R.layout.view_entrance_button, this);
        titleView = (TextView) findViewById(R.id.tv_btn);
        iconView = (ImageView) findViewById(R.id.iv_btn);
        noticeView = (ImageView) findViewById(R.id.iv_notice);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EntranceButtonView);
            // -1 is the fallback when an attribute is missing, so each id below is tested against
            // -1 to see whether the XML supplied it.
            int titleId = typedArray.getResourceId(R.styleable.EntranceButtonView_entranceLabel, -1);
            int iconId = typedArray.getResourceId(R.styleable.EntranceButtonView_entranceSrc, -1);
            // The TypedArray is released right after both ids are read; only the plain int ids are
            // used afterwards.
            typedArray.recycle();
            if (titleId != -1) {
                titleView.setText(titleId);
                titleView.setTextColor(Color.parseColor("#808080"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                TextUtil.applyTypeface(titleView);
            } else {
                titleView.setVisibility(GONE);
            }
            if (iconId != -1) {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconView.setImageResource(iconId);
            }
        }
        // The button listens to its own clicks, and onClick switches on getId rather than on the
        // passed view.
        setOnClickListener(this);

    }

    public EntranceButtonView(Context context, boolean useLargeIcon) {
        this(context, null, useLargeIcon);
    }

    public EntranceButtonView(Context context, AttributeSet attrs, boolean useLargeIcon) {
        this(context, attrs, -1, useLargeIcon);
    }

    /**
     * Does the same setup as the three-argument constructor, except that the label gets no colour,
     * size or typeface. With useLargeIcon, the icon's width and height are set to the
     * home_page_button_list_btn_size dimension.
     */
    public EntranceButtonView(Context context, AttributeSet attrs, int defStyleAttr, boolean useLargeIcon) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.view_entrance_button, this);
        titleView = (TextView) findViewById(R.id.tv_btn);
        iconView = (ImageView) findViewById(R.id.iv_btn);
        noticeView = (ImageView) findViewById(R.id.iv_notice);
        this.useLargeIcon = useLargeIcon;
        if (this.useLargeIcon) {
            // Changes the existing layout params object in place; getDimension returns a float,
            // which the int cast truncates.
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.home_page_button_list_btn_size);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.home_page_button_list_btn_size);
        }

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EntranceButtonView);
            int titleId = typedArray.getResourceId(R.styleable.EntranceButtonView_entranceLabel, -1);
            int iconId = typedArray.getResourceId(R.styleable.EntranceButtonView_entranceSrc, -1);
            typedArray.recycle();
            if (titleId != -1) {
                titleView.setText(titleId);
            } else {
                titleView.setVisibility(GONE);
            }
            if (iconId != -1) {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iconView.setImageResource(iconId);
            }
        }
        setOnClickListener(this);
    }

    public void setHighlighted(boolean highlighted) {


    }


    /**
     * The id comes from the layout that declared this button. For example, a button with id
     * btn_edit opens the gallery for editing and tracks edit_btn_click. Ids not listed here do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (getId()) {
            case R.id.btn_collage:
                GalleryActivity.openForCollage(getContext(), "collage");
                EventTracker.trackEvent("page_main", "click", "grid_btn_click");
                // The collage and freestyle cases also record a clicked flag in AppPreferences.
                AppPreferences.setCollageClicked(true);
                break;
            case R.id.btn_effect:
                intent = new Intent(getContext(), StoreActivity.class);
                intent.putExtra("extra_store_entrance", 1);
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
                EventTracker.trackEvent("page_main", "click", "effect_btn_click");
                break;
            case R.id.btn_self:
                intent = new Intent(getContext(), MainActivity.class);
                getContext().startActivity(intent);
                EventTracker.trackEvent("page_main", "click", "selfie_btn_click");
                break;
            case R.id.btn_beauty:
                GalleryActivity.openForBeauty(getContext(), "beauty");
                EventTracker.trackEvent("page_main", "click", "beauty_btn_click");
                break;
            case R.id.btn_edit:
                GalleryActivity.openForEdit(getContext(), "edit");
                EventTracker.trackEvent("page_main", "click", "edit_btn_click");
                break;
            case R.id.btn_freestyle:
                GalleryActivity.openForFreestyle(getContext(), "freestyle");
                EventTracker.trackEvent("page_main", "click", "freestyle_btn_click");
                AppPreferences.setFreestyleClicked(true);
                break;
            case R.id.btn_template:
                intent = new Intent(getContext(), TemplateStoreActivity.class);
                intent.putExtra("extra_store_entrance", 22);
                intent.putExtra("EXTRA_MAIN_BTN_ENTRANCE", "template");
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
                EventTracker.trackEvent("page_main", "click", "template_btn_click");
                break;
            // Here the event is tracked before the gallery opens, unlike in the other cases.
            case R.id.btn_makeup:
                EventTracker.trackEvent("page_main", "click", "makeup_btn_click");
                GalleryActivity.openForMakeup(getContext(), "makeup");
            default:
                break;
        }
    }
}
