/*
 * Wires the rotate bar to a RotationImageView through three controls: a fine-angle slider, a
 * button that turns the image 90 degrees left and a mirror button. Each control first tells the
 * edit activity that the rotation state changed. initViews must run after inflation, and
 * setRotationImageView must run before any touch, because the listeners dereference rotationView
 * directly.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melbera.camera.R;
import com.melbera.camera.ui.image.ImageEditActivity;
import com.melbera.camera.widget.RotationImageView;

public class RotateBarView extends LinearLayout {

	private RotationImageView rotationView;
	private ImageEditActivity editActivity;
	private MicroSeekBar seekBar;
	private ImageView leftButton;
	private ImageView mirrorButton;
	
	public RotateBarView(Context context) {
		this(context, null);
	}
	public RotateBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The host context must be the ImageEditActivity itself; any other context fails this cast
		// at construction.
		editActivity = (ImageEditActivity)context;
	}
	
	public void setRotationImageView(RotationImageView view){
		rotationView = view;
	}
	
	public void initViews(){
		leftButton  = (ImageView)findViewById(R.id.rotate_left);
		mirrorButton = (ImageView)findViewById(R.id.rotate_bottom);
		seekBar = (MicroSeekBar)findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
			@Override
			public void onStartTracking(MicroSeekBar seekBar) {
			}
			
			@Override
			public void onStopTracking(MicroSeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(MicroSeekBar seekBar, float progress, boolean fromUser) {
				editActivity.updateRotateState(true);
				// Slider progress is passed straight through as the fine rotation value.
				rotationView.setMicroRotation(progress);
			}
		});
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				editActivity.updateRotateState(true);
				if(id == R.id.rotate_left){
					rotationView.rotate(-90);
				}else if(id == R.id.rotate_bottom){
					// Mirroring reflects the slider around its maximum: with a max of 100,
					// progress 30 becomes 70.
					rotationView.mirror(true);
					// The mirror turns the fine angle the other way; the slider follows it.
					seekBar.setProgress(seekBar.getMax() - seekBar.getProgress());
				}
			}
		};
		leftButton.setOnClickListener(listener);
		mirrorButton.setOnClickListener(listener);
		
		setIcons();
		
	}
	
	/**
	 * Clears both the slider and the image rotation; needs initViews and the rotation view to be
	 * set.
	 */
	public void reset(){
		seekBar.reset();
		rotationView.reset();
	}
	
	private void setIcons(){
		setBackgroundResource(R.drawable.image_edit_sencond_bg);
		leftButton.setImageResource(R.drawable.tool_icon_rotate);
		mirrorButton.setImageResource(R.drawable.tool_icon_rotate_mirror);
	}
}
