/*
 * Drives the mixer tool bar. The replace and erase buttons hand off to the edit activity, while
 * the mix button opens a blend-mode list that is inflated from a ViewStub the first time it is
 * needed. Tapping a mode in that list only previews it on the mixer view through currentMode.
 * confirmModeChange commits the preview into savedMode, and cancelModeChange rolls back to
 * savedMode. init() needs the inflated children, and setActivity and setMixerView must run before
 * clicks, reset or mode changes, because those paths use both references unchecked.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.melbera.camera.R;
import com.melbera.camera.app.ExposureTracker;
import com.melbera.camera.ui.image.ImageEditActivity;
import com.melbera.camera.ui.image.mixer.ImageMixerView;
import com.melbera.camera.ui.image.mixer.MixerMode;
import com.melbera.camera.ui.image.mixer.MixerModeAdapter;
import com.melbera.camera.widget.HRecyclerView;

public class MixerBarView extends RelativeLayout {

	private ImageEditActivity editActivity;
	
	private ImageMixerView mixerView;
	
	private CustomTabButton replaceButton;
	private CustomTabButton eraseButton;
	private CustomTabButton mixButton;
	
	private ViewGroup modeLayout;
	private HRecyclerView modeListView;
	
	private MixerMode currentMode;
	
	private MixerMode savedMode;
	
	public MixerBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MixerBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MixerBarView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Must run after inflation, because binding looks the three buttons up by id; the button
	 * fields stay null until then.
	 */
	public void init() {
		initState();
	}
	
	private void initState() {
		bindButtons();
		setButtonColors(getResources().getColor(R.color.image_edit_sencond_text_color), getResources().getColor(R.color.accent_color));
		
		// Starts in mode 1 with currentMode and savedMode pointing at the same object, so a cancel
		// before any pick keeps mode 1.
		currentMode = new MixerMode(1);
		savedMode = currentMode;
	}
	
	private void bindButtons() {
		replaceButton = (CustomTabButton) findViewById(R.id.btn_mixer_replace);
		replaceButton.setOnClickListener(clickListener);
		
		eraseButton = (CustomTabButton) findViewById(R.id.btn_mixer_erase);
		eraseButton.setOnClickListener(clickListener);
		
		mixButton = (CustomTabButton) findViewById(R.id.btn_mixer_mix);
		mixButton.setOnClickListener(clickListener);
	}

	public void setButtonColors(int color, int selectedColor) {
		replaceButton.setIcon(R.drawable.icon_grid_replace, -1);
		replaceButton.setColors(color, color);
		eraseButton.setIcon(R.drawable.edit_icon_eraser, -1);
		eraseButton.setColors(color, color);
		mixButton.setIcon(R.drawable.tool_icon_blend, -1);
		mixButton.setColors(color, color);
	}
	
	public void setMixerView(ImageMixerView view) {
		this.mixerView = view;
		this.mixerView.setOnImageDeleteListener(new ImageMixerView.OnImageDeleteListener() {
			
			@Override
			public void onImageDelete() {
				// Runs when the mixer view reports a deleted image: erase and mix are disabled and
				// dimmed, and the mode falls back to 1 for both preview and saved state.
				MixerBarView.this.setEraserAndMixerBtnEnable(false);
				
				currentMode = new MixerMode(1);
				savedMode = currentMode;
				selectMode(currentMode);
			}
		});
	}
	
	public void setEraserAndMixerBtnEnable(boolean enable) {
		eraseButton.setEnabled(enable);
		mixButton.setEnabled(enable);
		
		float alpha = enable ? 1.0f : 0.5f;
		eraseButton.setAlpha(alpha);
		mixButton.setAlpha(alpha);
	}
	
	public void setActivity(ImageEditActivity activity) {
		editActivity = activity;
	}
	
	/**
	 * Hides an open mode list without calling cancel and puts the mixer view in mode 1 too.
	 */
	public void reset() {
		currentMode = new MixerMode(1);
		savedMode = currentMode;
		mixerView.setMixMode(currentMode.getMode());
		
		if (modeLayout != null) {
			modeLayout.setVisibility(View.GONE);
		}
		
		setEraserAndMixerBtnEnable(true);
	}
	
	private void initModeList() {
		// A ViewStub can be inflated only once and then leaves the hierarchy, so later calls must
		// reuse modeLayout instead of looking the stub up again.
		if (modeLayout == null) {
			modeLayout = (ViewGroup) ((ViewStub) this.findViewById(R.id.mixer_mode_stub)).inflate();
			modeListView = (HRecyclerView) modeLayout.findViewById(R.id.mixer_mode_listview);
			
			// Inflating the list resets preview and saved mode to 1, overwriting whatever they
			// held.
			currentMode = new MixerMode(1);
			savedMode = currentMode;
			
			MixerModeAdapter adapter = new MixerModeAdapter();
			adapter.setData(MixerMode.getDefaultModes());
			
			modeListView.setAdapter(adapter);
			
			ExposureTracker tracker = new ExposureTracker(modeListView, adapter);
			adapter.setExposureTracker(tracker);
			
			tracker.setListener(new ExposureTracker.ExposureListener() {
				
				@Override
				public void onItemClick(RecyclerView recyclerView, View view, int index, long id) {
					MixerModeAdapter adapter = (MixerModeAdapter) recyclerView.getAdapter();
					// Ignores clicks on positions past the end of the adapter's list or when it
					// has no items.
					if (adapter.getItems() == null || adapter.getItems().size() <= index)
						return;
					
					MixerMode mode = adapter.getItems().get(index);
					if (mixerView != null) {
						// Only the preview changes; savedMode stays as the value cancel returns
						// to. Without a mixer view the click is ignored, highlight included.
						currentMode = mode;
						mixerView.setMixMode(mode.getMode());
						adapter.onItemSelected(index, view);
					}
				}
				
			});
		}
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_mixer_replace) {
				editActivity.replaceImage();
			} else if (id == R.id.btn_mixer_erase) {
				editActivity.showEraser(true, false);
			} else if (id == R.id.btn_mixer_mix) {
				if (modeLayout == null) {
					initModeList();
				}
				// Re-highlights the current mode before showing, so a list closed by cancel
				// reopens on the restored mode; the rows are then redrawn with it.
				selectMode(currentMode);
				modeListView.getAdapter().notifyDataSetChanged();
				modeLayout.setVisibility(View.VISIBLE);
				editActivity.setEditTitle(R.string.mixer_blend, -1);
			}
		}
	};

	private void selectMode(MixerMode mode) {
		if (modeListView != null) {
			if (mode != null) {
				int position = ((MixerModeAdapter) modeListView.getAdapter()).indexOf(mode);
				((MixerModeAdapter) modeListView.getAdapter()).setSelected(position);
				modeListView.setSelectionNoAni(position);
			} else {
				((MixerModeAdapter) modeListView.getAdapter()).setSelected(-1);
				modeListView.setSelectionNoAni(-1);
			}
		}
	}
	
	/**
	 * @return true if the mode list was not shown, false if it was closed
	 */
	public boolean confirmModeChange() {
		if (modeLayout != null && modeLayout.getVisibility() == View.VISIBLE) {
			modeLayout.setVisibility(View.GONE);
			editActivity.setEditTitle(R.string.image_edit_mixer, R.drawable.tool_icon_help);
			
			// Commit: the previewed mode becomes the saved one and is reapplied, so the list
			// highlight and the mixer view agree.
			savedMode = currentMode;
			selectMode(savedMode);
			mixerView.setMixMode(savedMode.getMode());
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * @return true if the mode list was not shown, false if it was closed
	 */
	public boolean cancelModeChange() {
		if (modeLayout != null && modeLayout.getVisibility() == View.VISIBLE) {
			modeLayout.setVisibility(View.GONE);
			editActivity.setEditTitle(R.string.image_edit_mixer, R.drawable.tool_icon_help);
			
			// Rollback: discards the preview and reapplies the saved mode to the list and the
			// mixer view, undoing any mode tapped while the list was open.
			currentMode = savedMode;
			selectMode(savedMode);
			mixerView.setMixMode(savedMode.getMode());
			
			return false;
		}
		
		return true;
	}
}
