/*
 * Feeds the main screen's entrance button list. onCreateViewHolder builds an EntranceButtonView
 * and wraps it in a ButtonViewHolder, which styles the label once. onBindViewHolder then fills the
 * label and icon by position from two fixed parallel arrays. The item count comes only from the
 * array handed to setIds, so nothing shows until setIds stores a non-empty array. That array must
 * be no longer than the seven labels and icons, or binding indexes past their end.
 */
package com.melbera.camera.ui.entrance.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.util.TextUtil;

/**
 * 主界面加载List的Adapter
 */
public class EntranceButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Labels, icons and ids are parallel arrays: index i in each describes the button at position
     * i.
     */
    private int[] labels = new int[]{
            R.string.entrance_beauty,
            R.string.entrance_edit,
            R.string.entrance_collage,
            R.string.entrance_freestyle,
            R.string.entrance_template,
            R.string.entrance_store,
            R.string.entrance_camera,
    };

    private int[] icons = new int[]{
            R.drawable.main_beauty,
            R.drawable.main_edit,
            R.drawable.main_grid,
            R.drawable.main_freestyle,
            R.drawable.main_template,
            R.drawable.main_effect,
            R.drawable.main_selfie,
    };
    /**
     * Null until setIds receives a non-empty array; each entry becomes the view id of the button
     * at that position.
     */
    private int[] ids;

    /**
     * Looks up the child views once and sets the label's grey 14sp text and typeface here, so
     * binding only changes text and icon.
     */
    class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView iconView;
        ImageView noticeView;
        public ButtonViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv_btn);
            iconView = (ImageView) itemView.findViewById(R.id.iv_btn);
            noticeView = (ImageView) itemView.findViewById(R.id.iv_notice);
            label.setTextColor(Color.parseColor("#808080"));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            TextUtil.applyTypeface(label);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The button view itself is the item view, so its children must carry the ids
        // ButtonViewHolder looks up.
        EntranceButtonView view = new EntranceButtonView(parent.getContext(), true);


        return new ButtonViewHolder(view);
    }

    /**
     * An empty array is ignored and the earlier ids (or null) are kept, so once set the count
     * cannot fall to zero through this call.
     */
    public void setIds(int[] ids) {
        if (ids.length > 0) {
            this.ids = ids;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ButtonViewHolder buttonHolder = (ButtonViewHolder) holder;
        // Tag and view id are set on every bind because a recycled view may still carry those of
        // another position.
        buttonHolder.itemView.setTag(position);
        buttonHolder.itemView.setId(ids[position]);
        buttonHolder.label.setText(labels[position]);
        buttonHolder.iconView.setImageResource(icons[position]);
    }

    @Override
    public int getItemCount() {

        // Zero when setIds has never stored an array.
        if (ids != null && ids.length > 0) {
            return ids.length;
        }

        return 0;
    }


}
