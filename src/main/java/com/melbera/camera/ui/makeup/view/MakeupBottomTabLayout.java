/*
 * Shows a horizontally scrolling row of makeup tabs and lets one of them be the checked one. Views
 * are bound once inflation finishes. A tap, or a call to setWhereToGo with an action tag, runs
 * onClick, which unchecks every child of the tab row, checks the chosen tab, remembers its id and
 * reports the choice through the one TabSelectionListener callback for that tab. Choosing the tab
 * that is already selected does nothing, so callbacks fire only on a change. A listener has to be
 * registered before the first selection, because it is called without a null check.
 */
package com.melbera.camera.ui.makeup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbera.camera.R;
import com.melbera.camera.ui.image.edit.CustomTabButton;

public class MakeupBottomTabLayout extends HorizontalScrollView {

    /**
     * The row holding the tab buttons; onClick casts every one of its children to CustomTabButton,
     * so the row must contain nothing else or the cast throws.
     */
    @Bind(R.id.ll_makeup_tab_parent)
    ViewGroup mTabParent;

    @Bind(R.id.tab_makeup_foundation)
    CustomTabButton mTabFoundation;

    @Bind(R.id.tab_makeup_blush)
    CustomTabButton mTabBlush;

    @Bind(R.id.tab_makeup_lip_color)
    CustomTabButton mTabLipColor;

    @Bind(R.id.tab_makeup_eye_liner)
    CustomTabButton mTabEyeLiner;

    @Bind(R.id.tab_makeup_eye_shadow)
    CustomTabButton mTabEyeShadow;

    @Bind(R.id.tab_makeup_eye_lashes)
    CustomTabButton mTabEyeLashes;

    @Bind(R.id.tab_makeup_whiten)
    CustomTabButton mTabWhiten;

    @Bind(R.id.tab_makeup_hair)
    CustomTabButton mTabHair;


    /**
     * Id of the currently checked tab; it stays 0 until the first selection, so the first choice
     * of any tab passes the change check in onClick.
     */
    private int selectedTabId;

    /**
     * Receiver of the per-tab callbacks, set through setBottomTabListener and used by onClick
     * without a null check.
     */
    private TabSelectionListener bottomTabListener;


    public MakeupBottomTabLayout(Context context) {
        super(context);
    }

    public MakeupBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MakeupBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields and click wiring exist only after this call, so onClick and setWhereToGo must not
        // run before inflation has finished; with null fields onClick would fail on the view
        // passed in.
        ButterKnife.bind(this);
    }

    @OnClick({ R.id.tab_makeup_foundation, R.id.tab_makeup_blush,
                    R.id.tab_makeup_lip_color, R.id.tab_makeup_eye_liner,
                    R.id.tab_makeup_eye_shadow, R.id.tab_makeup_eye_lashes,
                    R.id.tab_makeup_whiten, R.id.tab_makeup_hair })
    public void onClick(View v) {
        // Every case follows the same order: skip if the tab is already selected, uncheck all
        // children of the row, record the new id, check the tab, then notify the listener. The
        // listener therefore sees the new checked state and selectedTabId already in place.
        int id = v.getId();
        // An id outside the eight tab ids matches no case and has no effect.
        switch (id) {
            case R.id.tab_makeup_foundation:
                if (selectedTabId != R.id.tab_makeup_foundation) {
                    // Clearing every child rather than only the previously selected tab also
                    // resets any button checked by other code.
                    for (int i = 0; i < mTabParent.getChildCount(); i++) {
                        CustomTabButton child = (CustomTabButton) mTabParent.getChildAt(i);
                        child.setChecked(false);
                    }
                    selectedTabId = R.id.tab_makeup_foundation;
                    mTabFoundation.setChecked(true);
                    bottomTabListener.onFoundationSelected();
                }
                break;
            case R.id.tab_makeup_blush:
                if (selectedTabId != R.id.tab_makeup_blush) {
                    for (int i = 0; i < mTabParent.getChildCount(); i++) {
                        CustomTabButton child = (CustomTabButton) mTabParent.getChildAt(i);
                        child.setChecked(false);
                    }
                    selectedTabId = R.id.tab_makeup_blush;
                    mTabBlush.setChecked(true);
                    bottomTabListener.onBlushSelected();
                }
                break;
            case R.id.tab_makeup_lip_color:
                // Example: with blush selected, tapping lip color unchecks all buttons, sets
                // selectedTabId to the lip color id, checks that button and calls
                // onLipColorSelected; a second tap on lip color then changes nothing.
                if (selectedTabId != R.id.tab_makeup_lip_color) {
                    for (int i = 0; i < mTabParent.getChildCount(); i++) {
                        CustomTabButton child = (CustomTabButton) mTabParent.getChildAt(i);
                        child.setChecked(false);
                    }
                    selectedTabId = R.id.tab_makeup_lip_color;
                    mTabLipColor.setChecked(true);
                    bottomTabListener.onLipColorSelected();
                }
                break;
            case R.id.tab_makeup_eye_liner:
                if (selectedTabId != R.id.tab_makeup_eye_liner) {
                    for (int i = 0; i < mTabParent.getChildCount(); i++) {
                        CustomTabButton child = (CustomTabButton) mTabParent.getChildAt(i);
                        child.setChecked(false);
                    }
                    selectedTabId = R.id.tab_makeup_eye_liner;
                    mTabEyeLiner.setChecked(true);
                    bottomTabListener.onEyeLinerSelected();
                }
                break;
            case R.id.tab_makeup_eye_shadow:
                if (selectedTabId != R.id.tab_makeup_eye_shadow) {
                    for (int i = 0; i < mTabParent.getChildCount(); i++) {
                        CustomTabButton child = (CustomTabButton) mTabParent.getChildAt(i);
                        child.setChecked(false);
                    }
                    selectedTabId = R.id.tab_makeup_eye_shadow;
                    mTabEyeShadow.setChecked(true);
                    bottomTabListener.onEyeShadowSelected();
                }
                break;
            case R.id.tab_makeup_eye_lashes:
                if (selectedTabId != R.id.tab_makeup_eye_lashes) {
                    for (int i = 0; i < mTabParent.getChildCount(); i++) {
                        CustomTabButton child = (CustomTabButton) mTabParent.getChildAt(i);
                        child.setChecked(false);
                    }
                    selectedTabId = R.id.tab_makeup_eye_lashes;
                    mTabEyeLashes.setChecked(true);
                    bottomTabListener.onEyeLashesSelected();
                }
                break;
            case R.id.tab_makeup_whiten:
                if (selectedTabId != R.id.tab_makeup_whiten) {
                    for (int i = 0; i < mTabParent.getChildCount(); i++) {
                        CustomTabButton child = (CustomTabButton) mTabParent.getChildAt(i);
                        child.setChecked(false);
                    }
                    selectedTabId = R.id.tab_makeup_whiten;
                    mTabWhiten.setChecked(true);
                    bottomTabListener.onWhitenSelected();
                }
                break;
            case R.id.tab_makeup_hair:
                if (selectedTabId != R.id.tab_makeup_hair) {
                    for (int i = 0; i < mTabParent.getChildCount(); i++) {
                        CustomTabButton child = (CustomTabButton) mTabParent.getChildAt(i);
                        child.setChecked(false);
                    }
                    selectedTabId = R.id.tab_makeup_hair;
                    mTabHair.setChecked(true);
                    bottomTabListener.onHairSelected();
                }
                break;
        }
    }

    // Selects the tab for the given action; any other action selects foundation.
    public void setWhereToGo(String modeTag) {
        // A String switch compares with equals, so tags must match exactly, and a null tag throws
        // NullPointerException before any case is tried. The eye liner tab is reached only by the
        // tag spelled action_eye_linear.
        switch (modeTag) {
            case "action_eye_shadow":
                // Going through onClick rather than checking the tab directly keeps the checked
                // state, selectedTabId and listener callback the same as for a user tap, including
                // doing nothing when that tab is already selected.
                onClick(mTabEyeShadow);
                break;
            case "action_eye_lashes":
                onClick(mTabEyeLashes);
                break;
            case "action_eye_linear":
                onClick(mTabEyeLiner);
                break;
            case "action_hair_color":
                onClick(mTabHair);
                break;
            case "action_lipstick":
                onClick(mTabLipColor);
                break;
            case "action_blush":
                onClick(mTabBlush);
                break;
            case "action_whiten":
                onClick(mTabWhiten);
                break;
            default:
                onClick(mTabFoundation);
                break;
        }
    }

    /**
     * Replaces any earlier listener; only the most recent one receives callbacks.
     */
    public void setBottomTabListener(TabSelectionListener listener) {
        this.bottomTabListener = listener;
    }

    /**
     * One method per tab, called by onClick after that tab has become the checked one, and only
     * when the selection actually changes.
     */
    public interface TabSelectionListener {
        void onFoundationSelected();
        void onBlushSelected();
        void onLipColorSelected();
        void onEyeLinerSelected();
        void onEyeShadowSelected();
        void onEyeLashesSelected();
        void onWhitenSelected();
        void onHairSelected();
    }

}
