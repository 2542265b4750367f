/*
 * Shows a dialog that cannot be dismissed by an outside touch and lists whichever of the camera,
 * audio and storage permissions are still missing. The user can request each one, or all at once,
 * always with request code 4008. bindViews decides which rows appear when the view is created.
 * refreshSelection re-checks the permissions on every resume and after each request result,
 * marking granted rows as selected. When none are missing it dismisses the dialog and reports true
 * to the PermissionResultListener, while pressing back reports false. Clicks, dialog display and
 * per-permission outcomes go to EventTracker under the "permission_camera" category.
 */
package com.melbera.camera.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.util.PermissionUtil;
import com.melbera.camera.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogFragment extends DialogFragment implements View.OnClickListener {
    private ViewGroup cameraRow;
    private View cameraIcon;
    private ViewGroup audioRow;
    private View audioIcon;
    private ViewGroup storageRow;
    private View storageIcon;
    private ViewGroup allRow;
    /**
     * Gets true once all three permissions are granted and false on back press; it may stay null,
     * and each call site checks for that.
     */
    private PermissionResultListener resultListener;

    public interface PermissionResultListener {
        void onResult(boolean allSuccess);
    }

    /** True when at least one of the three permissions is not granted. */
    public static boolean isAnyPermissionMissing() {
        boolean cameraMissing = PermissionUtil.isPermissionMissing(Manifest.permission.CAMERA);
        boolean audioMissing = PermissionUtil.isPermissionMissing(Manifest.permission.RECORD_AUDIO);
        boolean storageMissing = PermissionUtil.isPermissionMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return cameraMissing || audioMissing || storageMissing;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Outside touches are ignored and back is consumed below, so within this class the dialog
        // is dismissed only from refreshSelection.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back reports failure to the listener and returns true to consume the key, so the
                // dialog is not dismissed here.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (resultListener != null) resultListener.onResult(false);
                    return true;
                }
                return false;
            }
        });
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dialog_req_camera_permission, container);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(ViewGroup rootView) {
        cameraRow = (ViewGroup) rootView.findViewById(R.id.rl_camera);
        audioRow = (ViewGroup) rootView.findViewById(R.id.rl_audio);
        storageRow = (ViewGroup) rootView.findViewById(R.id.rl_storage);
        allRow = (ViewGroup) rootView.findViewById(R.id.rl_all);
        cameraIcon = cameraRow.findViewById(R.id.iv_req_camera);
        audioIcon = audioRow.findViewById(R.id.iv_req_audio);
        storageIcon = storageRow.findViewById(R.id.iv_req_storage);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_content);
        // The content string is a format pattern whose first argument is filled with the app name.
        textView.setText(String.format(getString(R.string.permission_camera_dialog_content), getString(R.string.app_name)));
        // Rows are shown only for permissions missing at creation time and are never hidden again
        // later; refreshSelection only toggles their icons' selected state.
        boolean cameraMissing = PermissionUtil.isPermissionMissing(Manifest.permission.CAMERA);
        boolean audioMissing = PermissionUtil.isPermissionMissing(Manifest.permission.RECORD_AUDIO);
        boolean storageMissing = PermissionUtil.isPermissionMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraRow.setVisibility(cameraMissing ? View.VISIBLE : View.GONE);
        audioRow.setVisibility(audioMissing ? View.VISIBLE : View.GONE);
        storageRow.setVisibility(storageMissing ? View.VISIBLE : View.GONE);
        cameraRow.setOnClickListener(this);
        audioRow.setOnClickListener(this);
        storageRow.setOnClickListener(this);
        allRow.setOnClickListener(this);
        // Counts the missing permissions and hides the allow-all row when one or none is missing.
        // For example, with only storage missing total is 1, so just the storage row remains.
        int total = 0;
        if (cameraMissing) total++;
        if (audioMissing) total++;
        if (storageMissing) total++;
        if (total <= 1) {
            allRow.setVisibility(View.GONE);
        }
        TextUtil.applyTitleStyle((TextView) rootView.findViewById(R.id.tv_title));
        // The storage-row display is tracked only when that row is actually visible.
        if (storageMissing) {
            EventTracker.trackEvent("permission_camera", "dialog_storage_show", String.valueOf(true));
        }
    }

    /**
     * Builds the request list in the fixed order camera, audio, storage from the permissions
     * missing right now, and sends a single request with code 4008. When
     * PermissionUtil.requestPermissions returns false, the array is kept with the pending flag so
     * onActivityResult can track the same permissions.
     */
    private void requestMissingPermissions() {
        boolean cameraMissing = PermissionUtil.isPermissionMissing(Manifest.permission.CAMERA);
        boolean audioMissing = PermissionUtil.isPermissionMissing(Manifest.permission.RECORD_AUDIO);
        boolean storageMissing = PermissionUtil.isPermissionMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<String>();
        if (cameraMissing)
            permissions.add(Manifest.permission.CAMERA);
        if (audioMissing)
            permissions.add(Manifest.permission.RECORD_AUDIO);
        if (storageMissing)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[] permissionArray = permissions.toArray(new String[0]);
        boolean result = PermissionUtil.requestPermissions(this, 4008, permissionArray);
        if (!result) {
            mRequestPermissionPending = true;
            mRequestingPermissions = permissionArray;
        }
    }

    /**
     * For code 4008, refreshSelection runs first, which may dismiss the dialog and notify the
     * listener. Then each returned permission's outcome is tracked under its own event name,
     * reading grantResults at the same index as permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4008) {
            refreshSelection();
            for (int index = 0; index < permissions.length; index++) {
                boolean granted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                if (permissions[index].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    EventTracker.trackEvent("permission_camera", "status_storage", String.valueOf(granted));
                } else if (permissions[index].equals(Manifest.permission.CAMERA)) {
                    EventTracker.trackEvent("permission_camera", "status_camera", String.valueOf(granted));
                } else if (permissions[index].equals(Manifest.permission.RECORD_AUDIO)) {
                    EventTracker.trackEvent("permission_camera", "status_audio", String.valueOf(granted));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checking on resume picks up permissions granted while the dialog was in the
        // background and closes the dialog if none remain missing.
        refreshSelection();
    }

    /**
     * While anything is missing, each icon is selected exactly when its permission is granted.
     * Otherwise the dialog dismisses itself, but only if state is not yet saved, since a fragment
     * transaction after state saving throws. The listener is told true in both cases.
     */
    private void refreshSelection() {
        boolean cameraMissing = PermissionUtil.isPermissionMissing(Manifest.permission.CAMERA);
        boolean audioMissing = PermissionUtil.isPermissionMissing(Manifest.permission.RECORD_AUDIO);
        boolean storageMissing = PermissionUtil.isPermissionMissing(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraMissing || audioMissing || storageMissing) {
            cameraIcon.setSelected(!cameraMissing);
            audioIcon.setSelected(!audioMissing);
            storageIcon.setSelected(!storageMissing);
        } else {
            if (!isStateSaved()) dismiss();
            if (resultListener != null) resultListener.onResult(true);
        }
    }

    /**
     * Maps the clicked row to a tracking feature and, for a single row, to the one permission to
     * request; the allow-all row delegates to requestMissingPermissions instead.
     */
    @Override
    public void onClick(View v) {
        boolean granted = false;
        String requestingPermission = null;
        String feature = "click_camera";
        boolean allClicked = false;
        switch (v.getId()) {
            case R.id.rl_camera: {
                feature = "click_camera";
                requestingPermission = Manifest.permission.CAMERA;
                break;
            }
            case R.id.rl_audio: {
                feature = "click_audio";
                requestingPermission = Manifest.permission.RECORD_AUDIO;
                break;
            }
            case R.id.rl_storage: {
                feature = "click_storage";
                requestingPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            }
            case R.id.rl_all: {
                feature = "click_allow_all";
                allClicked = true;
                break;
            }
        }
        EventTracker.trackEvent("permission_camera", feature, String.valueOf(true));
        if (allClicked) {
            requestMissingPermissions();
        }
        if (!TextUtils.isEmpty(requestingPermission)) {
            // A single request is sent only if the permission is still missing. The pending flag
            // takes the negation of the request call's result, and the stored array becomes just
            // this permission, replacing any earlier set.
            if (PermissionUtil.isPermissionMissing(requestingPermission)) {
                granted = PermissionUtil.requestPermission(this, 4008, requestingPermission);
                mRequestPermissionPending = !granted;
                mRequestingPermissions = new String[]{requestingPermission};
            }
        }
    }

    /**
     * Shared by both request paths and onActivityResult: set when a request call returns false,
     * and cleared once onActivityResult has tracked the stored permissions.
     */
    private boolean mRequestPermissionPending = false;
    private String[] mRequestingPermissions;

    /**
     * For code 4008 with a pending request, tracks one status event per stored permission, with
     * the value taken from PermissionUtil.isPermissionMissing. It then clears the pending state,
     * so later results with the same code are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4008) {
            if (mRequestPermissionPending) {
                for (int index = 0; index < mRequestingPermissions.length; index++) {
                    boolean granted = PermissionUtil.isPermissionMissing(mRequestingPermissions[index]);
                    if (mRequestingPermissions[index].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        EventTracker.trackEvent("permission_camera", "status_storage", String.valueOf(granted));
                    } else if (mRequestingPermissions[index].equals(Manifest.permission.CAMERA)) {
                        EventTracker.trackEvent("permission_camera", "status_camera", String.valueOf(granted));
                    } else if (mRequestingPermissions[index].equals(Manifest.permission.RECORD_AUDIO)) {
                        EventTracker.trackEvent("permission_camera", "status_audio", String.valueOf(granted));
                    }
                }
                mRequestingPermissions = null;
                mRequestPermissionPending = false;
            }
        }
    }

    /**
     * Results reach the caller only if this is set before the user acts; null is allowed.
     */
    public void setResultListener(PermissionResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
