/*
 * Inflates the store_more_item layout and fills its views in bind, which is called again for every
 * recycled use. The button label is chosen by first match: unlocked, then downloading or queued,
 * then reward-locked, then download. Both click listeners are replaced on each bind, so they
 * always act on the current bean and position.
 */
package com.melbera.camera.store.view.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.ad.reward.PurchaseChecker;
import com.melbera.camera.store.module.PackageStateHelper;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.usage.ModuleUsageRecorder;
import com.melbera.camera.ui.entrance.view.GoodsClickListener;

import me.xiaopan.sketch.SketchImageView;

/**
 * One store item: its picture, name and a button that reads apply, the download progress,
 * unlock (reward-locked) or download. A tap on the picture selects the item, a tap on the
 * button downloads or applies it.
 */
public class StoreItem extends FrameLayout {
    private final SketchImageView icon;
    private final TextView name;
    private final TextView action;

    public StoreItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.store_more_item, this);
        icon = (SketchImageView) findViewById(R.id.store_item_icon);
        name = (TextView) findViewById(R.id.store_item_name);
        action = (TextView) findViewById(R.id.store_item_action);
    }

    /** type is the bean's store type; position is handed to the listener with a button tap. */
    public void bind(final StoreOnlineBean bean, final int type, final GoodsClickListener listener, final int position) {
        // Uses the banner if there is one, else the part of the preview before the first '#'; e.g.
        // "a.jpg#b.jpg" gives "a.jpg".
        String image = !TextUtils.isEmpty(bean.getBanner()) ? bean.getBanner() : bean.getPreview().split("#")[0];
        // The tag holds the URL last loaded, so rebinding the same image skips a reload. An empty
        // URL leaves the view as it was.
        if (!TextUtils.isEmpty(image) && !image.equals(icon.getTag())) {
            icon.setTag(image);
            icon.displayImage(image);
        }
        name.setText(bean.getName());
        String pkgName = bean.getPkgName();
        int state = ModuleUsageRecorder.getInstance().getState(pkgName);
        // Checked first, so an unlocked item reads apply even while the recorder has a download
        // for it.
        if (PackageStateHelper.isUnlocked(bean)) {
            action.setText(R.string.store_item_apply);
        } else if (state == ModuleUsageRecorder.STATE_DOWNLOADING || state == ModuleUsageRecorder.STATE_QUEUED) {
            // A queued package shows its recorded progress the same way as one that is
            // downloading.
            action.setText(getResources().getString(R.string.store_item_progress, ModuleUsageRecorder.getInstance().getProgress(pkgName)));
        } else if (!bean.isDownloadOnGP() && PurchaseChecker.isRewardRequired(bean, type)) {
            action.setText(R.string.store_item_unlock);
        } else {
            action.setText(R.string.store_item_download);
        }
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(bean, icon, type, false);
            }
        });
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDownload(bean, icon, action, position);
            }
        });
    }
}
