/*
 * Edits one photo held in srcBitmap. onCreate wires the three tool bars to their views, then loads
 * the photo given in the intent data in the background; tool buttons do nothing until it arrives.
 * Opening a tool sets mode, and showMode makes that tool's bar and image view the only ones
 * visible. Confirm passes the tool's bitmap to keepResult, which replaces srcBitmap and marks it
 * unsaved, while cancel returns to the menu with srcBitmap untouched. A finished save sets
 * RESULT_OK, which the calling gallery uses to close itself too.
 */
package com.melbera.camera.ui.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.camera.R;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.image.util.ImageUtils;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.ui.beauty.BigEyesView;
import com.melbera.camera.ui.beauty.BreastView;
import com.melbera.camera.ui.beauty.RepairView;
import com.melbera.camera.ui.beauty.TailImageView;
import com.melbera.camera.ui.image.brush.BrushView;
import com.melbera.camera.ui.image.brush.MopiBrushView;
import com.melbera.camera.ui.image.brush.WhitenBrushView;
import com.melbera.camera.ui.image.edit.BeautyBarView;
import com.melbera.camera.ui.image.edit.MixerBarView;
import com.melbera.camera.ui.image.edit.OtherBarView;
import com.melbera.camera.ui.image.edit.RotateBarView;
import com.melbera.camera.ui.image.hair.Color_view;
import com.melbera.camera.ui.image.lip.LipView;
import com.melbera.camera.ui.image.mixer.ImageMixerView;
import com.melbera.camera.util.AsyncTask;
import com.melbera.camera.util.FileUtils;
import com.melbera.camera.util.save.SaveHelper;
import com.melbera.camera.widget.LoadingView;
import com.melbera.camera.widget.RotationImageView;
import com.ox.gpuimage.AdjustGPUImageView;

/**
 * The photo-edit screen: shows the photo with the tool menu below; the beauty, rotate and mixer
 * tools each open their bar, confirm keeps a tool's result as the new photo and cancel drops it.
 * Save writes the photo to Pictures and opens its preview.
 */
public class ImageEditActivity extends XActivity implements View.OnClickListener {
    private static final String EXTRA_MODE = "mode";
    /**
     * Request code of the picker for the mixer's second image; its result arrives in
     * onActivityResult.
     */
    private static final int REQUEST_REPLACE = 1;
    /**
     * Exactly one mode is active at a time; it decides which bar and image view showMode keeps
     * visible and how confirm, cancel and save behave.
     */
    private static final int MODE_MAIN = 0, MODE_BEAUTY = 1, MODE_ROTATE = 2, MODE_MIXER = 3;

    /**
     * Opens the photo at uri. mode is the gallery's: "edit" shows the tool menu, "beauty" the
     * beauty bar, and a beauty deep link ("action_bobjob", "action_buttock") the beauty bar with
     * that tool open.
     */
    public static void start(Activity activity, Uri uri, String mode, int requestCode) {
        Intent intent = new Intent(activity, ImageEditActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_MODE, mode);
        // Started for a result so the caller learns of a save through RESULT_OK.
        activity.startActivityForResult(intent, requestCode);
    }

    private RelativeLayout rootLayout;
    private TextView titleView, confirmButton, saveButton;
    private AdjustGPUImageView gpuImageView;
    private OtherBarView otherBar;
    private BeautyBarView beautyBar;
    private RotateBarView rotateBar;
    private MixerBarView mixerBar;
    private RotationImageView rotationView;
    private ImageMixerView mixerView;
    /**
     * null until the first load finishes; each kept tool result replaces it.
     */
    private Bitmap srcBitmap;
    /**
     * Set by keepResult; showMode uses it to enable save when the menu comes back.
     */
    private boolean unsaved;
    private int mode = MODE_MAIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        rootLayout = findViewById(R.id.image_edit_root);
        // A tip a bar adds to the root (the hair colour / lipstick tip) stays for three seconds.
        rootLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, final View child) {
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootLayout.removeView(child);
                    }
                }, 3000);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        titleView = findViewById(R.id.edit_title);
        confirmButton = findViewById(R.id.edit_confirm);
        saveButton = findViewById(R.id.edit_save);
        gpuImageView = findViewById(R.id.edit_gpu_image);
        rotationView = findViewById(R.id.edit_rotation);
        mixerView = findViewById(R.id.edit_mixer);
        otherBar = findViewById(R.id.other_bar);
        beautyBar = findViewById(R.id.beauty_bar);
        rotateBar = findViewById(R.id.rotate_bar);
        mixerBar = findViewById(R.id.mixer_bar);
        otherBar.setOnClickListener(this);
        findViewById(R.id.edit_cancel).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        // Every tool view goes in before bindListeners: opening any tool touches all of them.
        beautyBar.setmAdjustGPUImageView(gpuImageView);
        beautyBar.setImageViewCover((ImageView) findViewById(R.id.edit_cover));
        beautyBar.setHairColorView((Color_view) findViewById(R.id.edit_hair_color));
        beautyBar.setLipColorView((LipView) findViewById(R.id.edit_lip));
        beautyBar.setBigEyesView((BigEyesView) findViewById(R.id.edit_big_eyes));
        beautyBar.setReapirView((RepairView) findViewById(R.id.edit_repair));
        beautyBar.setWhiteTeethView((BrushView) findViewById(R.id.edit_whiten_teeth));
        beautyBar.setMopiView((MopiBrushView) findViewById(R.id.edit_mopi));
        beautyBar.setWhitenView((WhitenBrushView) findViewById(R.id.edit_whiten));
        beautyBar.setTailView((TailImageView) findViewById(R.id.edit_tail));
        beautyBar.setBreastView((BreastView) findViewById(R.id.edit_breast));
        beautyBar.setButtocksView((BreastView) findViewById(R.id.edit_buttocks));
        beautyBar.setLoadingViews((LoadingView) findViewById(R.id.edit_loading), findViewById(R.id.edit_loading_anim));
        beautyBar.bindListeners();
        gpuImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside beauty mode the event is not consumed, so the preview handles touches as
                // usual.
                if (mode != MODE_BEAUTY) {
                    return false;
                }
                beautyBar.onPreviewTouch(v, event);
                return true;
            }
        });
        rotateBar.setRotationImageView(rotationView);
        rotateBar.initViews();
        mixerBar.init();
        mixerBar.setActivity(this);
        mixerBar.setMixerView(mixerView);
        // Save starts disabled: there is nothing new to save until a tool result has been kept.
        setSaveEnabled(false);
        loadPhoto(getIntent().getData(), false);
    }

    /** Loads the photo at uri in the background: the photo to edit, or the mixer's second image. */
    private void loadPhoto(Uri uri, final boolean secondImage) {
        // The bean is made on the UI thread; only the decode runs in the background. A null uri or
        // bean shows a toast, and closes the screen only when the main photo failed.
        final BitmapBean bean = uri == null ? null : ImageUtils.createBitmapBean(this, uri);
        if (bean == null) {
            Toast.makeText(this, R.string.image_edit_image_load_failed_tips, Toast.LENGTH_SHORT).show();
            if (!secondImage) {
                finish();
            }
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return ImageUtils.loadBitmap(bean);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed decode or a screen already closing leaves everything as it was.
                if (bitmap == null || isFinishing()) {
                    return;
                }
                if (secondImage) {
                    mixerView.setSecondBitmap(bitmap);
                    // The mixer's eraser and mix buttons only work once a second image exists.
                    mixerBar.setEraserAndMixerBtnEnable(true);
                    return;
                }
                srcBitmap = bitmap;
                gpuImageView.setImage(bitmap);
                String startMode = getIntent().getStringExtra(EXTRA_MODE);
                // Any start mode other than "edit" opens the beauty bar at once and hands it the
                // mode, so a deep link lands on its tool.
                if (startMode != null && !"edit".equals(startMode)) {
                    openBeauty();
                    beautyBar.handleAction(startMode);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_cancel) {
            onCancel();
        } else if (id == R.id.edit_confirm) {
            onConfirm();
        } else if (id == R.id.edit_save) {
            save();
        } else if (id == R.id.edit_title) {
            if (mode == MODE_BEAUTY) {
                beautyBar.openGuide();
            }
        } else if (srcBitmap == null) {
            return;
        } else if (id == R.id.beauty) {
            openBeauty();
        } else if (id == R.id.rotate) {
            rotationView.setBitmap(srcBitmap);
            rotateBar.reset();
            showMode(MODE_ROTATE, R.string.image_edit_rotate);
            // showMode enables confirm, so it is disabled after that call; updateRotateState turns
            // it on once the photo is turned or mirrored.
            setConfirmEnabled(false);
        } else if (id == R.id.op_mixer) {
            mixerView.setBaseBitmap(srcBitmap);
            mixerBar.reset();
            mixerBar.setEraserAndMixerBtnEnable(mixerView.hasSecondBitmap());
            showMode(MODE_MIXER, R.string.image_edit_mixer);
            // The mixer keeps its second image between openings; without one, the image picker
            // opens straight away.
            if (!mixerView.hasSecondBitmap()) {
                replaceImage();
            }
        }
    }

    private void openBeauty() {
        // The bar gets the current photo before it is shown, so it starts from the latest kept
        // result.
        beautyBar.setSrcBitmap(srcBitmap);
        showMode(MODE_BEAUTY, R.string.image_edit_beauty);
    }

    /** Shows the bar and image view of the mode; only the tool menu's mode offers save. */
    private void showMode(int newMode, int titleRes) {
        mode = newMode;
        otherBar.setVisibility(mode == MODE_MAIN ? View.VISIBLE : View.GONE);
        beautyBar.setVisibility(mode == MODE_BEAUTY ? View.VISIBLE : View.GONE);
        rotateBar.setVisibility(mode == MODE_ROTATE ? View.VISIBLE : View.GONE);
        mixerBar.setVisibility(mode == MODE_MIXER ? View.VISIBLE : View.GONE);
        // The GPU preview serves both the menu and the beauty tools.
        gpuImageView.setVisibility(mode == MODE_MAIN || mode == MODE_BEAUTY ? View.VISIBLE : View.GONE);
        rotationView.setVisibility(mode == MODE_ROTATE ? View.VISIBLE : View.GONE);
        mixerView.setVisibility(mode == MODE_MIXER ? View.VISIBLE : View.GONE);
        if (mode == MODE_MAIN) {
            // Back on the menu the GPU image is cleared and given srcBitmap, so the preview shows
            // the kept photo rather than a tool's preview; save then follows unsaved.
            gpuImageView.getGPUImage().deleteImage();
            gpuImageView.setImage(srcBitmap);
            setSaveEnabled(unsaved);
        }
        confirmButton.setVisibility(mode == MODE_MAIN ? View.GONE : View.VISIBLE);
        setConfirmEnabled(true);
        // -1 clears any help icon a tool put on the title.
        setEditTitle(titleRes, -1);
    }

    /** The tool's result becomes the photo; bitmap null means the tool changed nothing. */
    private void keepResult(Bitmap bitmap) {
        // A null or unchanged bitmap keeps srcBitmap and unsaved as they were, but the screen
        // still returns to the menu.
        if (bitmap != null && bitmap != srcBitmap) {
            srcBitmap = bitmap;
            unsaved = true;
        }
        showMode(MODE_MAIN, R.string.image_edit_title);
    }

    private void onConfirm() {
        if (mode == MODE_BEAUTY) {
            // true: no tool was open, so the bar is left with what its tools committed.
            if (beautyBar.confirm()) {
                keepResult(beautyBar.getCurrentBitmap());
                // The bar is reset only after its bitmap has been handed to keepResult.
                beautyBar.resetAll();
            }
        } else if (mode == MODE_ROTATE) {
            keepResult(rotationView.getResultBitmap());
        } else if (mode == MODE_MIXER && mixerBar.confirmModeChange()) {
            if (mixerView.isEraseMode()) {
                showEraser(false, false);
            } else {
                keepResult(mixerView.getResultBitmap());
            }
        }
    }

    private void onCancel() {
        if (mode == MODE_MAIN) {
            // On the menu cancel closes the screen, and kept but unsaved changes go with it.
            finish();
        } else if (mode == MODE_BEAUTY) {
            if (beautyBar.cancel()) {
                beautyBar.resetAll();
                showMode(MODE_MAIN, R.string.image_edit_title);
            }
        } else if (mode == MODE_ROTATE) {
            // srcBitmap was only handed to the rotate tool, so resetting the bar is all that is
            // needed to drop its changes.
            rotateBar.reset();
            showMode(MODE_MAIN, R.string.image_edit_title);
        } else if (mode == MODE_MIXER && mixerBar.cancelModeChange()) {
            if (mixerView.isEraseMode()) {
                // In erase mode cancel undoes the erasing and goes back to the mixer, not the
                // menu.
                mixerView.cancelErase();
                showEraser(false, false);
            } else {
                showMode(MODE_MAIN, R.string.image_edit_title);
            }
        }
    }

    /** Writes the photo (with the open tool's committed work) to Pictures, then shows it. */
    private void save() {
        Bitmap result = srcBitmap;
        // In a tool mode the bitmap comes from that tool: the beauty bar's source, the rotate
        // result or the mixed image.
        if (mode == MODE_BEAUTY) {
            result = beautyBar.getSrcBitmap();
        } else if (mode == MODE_ROTATE) {
            result = rotationView.getResultBitmap();
        } else if (mode == MODE_MIXER) {
            result = mixerView.getResultBitmap();
        }
        // A tool with no bitmap to give leaves save doing nothing.
        if (result == null) {
            return;
        }
        // The beauty bar is told before the write, whether or not the write succeeds.
        beautyBar.reportApplied();
        final Bitmap bitmap = result;
        // The name joins ROOT_DIR, a name made from the current time and ".jpg".
        final String name = FileUtils.ROOT_DIR + ImageUtils.generateFileName(System.currentTimeMillis()) + ".jpg";
        // Save is disabled during the write so a second tap cannot start another.
        setSaveEnabled(false);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Written at quality 100. The callback can run on the worker thread that
                // saveBitmap runs on, so its work is posted to the UI thread: it sets RESULT_OK,
                // opens the preview of the saved URI and closes this screen.
                return ImageUtils.saveBitmap(ImageEditActivity.this, bitmap, 100, SaveHelper.getSaveDirectory(), name,
                        new SaveHelper.SaveCallback() {
                            @Override
                            public void onSaved(String path, final Uri uri, int orientation) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_OK);
                                        PicturePreviewActivity.start(ImageEditActivity.this, uri, null, "image_edit");
                                        finish();
                                    }
                                });
                            }
                        });
            }

            @Override
            protected void onPostExecute(Boolean success) {
                Toast.makeText(getApplicationContext(), success ? R.string.image_edit_save_success
                        : R.string.image_edit_save_fail, Toast.LENGTH_SHORT).show();
                // On failure save is enabled again for a retry; on success it stays off.
                setSaveEnabled(!success);
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick with data loads the second image; a cancelled picker leaves the
        // mixer as it was.
        if (requestCode == REQUEST_REPLACE && resultCode == RESULT_OK && data != null) {
            loadPhoto(data.getData(), true);
        }
    }

    public void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        // A disabled button is dimmed to 40% opacity.
        confirmButton.setAlpha(enabled ? 1f : 0.4f);
    }

    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        saveButton.setAlpha(enabled ? 1f : 0.4f);
    }

    /** iconRes -1: no icon; tool_icon_help marks a title that opens the tool's guide. */
    public void setEditTitle(int strRes, int iconRes) {
        titleView.setText(strRes);
        // The icon goes at the end of the title text; 0 removes any drawable there.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes == -1 ? 0 : iconRes, 0);
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public boolean hasUnsavedChanges() {
        return unsaved;
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    /** A beauty tool changed the photo's size ({width, height}, e.g. taller): refit the preview. */
    public void onBitmapSizeChanged(int[] size) {
        gpuImageView.requestLayout();
    }

    public void reportFeatureUsed(String feature) {
        // Logged as "image_edit", "save_with" and the feature name.
        EventTracker.trackEvent("image_edit", "save_with", feature);
    }

    /** changed: the rotate tool has turned or mirrored the photo, so confirm has something to keep. */
    public void updateRotateState(boolean changed) {
        setConfirmEnabled(changed);
    }

    /** Picks the mixer's second image. */
    public void replaceImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any image type is accepted; the chosen one comes back under REQUEST_REPLACE.
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_REPLACE);
    }

    /**
     * show: wipe the mixer's second image with the finger; fromMenu: opened from the tool menu
     * rather than the mixer (only the mixer's eraser exists here).
     */
    public void showEraser(boolean show, boolean fromMenu) {
        mixerView.setEraseMode(show);
        // The title names the erase step while erasing and the mixer otherwise.
        setEditTitle(show ? R.string.image_edit_mixer_erase : R.string.image_edit_mixer, -1);
    }
}
