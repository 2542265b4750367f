/*
 * Runs as the launch screen: it refreshes ad configuration, counts launches and may set up
 * shortcuts. It then either goes straight to EntranceActivity if privacy was accepted or shows an
 * inflated privacy check. While the privacy check shows, it preloads the first store banner image.
 * That happens at once if store data is present, or otherwise when StoreModuleManager calls
 * onStoreDataChanged. Confirming the privacy check or pressing back also starts ViewDetailActivity
 * with a splash code.
 */
package com.melbera.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewStub;

import com.ox.component.AppContextHolder;
import com.ox.component.utils.thread.ThreadPool;
import com.melbera.camera.manager.AdRefreshConfig;
import com.melbera.camera.manager.ShortcutManager;
import com.melbera.camera.R;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.preference.AppPreferences;
import com.melbera.camera.service.ViewDetailActivity;
import com.melbera.camera.store.module.PackageStateHelper.OnStoreLoadListener;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.module.StoreModuleManager;
import com.melbera.camera.ui.entrance.EntranceActivity;
import com.melbera.camera.widget.PrivacyCheckView;

public class SplashActivity extends Activity implements OnStoreLoadListener {
    /**
     * Ensures the store listener is registered at most once per activity instance.
     */
    private boolean mRegistrationPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AdRefreshConfig.getInstance().refresh();
        // The count is incremented before any branch, so launches that stop at the privacy screen
        // are counted too.
        AppPreferences.setLaunchCount(AppPreferences.getLaunchCount() + 1);
        if (AppPreferences.shouldCreateShortcut()) {
            ShortcutManager.getInstance().init();
        }

        if (AppPreferences.isPrivacyAccepted()) {
            launchEntrance();
        } else {
            showPrivacyCheck();
            loadStoreData();
        }
    }

    /**
     * The privacy view lives in a ViewStub, which can only be inflated once, so this must run at
     * most once per activity.
     */
    private void showPrivacyCheck() {
        EventTracker.trackEvent("mainpage_privacy", "show", "display");
        ViewStub privacyViewStub = ((ViewStub) findViewById(R.id.viewstub_privacy_check));
        PrivacyCheckView privacyCheckView = (PrivacyCheckView)privacyViewStub.inflate();
        privacyCheckView.setOnPrivacyViewClickListener(new PrivacyCheckView.PrivacyViewClickListener() {
            @Override
            public void onConfirm() {
                // Acceptance is stored first so later launches skip this screen. launchEntrance
                // finishes this activity, then ViewDetailActivity starts with code 1.
                AppPreferences.acceptPrivacy();
                launchEntrance();
                launchViewDetail(1);
                EventTracker.trackEvent("mainpage_privacy", "click", "confirm");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, then ViewDetailActivity starts with code 2, which tells
        // back apart from confirm.
        super.onBackPressed();
        launchViewDetail(2);
    }

    /**
     * code travels as the int extra "splash": 1 after privacy confirm, 2 after back.
     */
    private void launchViewDetail(int code) {
        Intent intent = new Intent(this, ViewDetailActivity.class);
        intent.setAction("com.android.view.splash");
        intent.putExtra("splash", code);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void launchEntrance() {
        Intent intent = new Intent(SplashActivity.this, EntranceActivity.class);
        intent.putExtra("EXTRA_FROM_SPLASH", true);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so back from the entrance screen does
        // not return here.
        overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_close_exit);
        finish();
    }

    private void loadStoreData() {
        StoreOnlineBean module = StoreModuleManager.getInstance().getOnlineBean();
        // If store data is already loaded, no listener is registered and preloadBanner runs
        // directly from here.
        if (module != null && module.getChildModules() != null && module.getChildModules().size() != 0) {
            preloadBanner();
            return;
        }

        if (mRegistrationPending) {
            mRegistrationPending = false;
            StoreModuleManager.getInstance().registerListener(this);
        }
    }

    /**
     * Walks to the first child of the first child module and takes the text before the first '#'
     * in its preview as the image path. The image is loaded through ImageLoader on a background
     * thread. It returns without loading when either module level is null or empty.
     */
    private void preloadBanner() {
        StoreOnlineBean module = StoreModuleManager.getInstance().getOnlineBean();
        if (module == null || module.getChildModules() == null || module.getChildModules().size() <= 0) {
            return;
        }
        StoreOnlineBean categoryModule = module.getChildModules().get(0);
        if (categoryModule.getChildModules() != null && categoryModule.getChildModules().size() > 0) {
            final StoreOnlineBean bean = categoryModule.getChildModules().get(0);
            String[] previews = bean.getPreview().split("#");
            if (previews.length > 0) {
                final String previewPath = previews[0];
                ThreadPool.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.load(AppContextHolder.getAppContext(), previewPath);
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including instances that never registered, such as when privacy
        // was already accepted.
        StoreModuleManager.getInstance().unregisterListener(this);
    }

    @Override
    public void onStoreDataChanged(boolean loadOnline) {
        preloadBanner();
    }
}
