/*
 * Shows stickers in rows inflated from the sticker item layout, each with a name, an icon drawn
 * from the sticker's own Resources and a delete button. Count, items and binding all read the
 * adapter's own stickers list, so setStickers changes what is shown. Delete taps report the row
 * position to the OnDeleteListener given at construction.
 */
package com.melbera.camera.store.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.image.emoji.Sticker;
import com.melbera.camera.ui.collage.ShapeImageView;

import java.util.List;

/**
 * sticker adapter
 *
 */
public class StickerAdapter  extends ArrayAdapter {
	
	/**
	 * List that getCount, getItem and getView read. setStickers replaces it, and null counts as
	 * empty.
	 */
	List<Sticker> stickers;
	private StickerAdapter.OnDeleteListener deleteListener;
	private LayoutInflater inflater;

	public StickerAdapter(Context context, List<Sticker> stickers, OnDeleteListener deleteListener) {
		// Layout id 0 is passed because getView inflates its own layout and never relies on
		// ArrayAdapter's default view.
		super(context, 0, stickers);
		this.deleteListener = deleteListener;
		this.stickers = stickers;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sticker_my_item, null);
			// Inflated without a parent, so the row gets list params here: full width, with its
			// height taken from the content.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder.nameView = (TextView) convertView.findViewById(R.id.sticker_local_item_name);
			holder.iconView = (ShapeImageView) convertView.findViewById(R.id.sticker_local_item_icon);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.sticker_local_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getSticker returns null past the end of the list. In that case nothing is rebound and
		// the row keeps what it last showed.
		final Sticker sticker = this.getSticker(position);
		if (sticker != null) {

			holder.nameView.setText(sticker.getName());

			//load icon
			if(sticker.getResources() != null && sticker.getIconResId() != 0){
				Drawable drawable = sticker.getResources().getDrawable(sticker.getIconResId());
				holder.iconView.setImageDrawable(drawable);
			} else {
				holder.iconView.setImageDrawable(null);
			}

			holder.iconView.setShapeResouce(R.drawable.shape_image_view_bg_radius);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StickerAdapter.this.deleteListener != null) {
						// Passes the position captured at bind time, so the listener looks the
						// sticker up itself.
						StickerAdapter.this.deleteListener.onDelete(position);
					}
				}
			});
		}

		return convertView;
	}
	
	@Override  
	public Object getItem(int position) {  
	    return this.getSticker(position);
	}

	/**
	 * Checks only the upper bound. For example, with 3 stickers, position 3 gives null.
	 */
	public Sticker getSticker(int position) {
		return position < this.stickers.size() ? this.stickers.get(position) : null;
	}

	@Override
	public int getCount() {
		return this.stickers == null ? 0 : this.stickers.size();
	}

	@Override
	public boolean isEmpty() {
		return this.stickers == null || this.stickers.size() == 0;
	}

	/**
	 * Receives the list position of the row whose delete button was tapped.
	 */
	public interface OnDeleteListener {

		public void onDelete(int position);
	}
	
	public void setStickers(List<Sticker> stickers){
		this.stickers = stickers;
		super.notifyDataSetChanged();
	}

	private class ViewHolder {

		private TextView nameView;
		private ShapeImageView iconView;
		private ImageView deleteButton;
	}

}
