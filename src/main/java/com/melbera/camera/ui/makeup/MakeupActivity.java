/*
 * Hosts the makeup editor. A photo from the launching intent's URI is decoded off the main thread,
 * fitted to the screen and handed to overlay views that each edit one kind of effect: LipView for
 * lip, foundation and blush, MakeupContainerView for pattern layers, BrushView for teeth,
 * Color_view for hair and a GPU image view with an EyeDecorationView on top for eye decorations.
 * currentMode selects which overlay the compare button and undo/redo act on. Before another effect
 * starts, applyEdits flattens all pending overlays into currentBitmap, which becomes the base for
 * the next effect, and clears both history stacks. Saving renders the same way in a background
 * task, writes a JPEG and opens the preview after the ad step. savedFlags and the undo stack
 * decide which analytics events are sent on save or exit.
 */
package com.melbera.camera.ui.makeup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.AppContextHolder;
import com.ox.component.ui.widget.ripple.RippleImageView;
import com.ox.component.utils.DisplayUtils;
import com.ox.component.utils.thread.ThreadPool;
import com.ox.gpuimage.AdjustGPUImageView;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageFilterGroup;
import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.event.DownloadCompleteEvent;
import com.melbera.camera.event.DownloadFailEvent;
import com.melbera.camera.event.DownloadStartEvent;
import com.melbera.camera.image.util.ImageUtils;
import com.melbera.camera.imageloader.SketchImageLoader;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.stats.EditStats;
import com.melbera.camera.store.download.StoreDownloadManager;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.ui.image.PicturePreviewActivity;
import com.melbera.camera.ui.image.brush.BlushColorItem;
import com.melbera.camera.ui.image.brush.BrushView;
import com.melbera.camera.ui.image.edit.SliTab;
import com.melbera.camera.ui.image.edit.StickerSettingTopView;
import com.melbera.camera.ui.image.edit.StickerSettingView;
import com.melbera.camera.ui.image.emoji.CanvasEditEmojiView;
import com.melbera.camera.ui.image.foundation.FoundationOverlay;
import com.melbera.camera.ui.image.hair.Color_view;
import com.melbera.camera.ui.image.lip.LipColor;
import com.melbera.camera.ui.image.lip.LipView;
import com.melbera.camera.ui.image.lip.OverlyingMode;
import com.melbera.camera.ui.makeup.eyedecoration.EyeDecorationBarView;
import com.melbera.camera.ui.makeup.eyedecoration.EyeDecorationEditor;
import com.melbera.camera.ui.makeup.eyedecoration.EyeDecorationView;
import com.melbera.camera.ui.makeup.eyedecoration.StickerAdjustView;
import com.melbera.camera.ui.makeup.filter.MakeupFilterGroup;
import com.melbera.camera.ui.makeup.item.MakeupItem;
import com.melbera.camera.ui.makeup.item.ResourceItem;
import com.melbera.camera.ui.makeup.listener.BeanSelectListener;
import com.melbera.camera.ui.makeup.listener.MakeupCallback;
import com.melbera.camera.ui.makeup.view.EyeStickerBarLayout;
import com.melbera.camera.ui.makeup.view.MakeupBottomBarLayout;
import com.melbera.camera.ui.makeup.view.MakeupContainerView;
import com.melbera.camera.util.AsyncTask;
import com.melbera.camera.util.DownloadManager;
import com.melbera.camera.util.EyeDecorationStore;
import com.melbera.camera.util.FileUtils;
import com.melbera.camera.util.NetworkUtil;
import com.melbera.camera.util.ProgressDialogs;
import com.melbera.camera.util.SizedStack;
import com.melbera.camera.util.TextUtil;
import com.melbera.camera.util.ToastUtil;
import com.melbera.camera.util.save.SaveHelper;
import com.melbera.camera.widget.CustomNumSeekBar;
import com.melbera.camera.widget.CustomNumSeekBarListener;
import com.melbera.camera.widget.LoadingView;
import com.superpro.commercialize.task.DelayedTask;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class MakeupActivity extends XActivity implements View.OnClickListener, CanvasEditEmojiView
        .StickerEditListener, BeanSelectListener, EyeStickerBarLayout.OnEyeResClickListener {

    // Configuration Constraints
    public static final int bottomBarHeight = DisplayUtils.dpToPx(40.0F); // 40dp converted to px
    /**
     * Holds the entry target. onLoaded compares it with TO_EYE_SHADOW and with the eye liner and
     * lashes action strings to choose the first screen, and it is also passed on to the bottom
     * bar.
     */
    private static final String EXTRA_TO_WHERE = "EXTRA_TO_WHERE";
    private static final String EXTRA_MAIN_BTN_ENTRANCE = "EXTRA_MAIN_BTN_ENTRANCE";
    private static final String TO_EYE_SHADOW = "action_eye_shadow";

    // Current edited bitmap
    private Bitmap currentBitmap;

    // Progress Display & Dialog
    private ProgressDialog progressDialog;
    /**
     * Built on first use by showExitDialog and reused on later calls.
     */
    private AlertDialog exitDialog;
    // Editing Strokes Storage Stacks
    private SizedStack<MakeupCallback> undoStack;
    /**
     * Both stacks are created on demand with room for 10 entries. redoStack only gains entries
     * through undo, so whenever it is non-empty, undoStack already exists.
     */
    private SizedStack<MakeupCallback> redoStack;

    // Editing Strokes Status Map
    private Map<MakeupCallback, Boolean> activeStates;

    // Action Save State
    private boolean canSave;
    // Which makeup features were applied, reported on save or exit
    private boolean[] savedFlags = new boolean[]{false, false, false, false, false, false,
            false, false};

    // Modes
    private int currentMode = 1; // 1 for Lip, 2 for Sticker Container, 3 for Teeth, 4 for Hair, 5 for
    // Eye Decoration

    private RippleImageView confirmButton;
    /**
     * Both buttons belong to the bottom progress bar, which is inflated on demand, and both report
     * to onClick.
     */
    private RippleImageView cancelButton;

    /**
     * Each fade is built once and reset on every later request, so the same instance can run
     * again.
     */
    private AlphaAnimation showAnimation;
    private AlphaAnimation hideAnimation;

    /**
     * Handles a tap in the eye-decoration bar. A tap on the already selected item only opens the
     * adjust panel for a real item; the "none" icon does nothing there. Otherwise an available
     * bean is added right away. A bean not yet downloaded is fetched, and added and selected when
     * the download completes.
     */
    private EyeDecorationBarView.StickerBarListener eyeDecorationBarListener = new
            EyeDecorationBarView.StickerBarListener() {
                @Override
                public void onStickerSelected(final StoreOnlineBean bean, final int
                        category, boolean alreadySelected, final int index) {
                    if (alreadySelected) {
                        if (bean.getResIconName() != R.drawable.icon_sticker_none) {
                            if (bottomProgressBar != null && bottomProgressBar
                                    .getVisibility() == View.VISIBLE) {
                                hideProgressBar();
                            }
                            showStickerAdjust(true);
                            mEyeDecorationView.showSelection();
                        }
                    } else {
                        if (EyeDecorationStore.isAvailable(bean)) {
                            if (currentMode == 2) {
                                // After a pattern layer: the layers are flattened and decoration
                                // editing resumes, so the decoration is seen.
                                startEyeShadowPattern();
                            }
                            // A newly added decoration starts at strength 80, which is shown on
                            // the bottom seek bar.
                            showSeekBar(80);
                            if (bean.isBuildin()) {
                                mEyeDecorationView.addBuiltinDecoration(bean, category);
                            } else {
                                mEyeDecorationView.addCustomDecoration(bean,
                                        EyeDecorationStore.getLocalPath(bean), category);
                            }
                        } else if (!DownloadManager.getInstance()
                                .isDownloaded(bean.getPkgName())) {
                            if (NetworkUtil.isNetworkAvailable(AppContextHolder.getAppContext())) {
                                // The start event is posted before two parallel paths begin. The
                                // store manager download has a callback that adds and selects the
                                // bean. downloadSticker copies the image to EyeDecorationStore's
                                // local path and posts the complete or fail event.
                                EventBus.getDefault().post(new DownloadStartEvent
                                        (bean.getPkgName()));
                                StoreDownloadManager.getInstance().unlock(bean, 8);
                                StoreDownloadManager.getInstance().download(MakeupActivity.this,
                                        bean, new StoreDownloadManager.DownloadCallback() {
                                            @Override
                                            public void onDownloadSuccess() {
                                                if (bean.isBuildin()) {
                                                    mEyeDecorationView.addBuiltinDecoration
                                                            (bean, category);
                                                } else {
                                                    mEyeDecorationView.addCustomDecoration(bean,
                                                            EyeDecorationStore.getLocalPath
                                                                    (bean), category);
                                                }

                                                // The selection goes to whichever bar is active: the
                                                // eye-shadow pattern bar inside the bottom layout,
                                                // or the separate decoration bar.
                                                if (mBottomBarLayout.isInEyeShadowPattern()) {
                                                    mBottomBarLayout.setEyeShadowEyeDecorationBarSelect(index);
                                                } else {
                                                    eyeDecorationBar.setSelect(index);
                                                }
                                            }
                                        });
                                downloadSticker(bean);
                            } else {
                                ToastUtil.show(R.string.download_fail);
                            }
                        }
                    }
                }
            };
    /**
     * Assigned by MakeupActivity$$ViewBinder and nulled again on unbind. They are package-private
     * because that binder writes them directly.
     */
    @Bind(R.id.big_bg_cover)
    ImageView mBigCover;
    @Bind(R.id.makeup_bottom_layout)
    MakeupBottomBarLayout mBottomBarLayout;
    @Bind(R.id.container_view)
    MakeupContainerView mContainerView;
    @Bind(R.id.rl_content_parent)
    ViewGroup mContentParentView;
    @Bind(R.id.eye_decoration_adjust_view)
    AdjustGPUImageView mEyeDecorationAdjustView;
    // Sticker Decoration Overlay View
    @Bind(R.id.eye_decoration_container)
    EyeDecorationView mEyeDecorationView;
    @Bind(R.id.hair_color_view)
    Color_view mHairColorView;
    @Bind(R.id.iv_content)
    ImageView mImageView;
    @Bind(R.id.redo_makeup)
    ImageView mIvRedo;
    @Bind(R.id.undo_makeup)
    ImageView mIvUndo;
    @Bind(R.id.lip_view)
    LipView mLipView;
    @Bind(R.id.loading_view)
    LoadingView mLoadingView;
    @Bind(R.id.small_bg_cover)
    ImageView mSmallCover;
    @Bind(R.id.btn_makeup_switch)
    View mSwitchBtn;
    @Bind(R.id.save_makeup)
    ImageView mSaveBtn;
    @Bind(R.id.rl_top_layout)
    ViewGroup mTopLayout;
    @Bind(R.id.top_shadow)
    View mTopShadowView;
    @Bind(R.id.whiten_teeth_view)
    BrushView mWhitenTeethView;
    /**
     * Records whether the content uses the large layout. setPreviewSize changes the layout only
     * when the requested size differs from this value.
     */
    private boolean isBigPreview = true;
    private CustomNumSeekBar seekBar;
    private CustomNumSeekBarListener seekBarListener;
    private Animation bottomInAnimation;
    private Animation bottomOutAnimation;
    private StickerAdjustView stickerAdjustView;
    /**
     * True while a cover image stands in for the hidden, resized content. startEyeDecorationEdit
     * keeps the GPU view hidden during that time, and hideSmallCover and hideBigCover clear the
     * flag.
     */
    private boolean coverVisible = false;
    private StickerSettingView stickerSettingView;
    private StickerSettingTopView stickerSettingTopView;
    /**
     * Created near the end of onCreate. The null checks elsewhere matter because an early finish
     * in onCreate runs finish() and key handling before stats exists.
     */
    private EditStats stats;
    /**
     * Set by runAfterAd so that finish() skips stats.onFinish when the screen is leaving for the
     * preview rather than exiting.
     */
    private boolean navigatingToResult;
    /**
     * Written false by the pool thread in waitEyeDecorationBitmap and polled by the waiting
     * thread. volatile makes that write visible to the poll loop.
     */
    private volatile boolean eyeBitmapPending;
    /**
     * Receives events from the eye decoration view and reflects them in the bars, the undo and
     * redo buttons, the save button and the strength bar.
     */
    private EyeDecorationView.EyeDecorationListener eyeDecorationViewListener = new EyeDecorationView
            .EyeDecorationListener() {
        @Override
        public void onDecorationRemoved() {
            if (mBottomBarLayout.isInEyeShadowPattern()) {
                mBottomBarLayout.resetEyeShadow();
            } else {
                eyeDecorationBar.clearSelection();
            }

            // The adjust panel closes only once no editable decoration remains. Removing one of
            // several leaves it open.
            if (!mEyeDecorationView.hasEditableDecorations() && stickerAdjustView != null &&
                    stickerAdjustView.getVisibility() == View.VISIBLE) {
                stickerAdjustView.startAnimation(getBottomOutAnimation());
                stickerAdjustView.setVisibility(View.GONE);
            }

            if (bottomProgressBar != null && bottomProgressBar.getVisibility() == View.VISIBLE) {
                hideProgressBar();
            }
        }

        @Override
        public void onUndoStateChanged(boolean canUndo) {
            MakeupActivity.this.setUndoEnabled(canUndo);
        }

        @Override
        public void onRedoStateChanged(boolean canRedo) {
            MakeupActivity.this.setRedoEnabled(canRedo);
        }

        @Override
        public void onHasDecorationsChanged(boolean hasEditable) {
            // This overwrites canSave outright, regardless of what onSelect(callback, isActive)
            // last computed for the other overlays.
            canSave = hasEditable;
            updateSaveButton();
        }

        @Override
        public void onDecorationReleased(final int index,
                                         EyeDecorationEditor lastShowEditor,
                                         MakeupFilterGroup decorationFilter) {
            // Acts only while the adjust panel is closed. Strength runs from 0 to 1 and becomes
            // seek bar progress; for example, 0.8 gives 80. A bar that is already open is just
            // moved, and a closed one is opened.
            if (stickerAdjustView == null || stickerAdjustView.getVisibility() != View.VISIBLE) {
                int strength = (int) (decorationFilter.getStrength() * 100);

                if (bottomProgressBar != null && bottomProgressBar.getVisibility() == View.VISIBLE) {
                    seekBar.setProgress(strength);
                } else {
                    showSeekBar(strength);
                }

                if (mBottomBarLayout.isInEyeShadowPattern()) {
                    mBottomBarLayout.setSelectByName(lastShowEditor);
                } else {
                    eyeDecorationBar.setSelectByName(lastShowEditor);
                }
            }
        }

        // A tap outside every decoration closes the strength bar.
        @Override
        public void onEmptyAreaTouched() {
            if (bottomProgressBar != null && bottomProgressBar.getVisibility() == View.VISIBLE) {
                hideProgressBar();
            }
        }
    };

    /**
     * Launches for a result with request code 109 and an empty target string, so onLoaded takes
     * the default loadImage path.
     */
    public static void start(Activity activity, Uri uri, int degree, String source) {
        Intent intent = new Intent(activity, MakeupActivity.class);
        intent.setData(uri);
        intent.putExtra("ExtraDegree", degree);
        intent.putExtra(EXTRA_TO_WHERE, "");
        activity.startActivityForResult(intent, 109);
    }

    /**
     * Same launch as start, but with a chosen target string. Both onLoaded and the bottom bar read
     * that string.
     */
    public static void startWithWhere(Activity activity, Uri uri, int degree, String source,
                                      String where) {
        Intent intent = new Intent(activity, MakeupActivity.class);
        intent.setData(uri);
        intent.putExtra("ExtraDegree", degree);
        intent.putExtra(EXTRA_TO_WHERE, where);
        activity.startActivityForResult(intent, 109);
    }

    /**
     * Starts without expecting a result and sets a custom action. Here source is the value stored
     * under the target extra, and entrance goes under its own extra.
     */
    public static void startBeautyEdit(Activity activity, Uri uri, int degree, String source,
                                       String entrance) {
        Intent intent = new Intent(activity, MakeupActivity.class);
        intent.setAction("com.melbera.camera.action.PICK_TO_BEAUTY_OR_BODY_FUNTION_EDIT");
        intent.setData(uri);
        intent.putExtra("ExtraDegree", degree);
        intent.putExtra(EXTRA_TO_WHERE, source);
        intent.putExtra(EXTRA_MAIN_BTN_ENTRANCE, entrance);

        activity.startActivity(intent);
    }

    private String whereToGo;

    /**
     * Each missing input ends the activity before any layout is set: no intent, no URI, or a URI
     * that yields no bitmap bean. Views are bound before the load task runs so that onPreExecute
     * can show the loading dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Parse Intent Parameters
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Parse Image URI from Intent
        Uri uri = intent.getData();
        if (uri == null) {
            finish();
            return;
        }

        whereToGo = intent.getStringExtra(EXTRA_TO_WHERE);

        imageBean = ImageUtils.createBitmapBean(this, uri);
        if (imageBean == null) {
            finish();
            return;
        }

        // The rotation passed by the caller is stored on the bean before the load task reads it.
        int degree = intent.getIntExtra("ExtraDegree", 0);
        imageBean.degree = degree;

        setContentView(R.layout.activity_makeup);
        // Binding must come before initViews, which uses the bound views.
        ButterKnife.bind(this);

        initViews();

        // Asynchronously Load Source Bitmap
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return loadBitmap(params);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                onLoaded(bitmap);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading(true);
            }

            @SuppressWarnings("deprecation")
            protected Bitmap loadBitmap(Void... params) {
                return ImageUtils.loadBitmap(imageBean);
            }

            @SuppressWarnings({"StringEquality", "deprecation"})
            protected void onLoaded(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed or recycled decode ends the screen with a toast. An activity destroyed
                // during the load simply finishes.
                if (bitmap == null || bitmap.isRecycled()) {
                    ToastUtil.show(R.string.image_edit_image_load_failed_tips);
                    finish();
                    return;
                }

                if (isDestroyed()) {
                    finish();
                    return;
                }

                currentBitmap = bitmap;

                // These stored dimensions feed the fit computation in both updateImageLayout
                // variants.
                imageWidth = new Integer(currentBitmap.getWidth());
                imageHeight = new Integer(currentBitmap.getHeight());

                updateImageLayout();
                mImageView.setImageBitmap(currentBitmap);

                // Only the default branch calls loadImage, which is the call that dismisses the
                // loading dialog opened in onPreExecute. The eye-shadow and eye liner/lashes
                // entries only attach the touch listeners.
                if (whereToGo != null && whereToGo.equals(TO_EYE_SHADOW)) {
                    mImageView.setVisibility(View.GONE);
                    mEyeDecorationAdjustView.setVisibility(View.GONE);
                    setupTouchListeners();
                } else if (whereToGo != null && (whereToGo.equals("action_eye_linear") || whereToGo
                        .equals("action_eye_lashes"))) {
                    mEyeDecorationAdjustView.setVisibility(View.GONE);
                    setupTouchListeners();
                    // Marks the preview as small without resizing anything, so a later
                    // setPreviewSize(true) performs the big-layout resize.
                    isBigPreview = false;
                } else {
                    loadImage(currentBitmap);
                }

                mBottomBarLayout.setWhereToGo(whereToGo);
            }
        }.execute();

        // Stats exist only once the load has been started. The entry log is sent here.
        stats = new EditStats();
        stats.init();
        EditStats.logEntry("in", "where", "makeup");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wires the overlay views to this activity. It also puts undo, redo and save into their
     * disabled state before any edit exists.
     */
    private void initViews() {
        mEyeDecorationAdjustView.setBackgroundColor(Color.TRANSPARENT);

        // The dialog is created and dismissed at once so that showLoading's isShowing checks start
        // from a hidden state.
        progressDialog = ProgressDialogs.create(this);
        progressDialog.dismiss();

        // This activity is the operation listener for all four overlay views. The container also
        // reports sticker edits to it.
        mContainerView.setStickerEditListener(this);
        mContainerView.setOnMakeupOperationListener(this);
        mLipView.setOnMakeupOperationListener(this);
        mWhitenTeethView.setOnMakeupOperationListener(this);
        mHairColorView.setOnMakeupOperationListener(this);

        canSave = false;
        setUndoEnabled(false);
        setRedoEnabled(false);
        updateSaveButton();

        // Press and hold to compare. While pressed, the overlay for the current mode shows the
        // unedited photo; release or cancel restores the edit. Returning true on press keeps the
        // gesture, so the release reaches this listener.
        mSwitchBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (currentMode == 1) {
                        mLipView.hidePreview();
                    } else if (currentMode == 2) {
                        mContainerView.setShowSrcBitmap(true);
                    } else if (currentMode == 3) {
                        mWhitenTeethView.suspendDrawing();
                    } else if (currentMode == 4) {
                        mHairColorView.hideOverlay();
                    } else if (currentMode == 5) {
                        mEyeDecorationView.bypassFilters();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent
                        .ACTION_CANCEL) {
                    if (currentMode == 1) {
                        mLipView.showPreview();
                    } else if (currentMode == 2) {
                        mContainerView.setShowSrcBitmap(false);
                    } else if (currentMode == 3) {
                        mWhitenTeethView.resumeDrawing();
                    } else if (currentMode == 4) {
                        mHairColorView.showOverlay();
                    } else if (currentMode == 5) {
                        mEyeDecorationView.restoreFilters();
                    }
                }

                return false;
            }
        });

        mEyeDecorationView.setEyeDecorationViewListener(eyeDecorationViewListener);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        progressText = (TextView) findViewById(R.id.progress_tv);
    }

    /**
     * Fits the photo into the screen minus the side margins, top bar and bottom margin, keeping
     * its aspect ratio and rounding the derived side. For example, a 4000x3000 photo in a
     * 1040x1500 area gives 1.333 >= 0.693, so the width is 1040 and the height is
     * 1040/4000*3000+0.5 = 780. The photo view, GPU view and decoration view all get this size so
     * their coordinates agree.
     */
    private void updateImageLayout() {

        Resources resources = getResources();
        int srcImageWidth = imageWidth;
        int srcImageHeight = imageHeight;
        int dstImageWidth = ImageUtils.screenWidth - resources
                .getDimensionPixelSize(R.dimen.image_edit_margin_left) * 2;
        int dstImageHeight = ImageUtils.screenHeight - resources
                .getDimensionPixelSize(R.dimen.makeup_top_bar_width) - resources
                .getDimensionPixelSize(R.dimen.makeup_margin_bottom);

        // A photo relatively wider than the target area fixes the width. Otherwise the height is
        // fixed and the width is derived.
        if (srcImageWidth * 1.0f / srcImageHeight >= dstImageWidth * 1.0f / dstImageHeight) {
            displayWidth = dstImageWidth;
            displayHeight = (int) ((displayWidth * 1.0f / srcImageWidth * srcImageHeight) + 0.5f);
        } else {
            displayHeight = dstImageHeight;
            displayWidth = (int) ((displayHeight * 1.0f / srcImageHeight * srcImageWidth) + 0.5f);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView
                .getLayoutParams();
        layoutParams.width = displayWidth;
        layoutParams.height = displayHeight;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mImageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams adjustViewParams = (RelativeLayout.LayoutParams)
                mEyeDecorationAdjustView.getLayoutParams();
        adjustViewParams.width = displayWidth;
        adjustViewParams.height = displayHeight;
        adjustViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mEyeDecorationAdjustView.setLayoutParams(adjustViewParams);

        mEyeDecorationView.setViewSize(displayWidth, displayHeight);
    }

    /**
     * Same fit as updateImageLayout(), but it also subtracts bottomBarHeight when the small bottom
     * bar is shown, as setPreviewSize(false) requests.
     */
    private void updateImageLayout(boolean showSmallBottomBar) {
        Resources resources = getResources();
        int srcImageWidth = imageWidth;
        int srcImageHeight = imageHeight;
        int dstImageWidth = ImageUtils.screenWidth - resources
                .getDimensionPixelSize(R.dimen.image_edit_margin_left) * 2;
        int dstImageHeight;
        if (showSmallBottomBar) {
            dstImageHeight = ImageUtils.screenHeight - resources
                    .getDimensionPixelSize(R.dimen.makeup_top_bar_width) - resources
                    .getDimensionPixelSize(R.dimen.makeup_margin_bottom) - bottomBarHeight;
        } else {
            dstImageHeight = ImageUtils.screenHeight - resources
                    .getDimensionPixelSize(R.dimen.makeup_top_bar_width) - resources
                    .getDimensionPixelSize(R.dimen.makeup_margin_bottom);
        }

        if (srcImageWidth * 1.0f / srcImageHeight >= dstImageWidth * 1.0f / dstImageHeight) {
            displayWidth = dstImageWidth;
            displayHeight = (int) ((displayWidth * 1.0f / srcImageWidth * srcImageHeight) + 0.5f);
        } else {
            displayHeight = dstImageHeight;
            displayWidth = (int) ((displayHeight * 1.0f / srcImageHeight * srcImageWidth) + 0.5f);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageView
                .getLayoutParams();
        layoutParams.width = displayWidth;
        layoutParams.height = displayHeight;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mImageView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams adjustViewParams = (RelativeLayout.LayoutParams)
                mEyeDecorationAdjustView.getLayoutParams();
        adjustViewParams.width = displayWidth;
        adjustViewParams.height = displayHeight;
        adjustViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mEyeDecorationAdjustView.setLayoutParams(adjustViewParams);

        mEyeDecorationView.setViewSize(displayWidth, displayHeight);
    }

    /**
     * Gives the GPU view the photo and a filter group holding one plain GPUImageFilter, binds the
     * decoration view to both and ends the initial loading state. Null or recycled input leaves
     * everything unchanged, including the open loading dialog.
     */
    private void loadImage(Bitmap src) {
        if (src == null || src.isRecycled()) {
            return;
        }

        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(new GPUImageFilter());

        mEyeDecorationAdjustView.setImage(src);
        setupTouchListeners();

        mEyeDecorationView.bindGpuImageView(mEyeDecorationAdjustView, currentBitmap, filterGroup);

        showLoading(false);
    }

    /**
     * While a finger is on the GPU view, the decoration view stops taking touches. Each matrix the
     * GPU view reports is copied to the decoration view so decorations stay aligned with the
     * photo.
     */
    private void setupTouchListeners() {
        mEyeDecorationAdjustView.setGPUImageOnTouchListener(new AdjustGPUImageView
                .AdjustGPUImageOnTouchListener() {
            @Override
            public void onTouchOpDown() {
                if (mEyeDecorationView.getVisibility() == View.VISIBLE) {
                    mEyeDecorationView.setTouchAble(false);
                }

            }

            @Override
            public void onTouchOpUp() {
                if (mEyeDecorationView.getVisibility() == View.VISIBLE) {
                    mEyeDecorationView.setTouchAble(true);
                }
            }
        });

        mEyeDecorationAdjustView.setOnMuscleFollowListener(new AdjustGPUImageView
                .OnMuscleFollowListener() {
            @Override
            public void follow(Matrix matrix) {
                if (mEyeDecorationView.getVisibility() == View.VISIBLE) {
                    mEyeDecorationView.setGpuImageMatrix(matrix);
                }
            }
        });
    }

    /**
     * Back is always consumed. With something to save it asks first; otherwise it logs and leaves.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canSave) {
                showExitDialog();
            } else {
                if (stats != null) {
                    stats.logAction(4);
                }
                exitActivity();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Same choice as the back key, but it logs a different action code.
     */
    @OnClick(R.id.exit_makeup)
    void onExitClick() {
        if (canSave) {
            showExitDialog();
        } else {
            if (stats != null) {
                stats.logAction(8);
            }
            exitActivity();
        }
    }

    /**
     * Availability is shown through both the enabled state and a half-transparent alpha.
     */
    private void setUndoEnabled(boolean enable) {
        if (enable) {
            mIvUndo.setClickable(true);
            mIvUndo.setEnabled(true);
            mIvUndo.setAlpha(1.0f);
        } else {
            mIvUndo.setClickable(false);
            mIvUndo.setEnabled(false);
            mIvUndo.setAlpha(0.5f);
        }
    }

    private void setRedoEnabled(boolean enable) {
        if (enable) {
            mIvRedo.setClickable(true);
            mIvRedo.setEnabled(true);
            mIvRedo.setAlpha(1.0f);
        } else {
            mIvRedo.setClickable(true);
            mIvRedo.setEnabled(false);
            mIvRedo.setAlpha(0.5f);
        }
    }

    /**
     * The compare button is shown only while there is something to save.
     */
    private void updateSaveButton() {
        if (canSave) {
            mSaveBtn.setClickable(true);
            mSaveBtn.setEnabled(true);
            mSaveBtn.setAlpha(1.0f);

            mSwitchBtn.setVisibility(View.VISIBLE);
        } else {
            mSaveBtn.setClickable(false);
            mSaveBtn.setEnabled(false);
            mSaveBtn.setAlpha(0.5f);

            mSwitchBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Analytics are sent before the save task starts. The directory is passed as the first
     * parameter and the file name as the second; saveEdits rejects any other count.
     */
    @OnClick(R.id.save_makeup)
    void onSaveClick() {
        if (canSave && currentBitmap != null) {
            reportSaveEvents();

            String saveDirectory = SaveHelper.getSaveDirectory();
            String saveFileName = FileUtils.ROOT_DIR + ImageUtils.generateFileName(System
                    .currentTimeMillis()) + ".jpg";
            createSaveTask().execute(saveDirectory, saveFileName);
        }
    }

    /**
     * Undo and redo share this handler. In mode 5 the decoration view keeps its own history. In
     * the other modes an entry moves between the two stacks, and a button is toggled only when its
     * stack becomes empty or stops being empty.
     */
    @OnClick({R.id.undo_makeup, R.id.redo_makeup})
    public void onUndoClick(View view) {
        if (view.getId() == R.id.undo_makeup) {
            if (currentMode != 5) {
                if (undoStack != null && !undoStack.isEmpty()) {
                    // onUndo reverts that edit in its own view. The entry moves to redo so onRedo
                    // can reapply it.
                    MakeupCallback callback = undoStack.pop();
                    callback.onUndo();
                    if (undoStack.isEmpty()) {
                        setUndoEnabled(false);
                    }

                    if (redoStack == null) {
                        redoStack = new SizedStack<MakeupCallback>(10);
                    }

                    if (redoStack.isEmpty()) {
                        setRedoEnabled(true);
                    }
                    redoStack.push(callback);
                }
            } else {
                mEyeDecorationView.undo();
            }
        } else {
            if (currentMode != 5) {
                if (redoStack != null && !redoStack.isEmpty()) {
                    MakeupCallback callback = redoStack.pop();
                    callback.onRedo();
                    if (redoStack.isEmpty()) {
                        setRedoEnabled(false);
                    }

                    // undoStack is non-null here because redo entries come only from undo
                    // operations.
                    if (undoStack.isEmpty()) {
                        setUndoEnabled(true);
                    }

                    undoStack.push(callback);
                }
            } else {
                mEyeDecorationView.redo();
            }
        }
    }

    /**
     * The dialog and the loading view change together. The isShowing checks make a repeated call
     * with the same value do nothing.
     */
    private void showLoading(boolean show) {
        if (show) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
                mLoadingView.show();
            }
        } else {
            if (progressDialog.isShowing()) {
                mLoadingView.hide();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The undo entry at index 0 is reported from its own type, and its flag is cleared so the flag
     * pass below does not report it twice. Every flag still set is then reported. With an empty
     * stack, only the flags are reported. For example, savedFlags[2] set and that entry a LipView
     * of type 3 produce one lip_save event.
     */
    private void reportSaveEvents() {
        if (undoStack != null && !undoStack.isEmpty()) {
            MakeupCallback callback = undoStack.get(0);
            if (callback instanceof LipView) {
                switch (((LipView) callback).getType()) {
                    case 1:
                        EventTracker.trackEvent("page_makeup", "save", "foundation_save");
                        if (savedFlags[0]) {
                            savedFlags[0] = false;
                        }
                        break;
                    case 2:
                        EventTracker.trackEvent("page_makeup", "save", "blash_save");
                        if (savedFlags[1]) {
                            savedFlags[1] = false;
                        }
                        break;
                    case 3:
                        EventTracker.trackEvent("page_makeup", "save", "lip_save");
                        if (savedFlags[2]) {
                            savedFlags[2] = false;
                        }
                        break;
                    default:
                        break;
                }
            } else if (callback instanceof MakeupContainerView) {
                switch (((MakeupContainerView) callback).getStickerTypeInUndoStack()) {
                    case 111:
                    case 112:
                        EventTracker.trackEvent("page_makeup", "save", "eye_linear_save");
                        if (savedFlags[3]) {
                            savedFlags[3] = false;
                        }
                        break;
                    case 115:
                    case 116:
                        EventTracker.trackEvent("page_makeup", "save", "eye_shadow_save");
                        if (savedFlags[4]) {
                            savedFlags[4] = false;
                        }
                        break;
                    default:
                        break;
                }
            } else if (callback instanceof BrushView) {
                EventTracker.trackEvent("page_makeup", "save", "whiten_save");
                if (savedFlags[6]) {
                    savedFlags[6] = false;
                }
            } else if (callback instanceof Color_view) {
                EventTracker.trackEvent("page_makeup", "save", "hair_color_save");
                if (savedFlags[7]) {
                    savedFlags[7] = false;
                }
            }

            if (savedFlags[0]) {
                EventTracker.trackEvent("page_makeup", "save", "foundation_save");
            }

            if (savedFlags[1]) {
                EventTracker.trackEvent("page_makeup", "save", "blash_save");
            }

            if (savedFlags[2]) {
                EventTracker.trackEvent("page_makeup", "save", "lip_save");
            }

            if (savedFlags[4]) {
                EventTracker.trackEvent("page_makeup", "save", "eye_shadow_save");
            }

            if (savedFlags[3]) {
                EventTracker.trackEvent("page_makeup", "save", "eye_linear_save");
            }

            if (savedFlags[6]) {
                EventTracker.trackEvent("page_makeup", "save", "whiten_save");
            }

            if (savedFlags[7]) {
                EventTracker.trackEvent("page_makeup", "save", "hair_color_save");
            }
        } else {
            if (savedFlags[0]) {
                EventTracker.trackEvent("page_makeup", "save", "foundation_save");
            }

            if (savedFlags[1]) {
                EventTracker.trackEvent("page_makeup", "save", "blash_save");
            }

            if (savedFlags[2]) {
                EventTracker.trackEvent("page_makeup", "save", "lip_save");
            }

            if (savedFlags[4]) {
                EventTracker.trackEvent("page_makeup", "save", "eye_shadow_save");
            }

            if (savedFlags[3]) {
                EventTracker.trackEvent("page_makeup", "save", "eye_linear_save");
            }

            if (savedFlags[6]) {
                EventTracker.trackEvent("page_makeup", "save", "whiten_save");
            }

            if (savedFlags[7]) {
                EventTracker.trackEvent("page_makeup", "save", "hair_color_save");
            }
        }
    }

    /**
     * Follows the same scheme as reportSaveEvents but sends the exit events, and it likewise
     * clears the matching flag.
     */
    private void reportExitEvents() {
        if (undoStack != null && !undoStack.isEmpty()) {
            MakeupCallback callback = undoStack.get(0);
            if (callback instanceof LipView) {
                switch (((LipView) callback).getType()) {
                    case 1:
                        EventTracker.trackEvent("page_makeup", "exit", "foundation_exit");
                        if (savedFlags[0]) {
                            savedFlags[0] = false;
                        }
                        break;
                    case 2:
                        EventTracker.trackEvent("page_makeup", "exit", "blash_exit");
                        if (savedFlags[1]) {
                            savedFlags[1] = false;
                        }
                        break;
                    case 3:
                        EventTracker.trackEvent("page_makeup", "exit", "lip_exit");
                        if (savedFlags[2]) {
                            savedFlags[2] = false;
                        }
                        break;
                    default:
                        break;
                }
            } else if (callback instanceof MakeupContainerView) {
                switch (((MakeupContainerView) callback).getStickerTypeInUndoStack()) {
                    case 111:
                    case 112:
                        EventTracker.trackEvent("page_makeup", "exit", "eye_linear_exit");
                        if (savedFlags[3]) {
                            savedFlags[3] = false;
                        }
                        break;
                    case 115:
                    case 116:
                        EventTracker.trackEvent("page_makeup", "exit", "eye_shadow_exit");
                        if (savedFlags[4]) {
                            savedFlags[4] = false;
                        }
                        break;
                    default:
                        break;
                }
            } else if (callback instanceof BrushView) {
                EventTracker.trackEvent("page_makeup", "exit", "whiten_exit");
                if (savedFlags[6]) {
                    savedFlags[6] = false;
                }
            } else if (callback instanceof Color_view) {
                EventTracker.trackEvent("page_makeup", "exit", "hair_color_exit");
                if (savedFlags[7]) {
                    savedFlags[7] = false;
                }
            }

            if (savedFlags[0]) {
                EventTracker.trackEvent("page_makeup", "exit", "foundation_exit");
            }

            if (savedFlags[1]) {
                EventTracker.trackEvent("page_makeup", "exit", "blash_exit");
            }

            if (savedFlags[2]) {
                EventTracker.trackEvent("page_makeup", "exit", "lip_exit");
            }

            if (savedFlags[4]) {
                EventTracker.trackEvent("page_makeup", "exit", "eye_shadow_exit");
            }

            if (savedFlags[3]) {
                EventTracker.trackEvent("page_makeup", "exit", "eye_linear_exit");
            }

            if (savedFlags[6]) {
                EventTracker.trackEvent("page_makeup", "exit", "whiten_exit");
            }

            if (savedFlags[7]) {
                EventTracker.trackEvent("page_makeup", "exit", "hair_color_exit");
            }
        } else {
            if (savedFlags[0]) {
                EventTracker.trackEvent("page_makeup", "exit", "foundation_exit");
            }

            if (savedFlags[1]) {
                EventTracker.trackEvent("page_makeup", "exit", "blash_exit");
            }

            if (savedFlags[2]) {
                EventTracker.trackEvent("page_makeup", "exit", "lip_exit");
            }

            if (savedFlags[4]) {
                EventTracker.trackEvent("page_makeup", "exit", "eye_shadow_exit");
            }

            if (savedFlags[3]) {
                EventTracker.trackEvent("page_makeup", "exit", "eye_linear_exit");
            }

            if (savedFlags[6]) {
                EventTracker.trackEvent("page_makeup", "exit", "whiten_exit");
            }

            if (savedFlags[7]) {
                EventTracker.trackEvent("page_makeup", "exit", "hair_color_exit");
            }
        }
    }

    /**
     * Built once and reused. The negative button only closes the dialog. The positive one logs,
     * reports exit events and finishes without writing the image. A touch outside does not close
     * the dialog, but back does.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.image_edit_exit_dialog_cancel, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });

            builder.setPositiveButton(R.string.image_edit_exit_dialog_save, new DialogInterface
                    .OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (stats != null) {
                        stats.logAction(8);
                    }
                    reportExitEvents();
                    exitActivity();
                }
            });

            builder.setTitle(R.string.image_edit_exit_dialog_title);
            builder.setMessage(R.string.image_edit_exit_dialog_message);

            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
            TextUtil.applyDialogStyle(exitDialog);
        } else {
            exitDialog.show();
        }
    }

    /**
     * Inflates the setting panel and its top view on first use. While the panel is visible, the
     * top bar, compare button, bottom bar and top shadow are hidden. The panel's onClose brings
     * them back.
     */
    @Override
    public void onSettingClicked() {
        if (stickerSettingView == null) {
            stickerSettingView = (StickerSettingView) ((ViewStub) findViewById(R.id
                    .sticker_setting_stub)).inflate();
            stickerSettingView.setEditStickerView(mContainerView);
            stickerSettingView.setStickerSettingListener(new StickerSettingView.StickerSettingListener() {
                @Override
                public void onClose() {
                    mTopLayout.setVisibility(View.VISIBLE);
                    mSwitchBtn.setVisibility(View.VISIBLE);
                    mBottomBarLayout.setVisibility(View.VISIBLE);
                    mTopShadowView.setVisibility(View.VISIBLE);
                }
            });

            stickerSettingTopView = (StickerSettingTopView) ((ViewStub) findViewById(R.id
                    .sticker_setting_stub_top)).inflate();

            stickerSettingView.setTopView(stickerSettingTopView);
        }

        if (stickerSettingView.getVisibility() != View.VISIBLE) {
            stickerSettingView.setVisibility(View.VISIBLE);

            mTopLayout.setVisibility(View.INVISIBLE);
            mSwitchBtn.setVisibility(View.INVISIBLE);
            mBottomBarLayout.setVisibility(View.INVISIBLE);
            mTopShadowView.setVisibility(View.INVISIBLE);
        }
    }

    private void exitActivity() {
        EditStats.logEntry("exit", "where", "makeup");
        finish();
    }

    /**
     * With stats, navigatingToResult is set first so finish() skips the plain-exit report, and the
     * stats ad step is handed the task to run. Without stats, the task runs at once.
     */
    private void runAfterAd(DelayedTask afterImage) {
        if (stats != null) {
            navigatingToResult = true;
            stats.logAction(2);
            stats.showAd(afterImage, "makeup");
        } else {
            if (afterImage != null) {
                afterImage.execute();
            }
        }
    }

    /**
     * stats.onFinish is reported only for exits that are not the move to the preview.
     */
    @Override
    public void finish() {
        super.finish();
        if (!navigatingToResult && stats != null) {
            stats.onFinish(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (stats != null) {
            stats.release();
        }
    }

    /**
     * Changes the color or texture of the lip view that is already set up, without entering a
     * mode. Items with a resource id other than -1 use a texture.
     */
    public void applyLipItem(int type, LipColor lipColor, SliTab sliTab) {
        sliTab.setPaintSizeListener(mLipView);
        if (lipColor.getResourceId() != -1) {
            mLipView.setOverlayFilter(lipColor.getResourceId(), lipColor.getResourceMode());
        } else {
            mLipView.setOverlayColorInt(type, lipColor.getColorMode());
        }
    }

    /**
     * Like applyLipItem, but the blend mode always comes from the foundation item and is applied
     * as a color.
     */
    public void applyFoundationItem(int type, FoundationOverlay foundationItem, SliTab sliTab) {
        sliTab.setPaintSizeListener(mLipView);
        mLipView.setOverlayColorInt(type, foundationItem.getBlendMode());
    }

    public void applyBlushItem(int type, BlushColorItem item, SliTab sliTab) {
        sliTab.setPaintSizeListener(mLipView);
        mLipView.setOverlayColorInt(type, item.getBlendMode());
    }

    public void resetLipEffect() {
        mLipView.clearStroke();
    }

    public void clearLipOverlay() {
        mLipView.enableStroke();
    }

    /**
     * Enters lip mode (1). The last argument to setOverlay selects the LipView type: 3 lip, 1
     * foundation, 2 blush. Other MakeupItem kinds only make the view visible.
     */
    public void applyMakeupItem(MakeupItem item, SliTab sliTab) {
        currentMode = 1;

        sliTab.setPaintSizeListener(mLipView);

        mLipView.setVisibility(View.VISIBLE);
        if (item instanceof LipColor) {
            LipColor lipColor = (LipColor) item;
            if (lipColor.getResourceId() != -1) {
                // A texture is used whenever the item has a resource id; otherwise a plain color
                // is used.
                mLipView.setTextureOverlay(currentBitmap, lipColor.getResourceId(), lipColor
                        .getResourceMode(), 3);
            } else {
                mLipView.setOverlay(currentBitmap, lipColor.getColor(), lipColor.getColorMode(), 3);
            }
        } else if (item instanceof FoundationOverlay) {
            FoundationOverlay foundationItem = (FoundationOverlay) item;
            mLipView.setOverlay(currentBitmap, foundationItem.getColor(),
                    foundationItem.getBlendMode(), 1);
        } else if (item instanceof BlushColorItem) {
            BlushColorItem blushItem = (BlushColorItem) item;
            mLipView.setOverlay(currentBitmap, blushItem.getColor(),
                    blushItem.getBlendMode(), 2);
        }
    }

    /**
     * Records one operation from an overlay view. When the stack is full after the push and it
     * reports an evicted entry, that entry gets onReset. A new operation invalidates redo, so the
     * redo history is cleared.
     */
    @Override
    public void onSelect(MakeupCallback callback) {
        if (undoStack == null) {
            undoStack = new SizedStack<MakeupCallback>(10);
        }

        if (undoStack.isEmpty()) {
            setUndoEnabled(true);
        }

        undoStack.push(callback);
        if (undoStack.isFull() && undoStack.getRemoved() != null) {
            undoStack.getRemoved().onReset();
        }
        clearRedoHistory();
    }

    /**
     * Tracks per view whether it holds an active edit, and canSave is true when any view reports
     * true. For example, lip true followed by teeth false leaves canSave true, because the loop
     * stops at the first true value.
     */
    @Override
    public void onSelect(MakeupCallback callback, boolean isActive) {
        if (activeStates == null) {
            activeStates = new HashMap<MakeupCallback, Boolean>();
        }
        activeStates.put(callback, isActive);
        for (Boolean active : activeStates.values()) {
            if (active) {
                canSave = true;
                break;
            } else {
                canSave = false;
            }
        }
        updateSaveButton();
    }

    /**
     * Acts only when the activity's redo stack has entries. It then also drops the redo data each
     * overlay view keeps, so the two stay in step.
     */
    public void clearRedoHistory() {
        if (redoStack != null && !redoStack.isEmpty()) {
            mContainerView.clearRedoStack();
            mLipView.clearSavedStrokes();
            mWhitenTeethView.clearRedo();
            mHairColorView.clearRedoStack();

            redoStack.clear();

            setRedoEnabled(false);
        }
    }

    /**
     * Same as clearRedoHistory but for undo. It runs after flattening, when the old entries no
     * longer match the image.
     */
    private void clearUndoHistory() {
        if (undoStack != null && !undoStack.isEmpty()) {
            mContainerView.clearUndoStack();
            mLipView.clearStrokes();
            mWhitenTeethView.clearUndo();
            mHairColorView.clearUndoStack();

            undoStack.clear();

            setUndoEnabled(false);
        }
    }

    /**
     * Enters mode 5 with a fresh single-filter group bound to currentBitmap. While a cover is
     * showing, the GPU view stays hidden; hideSmallCover or hideBigCover called with true shows it
     * later and sets the image.
     */
    public void startEyeDecorationEdit() {
        currentMode = 5;

        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(new GPUImageFilter());
        mEyeDecorationView.bindGpuImageView(mEyeDecorationAdjustView, currentBitmap, filterGroup);
        if (coverVisible) {
            mEyeDecorationAdjustView.setVisibility(View.GONE);
        } else {
            mEyeDecorationAdjustView.setVisibility(View.VISIBLE);
            mEyeDecorationAdjustView.setImage(currentBitmap);
        }

        mEyeDecorationView.setVisibility(View.VISIBLE);
    }

    /**
     * Pending edits are flattened first so the color is laid over the current result. A LipView
     * overlay of type 4 then starts in mode 1.
     */
    public void showOverlayLip(int colorInt, OverlyingMode overlyingMode) {
        if (bottomProgressBar != null && bottomProgressBar.getVisibility() == View.VISIBLE) {
            hideProgressBar();
        }

        applyEdits(false);

        currentMode = 1;

        mLipView.setVisibility(View.VISIBLE);
        mLipView.clearStroke();
        mLipView.setOverlay(currentBitmap, colorInt, overlyingMode, 4);
    }

    /**
     * Clears the current strokes before the new color replaces the old one.
     */
    public void applyOverlay(int colorInt, OverlyingMode overlyingMode) {
        mLipView.clearStroke();
        mLipView.setOverlayColorInt(colorInt, overlyingMode);
    }

    public void endLipPreview() {
        mLipView.enableStroke();
    }

    /**
     * The order matters. applyEdits flattens and may close an open decoration edit, then mode 5
     * restarts on the new bitmap, and only then is the bottom bar put back into its pattern state.
     */
    public void startEyeShadowPattern() {
        applyEdits(false);
        startEyeDecorationEdit();
        mBottomBarLayout.setIsInEyeShadowPattern(true);
    }

    /**
     * After 700 ms, replaces the small cover with the resized content and ends loading. If asked,
     * it also shows the GPU view with currentBitmap. It does nothing unless a cover is up and the
     * small cover is the visible one.
     */
    public void hideSmallCover(final boolean editEyeDecoration) {
        if (coverVisible && mSmallCover.getVisibility() == View.VISIBLE) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading(false);
                    mSmallCover.setVisibility(View.GONE);

                    mContentParentView.setVisibility(View.VISIBLE);

                    coverVisible = false;
                    if (editEyeDecoration) {
                        mEyeDecorationAdjustView.setVisibility(View.VISIBLE);
                        mEyeDecorationAdjustView.setImage(currentBitmap);
                    }
                }
            }, 700);
        }
    }

    /**
     * Same as hideSmallCover, but for the big cover used after a resize to the large layout.
     */
    public void hideBigCover(final boolean editEyeDecoration) {
        if (coverVisible && mBigCover.getVisibility() == View.VISIBLE) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading(false);
                    mBigCover.setVisibility(View.GONE);
                    coverVisible = false;
                    mContentParentView.setVisibility(View.VISIBLE);
                    if (editEyeDecoration) {
                        mEyeDecorationAdjustView.setVisibility(View.VISIBLE);
                        mEyeDecorationAdjustView.setImage(currentBitmap);
                    }
                }
            }, 700);
        }
    }

    /**
     * Flattens every overlay into currentBitmap in a fixed order: container, teeth, lip, hair.
     * Each non-null export replaces currentBitmap and sets its savedFlags entry, and each view is
     * reset whether or not it exported. Eye decorations are rendered only when none of those four
     * produced a bitmap and the decoration view has undoable editable decorations. The result goes
     * to the photo view and both covers, and both histories are cleared because their edits are
     * now baked in.
     */
    @SuppressWarnings("deprecation")
    public void applyEdits(boolean show) {
        mSwitchBtn.setVisibility(View.INVISIBLE);

        hideContentChildren();

        boolean isCurrentSameToSrc = true;

        Bitmap dstBitmap = mContainerView.renderBitmap(0);
        if (dstBitmap != null && !dstBitmap.isRecycled()) {
            isCurrentSameToSrc = false;
            currentBitmap = dstBitmap;

            // Only these four layer types set an analytics flag. Other types still change the
            // image.
            switch (mContainerView.getStickerTypeInUndoStack()) {
                case 111:
                case 112:
                    savedFlags[3] = true;
                    break;
                case 115:
                case 116:
                    savedFlags[4] = true;
                    break;
            }
        }
        mContainerView.clearAll();

        Bitmap whitenTeethBitmap = mWhitenTeethView.exportBitmap(true);
        if (whitenTeethBitmap != null && !whitenTeethBitmap.isRecycled()) {
            savedFlags[6] = true;
            isCurrentSameToSrc = false;
            currentBitmap = whitenTeethBitmap;
        }
        mWhitenTeethView.reset();

        Bitmap bitmap = mLipView.exportResult(true);
        if (bitmap != null && !bitmap.isRecycled()) {
            switch (mLipView.getType()) {
                case 1:
                    savedFlags[0] = true;
                    break;
                case 2:
                    savedFlags[1] = true;
                    break;
                case 3:
                    savedFlags[2] = true;
                    break;
            }

            isCurrentSameToSrc = false;

            currentBitmap = bitmap;
        }
        mLipView.reset();

        Bitmap hairBmp = mHairColorView.getResultBitmap(true);
        if (hairBmp != null && !hairBmp.isRecycled()) {
            savedFlags[7] = true;
            isCurrentSameToSrc = false;

            currentBitmap = hairBmp;
        }

        mHairColorView.resetState();

        boolean canUndo = mEyeDecorationView.canUndo();
        boolean hasMakeup = mEyeDecorationView.hasEditableDecorations();
        // waitEyeDecorationBitmap blocks until currentBitmap holds the decoration render. That
        // must happen before finishEyeDecorationEdit clears the decorations.
        if (isCurrentSameToSrc && canUndo && hasMakeup) {
            waitEyeDecorationBitmap();

            finishEyeDecorationEdit();
        } else if (mBottomBarLayout.isInEyeShadowPattern()) {
            mBottomBarLayout.setIsInEyeShadowPattern(false);
        }
        mImageView.setImageBitmap(currentBitmap);
        mSmallCover.setImageBitmap(currentBitmap);
        mBigCover.setImageBitmap(currentBitmap);

        // show selects the large layout. When the size actually changes, the resize shows a cover
        // and the loading dialog.
        setPreviewSize(show);

        clearRedoHistory();
        clearUndoHistory();
    }

    /**
     * Hides every child of the content area. The mode that starts next makes its own overlay
     * visible again.
     */
    public void hideContentChildren() {
        for (int i = 0; i < mContentParentView.getChildCount(); i++) {
            mContentParentView.getChildAt(i).setVisibility(View.GONE);
        }
    }

    public BrushView getWhitenTeethView() {
        if (mWhitenTeethView != null) {
            return mWhitenTeethView;
        }
        return null;
    }

    /**
     * Enters mode 3, and the brush view takes the current flattened photo as its source.
     */
    public void startWhitenTeeth() {
        currentMode = 3;

        mWhitenTeethView.setVisibility(View.VISIBLE);
        mWhitenTeethView.setSourceBitmap(currentBitmap);
    }

    /**
     * Renders the decorations on a pool thread and blocks the calling thread, polling every 250
     * ms, until the render is stored in currentBitmap. An interrupted sleep is printed and polling
     * continues.
     */
    private void waitEyeDecorationBitmap() {
        eyeBitmapPending = true;

        ThreadPool.runInBackground(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                currentBitmap = mEyeDecorationView.getDestBitmap();
                eyeBitmapPending = false;
            }
        });

        while (eyeBitmapPending) {
            try {
                Thread.sleep(250);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends decoration editing. It resets the GPU view's matrix without rendering, removes all
     * decorations and clears the selection in the active bar.
     */
    public void finishEyeDecorationEdit() {
        mEyeDecorationAdjustView.resetImageMatrixWithoutRender();
        mEyeDecorationView.clearAll();

        if (mBottomBarLayout.isInEyeShadowPattern()) {
            mBottomBarLayout.setIsInEyeShadowPattern(false);
            mBottomBarLayout.endEyeShadowSelect();
        } else {
            eyeDecorationBar.clearItems();
        }
    }

    /**
     * Stays in mode 5 but starts over on currentBitmap. Decorations and the bar selection are
     * cleared, a new filter group is bound, and the GPU view shows the current photo.
     */
    public void restartEyeDecorationEdit() {
        mEyeDecorationAdjustView.resetImageMatrixWithoutRender();
        mEyeDecorationView.clearAll();

        if (mBottomBarLayout.isInEyeShadowPattern()) {
            mBottomBarLayout.clearEyeShadowSelection();
        } else {
            eyeDecorationBar.deselectAll();
        }

        filterGroup = new GPUImageFilterGroup();
        filterGroup.addFilter(new GPUImageFilter());
        mEyeDecorationView.bindGpuImageView(mEyeDecorationAdjustView, currentBitmap, filterGroup);
        mEyeDecorationAdjustView.setImage(currentBitmap);
    }

    /**
     * Renders and writes off the main thread. Loading is shown before the work and hidden after
     * it.
     */
    @SuppressWarnings("deprecation")
    private AsyncTask<String, Integer, Boolean> createSaveTask() {
        return new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return saveEdits(params);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                onSaveFinished(success);
            }

            @Override
            protected void onPreExecute() {
                showLoading(true);
            }

            protected Boolean saveEdits(String... params) {
                if (params == null || params.length != 2) {
                    return false;
                }

                // tag stays 1 only when none of the four overlay views exports a bitmap. Only then
                // are eye decorations rendered, matching the rule in applyEdits.
                int tag = 0;

                Bitmap bitmap = mContainerView.renderBitmap(0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    tag = 0;
                    currentBitmap = bitmap;
                } else {
                    tag = 1;
                }

                Bitmap bmTeeth = mWhitenTeethView.exportBitmap(true);
                if (bmTeeth != null && !bmTeeth.isRecycled()) {
                    tag = 0;
                    currentBitmap = bmTeeth;
                }

                Bitmap bmFace = mLipView.exportResult(true);
                if (bmFace != null && !bmFace.isRecycled()) {
                    tag = 0;
                    currentBitmap = bmFace;
                }

                Bitmap hairBmp = mHairColorView.getResultBitmap(true);
                if (hairBmp != null && !hairBmp.isRecycled()) {
                    tag = 0;
                    currentBitmap = hairBmp;
                }

                boolean canUndo = mEyeDecorationView.canUndo();
                boolean hasMakeup = mEyeDecorationView.hasEditableDecorations();

                if (tag != 0 && canUndo && hasMakeup) {
                    waitEyeDecorationBitmap();
                }

                // Writes at quality 100. The callback passes the saved URI to showSavedPreview.
                return ImageUtils.saveBitmap(MakeupActivity.this, currentBitmap, 100, params[0],
                        params[1], new SaveHelper.SaveCallback() {
                            @Override
                            public void onSaved(String path, Uri uri, int orientation) {
                                showSavedPreview(uri, path);
                            }
                        });
            }

            // After the toast, a failure finishes the screen. A success keeps it open until the
            // preview step finishes it.
            protected void onSaveFinished(Boolean success) {
                showLoading(false);
                if (success) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string
                            .image_edit_save_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string
                            .image_edit_save_fail), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
    }

    /**
     * The task sets RESULT_OK, opens the preview for the saved URI and finishes. runAfterAd
     * decides whether the ad step runs first.
     */
    private void showSavedPreview(final Uri uri, String path) {
        DelayedTask afterImage = new DelayedTask(1) {
            @Override
            public void run() {
                setResult(RESULT_OK);
                PicturePreviewActivity.start(MakeupActivity.this, uri, null, "");
                finish();
            }
        };

        runAfterAd(afterImage);
    }

    public Color_view getHairColorView() {
        if (mHairColorView != null) {
            return mHairColorView;
        }
        return null;
    }

    /**
     * Filled in onCreate and onLoaded. displayWidth and displayHeight hold the last fit computed
     * by updateImageLayout.
     */
    private BitmapBean imageBean;
    private int displayWidth;
    private int displayHeight;
    private int imageWidth;
    private int imageHeight;
    /**
     * Replaced by a new single-filter group each time the decoration view is bound.
     */
    private GPUImageFilterGroup filterGroup;

    public LipView getLipView() {
        return mLipView;
    }

    /**
     * Mode and reset change only when the hair view is being shown. A view that is already visible
     * just gets the new resource applied to the current bitmap.
     */
    public void startHairColor(int resId) {
        if (mHairColorView != null && mHairColorView.getVisibility() != View.VISIBLE) {
            currentMode = 4;

            mHairColorView.setVisibility(View.VISIBLE);
            mHairColorView.resetState();
        }

        mHairColorView.initBitmap(currentBitmap, resId);
    }

    /**
     * progressLayout and progressText show the seek value while the bar is dragged.
     * bottomProgressBar is inflated on first use by showSeekBar.
     */
    private LinearLayout progressLayout;
    private TextView progressText;
    private LinearLayout bottomProgressBar;

    /**
     * Only ResourceItems are handled. Outside mode 2, edits are flattened first and pattern mode
     * begins.
     */
    @Override
    public void onEyeResClick(MakeupItem makeupItem, int pos) {
        if (makeupItem instanceof ResourceItem && mContainerView != null) {
            if (currentMode != 2) {
                startPatternEdit();
            }
            final ResourceItem item = (ResourceItem) makeupItem;
            // Added on the next layout that shows the container, so the layer takes the centre of
            // the photo as laid out, also while a cover still hides the resized content.
            mContainerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!mContainerView.isShown()) {
                        return;
                    }
                    mContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The layer id adds the current time to the item index and is cast to int. The
                    // index itself is passed separately as the layer type.
                    mContainerView.addMakeupModule(item.getResId(), (int) (item.getIndex() + System
                            .currentTimeMillis()), item.getIndex());
                }
            });
            mContainerView.requestLayout();

            logStickerClick(item, pos);
        }
    }

    /**
     * Enters mode 2: pending edits are flattened, then the container shows that photo and takes
     * the touches, so the pattern layers are drawn and edited over it.
     */
    private void startPatternEdit() {
        applyEdits(false);
        currentMode = 2;
        mContainerView.setHaveSrcBitmap(true);
        mContainerView.setImageBitmap(currentBitmap);
        mContainerView.setVisibility(View.VISIBLE);
    }

    /**
     * Index 115 or 116 is logged as eye_shadow_pattern_click and 111 or 112 as eye_linear_click,
     * each with the bar position. Other indices are not logged.
     */
    private void logStickerClick(ResourceItem item, int pos) {
        if (item.getIndex() == 115 || item.getIndex() == 116) {
            EventTracker.trackEvent("page_makeup", "eye_shadow_pattern_click", String.valueOf(pos));
        } else if (item.getIndex() == 111 || item.getIndex() == 112) {
            EventTracker.trackEvent("page_makeup", "eye_linear_click", String.valueOf(pos));
        }
    }

    /**
     * Does nothing when isBigSize equals the current state, which the XOR tests. Otherwise it
     * raises the content and compare button by bottomBarHeight for the small size, or lowers them
     * back for the big size, refits the photo, and hides the content behind the matching cover
     * with loading shown until hideSmallCover or hideBigCover runs. The decoration view is told to
     * recompute its render rectangle.
     */
    public void setPreviewSize(boolean isBigSize) {
        if (isBigPreview ^ isBigSize) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    mContentParentView.getLayoutParams();

            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams)
                    mSwitchBtn.getLayoutParams();

            if (isBigSize) {
                layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen
                        .makeup_margin_bottom);

                bottomParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen
                        .makeup_switch_btn_margin_bottom);
                updateImageLayout(false);

                showLoading(true);
                coverVisible = true;
                mContentParentView.setVisibility(View.GONE);
                mBigCover.setVisibility(View.VISIBLE);
            } else {
                layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen
                        .makeup_margin_bottom) + bottomBarHeight;
                bottomParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen
                        .makeup_switch_btn_margin_bottom) + bottomBarHeight;
                updateImageLayout(true);
                showLoading(true);
                coverVisible = true;
                mContentParentView.setVisibility(View.GONE);
                mSmallCover.setVisibility(View.VISIBLE);
            }

            mEyeDecorationView.setNeedResetRenderRect(true);
            isBigPreview = isBigSize;
            mContentParentView.setLayoutParams(layoutParams);
            mContentParentView.requestLayout();

            mSwitchBtn.setLayoutParams(bottomParams);
        }
    }

    /**
     * Cancel only closes the strength bar. Confirm bakes the decorations into currentBitmap,
     * restarts decoration editing on it and clears all history, because the old entries refer to
     * the previous bitmap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                hideProgressBar();
                break;
            case R.id.confirm:
                hideProgressBar();
                waitEyeDecorationBitmap();
                restartEyeDecorationEdit();

                mEyeDecorationView.clearSelection();
                clearRedoHistory();
                clearUndoHistory();
                break;
        }
    }

    private void hideProgressBar() {
        if (bottomProgressBar != null && bottomProgressBar.getVisibility() == View.VISIBLE) {
            bottomProgressBar.startAnimation(getHideAnimation());
            bottomProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the bar on first call, moves it to the given progress and enables confirm. The
     * slide-in animation runs only when the bar was hidden.
     */
    private void showSeekBar(int progress) {
        if (bottomProgressBar == null) {
            initProgressBar();
        }

        seekBar.setProgress(progress);
        setConfirmEnabled(true);
        if (bottomProgressBar.getVisibility() != View.VISIBLE) {
            bottomProgressBar.setVisibility(View.VISIBLE);
            bottomProgressBar.startAnimation(getBottomInAnimation());
        }
    }

    private void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            confirmButton.setImageResource(R.drawable.edit_icon_done_on);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setImageResource(R.drawable.edit_icon_done_off);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * The progress label follows every change, but only user drags set decoration strength, so
     * setProgress from code does not feed back into the view. While dragging, the bottom bar is
     * hidden and the label is shown.
     */
    private void initProgressBar() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_bottom_progress_bar);
        bottomProgressBar = (LinearLayout) viewStub.inflate();

        confirmButton = (RippleImageView) bottomProgressBar.findViewById(R.id.confirm);
        cancelButton = (RippleImageView) bottomProgressBar.findViewById(R.id.cancel);
        seekBar = (CustomNumSeekBar) bottomProgressBar.findViewById(R.id.seekbar);
        seekBarListener = new CustomNumSeekBarListener() {
            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean
                    fromUser) {
                progressText.setText("" + progress);
                if (fromUser) {
                    mEyeDecorationView.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
                mBottomBarLayout.startAnimation(getHideAnimation());
                mBottomBarLayout.setVisibility(View.GONE);

                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
                mBottomBarLayout.startAnimation(getShowAnimation());
                mBottomBarLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        };
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public Animation getShowAnimation() {
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0, 1);
            showAnimation.setDuration(180);
        } else {
            showAnimation.reset();
        }

        return showAnimation;
    }

    public Animation getHideAnimation() {
        if (hideAnimation == null) {
            hideAnimation = new AlphaAnimation(1, 0);
            hideAnimation.setDuration(180);
        } else {
            hideAnimation.reset();
        }

        return hideAnimation;
    }

    /**
     * Shared with other components so they can forward bar taps to the same handler used by
     * eyeDecorationBar.
     */
    public EyeDecorationBarView.StickerBarListener getEyeDecorationBarListener() {
        return eyeDecorationBarListener;
    }

    private EyeDecorationBarView eyeDecorationBar;

    /**
     * Inflates the bar once, attaching the shared listener. Each call then switches it to the
     * given category and shows it.
     */
    public void showEyeDecorationBar(int category) {
        if (eyeDecorationBar == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.viewstub_eye_decoration_bar);
            eyeDecorationBar = (EyeDecorationBarView) viewStub.inflate();
            eyeDecorationBar.setStickerBarListener(eyeDecorationBarListener);
        }

        eyeDecorationBar.setCategory(category);
        eyeDecorationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null for null or empty input; otherwise returns the URL with its query string
     * removed.
     */
    private String getPathWithoutQuery(String path) {
        return path == null || path.equals("") ? null : StoreOnlineBean.removeQueryString(path);
    }

    /**
     * On a pool thread, fetches the image through SketchImageLoader and blocks on get(). A missing
     * result posts a fail event; otherwise the file is copied to the store's local path and a
     * complete event is posted. The download state is reset after 100 ms only on those two
     * outcomes. Each exception instead shows a toast on the UI thread and posts a fail event from
     * the pool thread.
     */
    private void downloadSticker(final StoreOnlineBean bean) {
        ThreadPool.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = getPathWithoutQuery(bean.getDownUrl());
                    String localPath = EyeDecorationStore.getLocalPath(bean);
                    File stickerFile = new File(localPath);

                    File downloadedFile = SketchImageLoader.with(MakeupActivity.this)
                            .load(path).asFile().get();

                    if (downloadedFile == null || !downloadedFile.exists()) {
                        ThreadPool.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new DownloadFailEvent
                                        (bean.getPkgName()));
                            }
                        });
                    } else {
                        // The target file is created empty first, then filled by copying the
                        // downloaded file.
                        stickerFile.createNewFile();
                        FileUtils.copyFile(downloadedFile, stickerFile);
                        ThreadPool.post(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new DownloadCompleteEvent
                                        (bean.getPkgName()));
                            }
                        });
                    }

                    runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.getInstance().updateState
                                    (bean.getPkgName(), false);
                        }
                    }, 100);
                } catch (InterruptedException e) {
                    MakeupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(R.string.download_fail);
                        }
                    });

                    // Notify download failure
                    EventBus.getDefault().post(new DownloadFailEvent(bean
                            .getPkgName()));
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    MakeupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(R.string.download_fail);
                        }
                    });

                    // Notify download failure
                    EventBus.getDefault().post(new DownloadFailEvent(bean
                            .getPkgName()));
                    e.printStackTrace();
                } catch (IOException e) {
                    MakeupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(R.string.download_fail);
                        }
                    });

                    // Notify download failure
                    EventBus.getDefault().post(new DownloadFailEvent(bean
                            .getPkgName()));
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The panel is inflated once. Reshape switches the decoration view to outline mode, stretch
     * switches it to normal mode, and onMuscleDown closes the panel.
     */
    public void showStickerAdjust(boolean show) {
        if (stickerAdjustView == null) {
            stickerAdjustView = (StickerAdjustView) ((ViewStub) findViewById(R.id
                    .sticker_adjust_setting_sub)).inflate();
            stickerAdjustView.setListener(new StickerAdjustView.StickerAdjustListener() {
                @Override
                public void onReshape() {
                    if (stickerAdjustView.getVisibility() == View
                            .VISIBLE) {
                        mEyeDecorationView.setOutlineMode();
                    } else if (mEyeDecorationView.getVisibility() == View.VISIBLE) {
                        mEyeDecorationView.setOutlineMode();
                    }
                }

                @Override
                public void onStretch() {
                    if (stickerAdjustView.getVisibility()
                            == View.VISIBLE) {
                        mEyeDecorationView.setNormalMode();
                    } else if (mEyeDecorationView.getVisibility() == View.VISIBLE) {
                        mEyeDecorationView.setNormalMode();
                    }
                }

                @Override
                public void onMuscleDown() {
                    showStickerAdjust(false);
                }
            });

        }
        if (show) {
            stickerAdjustView.setVisibility(View.VISIBLE);
            stickerAdjustView.startAnimation(getBottomInAnimation());
        } else {
            stickerAdjustView.startAnimation(getBottomOutAnimation());
            stickerAdjustView.setVisibility(View.GONE);
        }
    }

    /**
     * Loaded once from resources and reset before each reuse, like getBottomOutAnimation.
     */
    public Animation getBottomInAnimation() {
        if (bottomInAnimation == null) {
            bottomInAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
        } else {
            bottomInAnimation.reset();
        }

        return bottomInAnimation;
    }

    public Animation getBottomOutAnimation() {
        if (this.bottomOutAnimation == null) {
            this.bottomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
        } else {
            this.bottomOutAnimation.reset();
        }

        return this.bottomOutAnimation;
    }
}
