package com.melbera.camera.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * A store screen that shows the name of the item (or query) it was opened for above a grid of
 * its entries. Intents carry the bean in EXTRA_STORE_ONLINE_BEAN or a name in EXTRA_NAME, plus
 * the entrance and banner extras of the caller.
 */
abstract class PlainStoreActivity extends Activity {
    protected GridView list;

    static Intent intent(Activity activity, Class<?> target, StoreOnlineBean bean, int entrance, String bannerFrom, int bannerPosition) {
        Intent intent = new Intent(activity, target);
        intent.putExtra("EXTRA_STORE_ONLINE_BEAN", bean);
        intent.putExtra("extra_store_entrance", entrance);
        intent.putExtra("bannerFromWhere", bannerFrom);
        intent.putExtra("bannerPosition", bannerPosition);
        return intent;
    }

    static void launch(Activity activity, Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StoreOnlineBean bean = (StoreOnlineBean) getIntent().getSerializableExtra("EXTRA_STORE_ONLINE_BEAN");
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        String name = bean != null ? bean.getName() : getIntent().getStringExtra("EXTRA_NAME");
        title.setText(name != null ? name : getTitle());
        list = new GridView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(title);
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
    }
}
