/*
 * Lays out the general edit toolbar of thirteen tool buttons, binding each by id and giving it an
 * icon once inflation finishes. Click handling is routed rather than owned: setOnClickListener
 * passes one shared listener to every tool button, so the caller tells tools apart by view id.
 * That routing only works after onFinishInflate, since the buttons are null until then.
 */
package com.melbera.camera.ui.image.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melbera.camera.R;

public class OtherBarView extends LinearLayout {

	/**
	 * Set only once every button is bound; setOnClickListener checks it to avoid touching null
	 * fields.
	 */
	private boolean initialized = false;
	private CustomTabButton rotateButton;
	private CustomTabButton cropButton;
	private CustomTabButton emojiButton;
	private CustomTabButton beautyButton;
	private CustomTabButton doodleButton;
	private CustomTabButton tiltShiftButton;
	private CustomTabButton textButton;
	private CustomTabButton watermarkButton;
	private CustomTabButton mirrorButton;
	
	private CustomTabButton filterButton;
	private CustomTabButton adjustButton;
	private CustomTabButton eraserButton;
	private CustomTabButton mixerButton;
	
	private LinearLayout mainLayout;

	public OtherBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherBarView(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		cropButton = (CustomTabButton) findViewById(R.id.crop);
		rotateButton = (CustomTabButton) findViewById(R.id.rotate);
		emojiButton = (CustomTabButton) findViewById(R.id.addemoji);
		beautyButton = (CustomTabButton) findViewById(R.id.beauty);
		doodleButton = (CustomTabButton) findViewById(R.id.doodle);
		tiltShiftButton = (CustomTabButton) findViewById(R.id.tilt_shift);
		textButton = (CustomTabButton) findViewById(R.id.addtext);
		watermarkButton = (CustomTabButton) findViewById(R.id.watermark);
		mirrorButton = (CustomTabButton) findViewById(R.id.mirror);
		
		filterButton = (CustomTabButton) findViewById(R.id.filter);
		adjustButton = (CustomTabButton) findViewById(R.id.adjust);
		eraserButton = (CustomTabButton) findViewById(R.id.op_eraser);
		mixerButton = (CustomTabButton) findViewById(R.id.op_mixer);
		
		initialized = true;
		// Icons are set here, so the bar is fully dressed as soon as it is inflated, with no
		// separate init call.
		initIcons();
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		if (initialized) {
			cropButton.setOnClickListener(listener);
			rotateButton.setOnClickListener(listener);
			emojiButton.setOnClickListener(listener);
			doodleButton.setOnClickListener(listener);
			tiltShiftButton.setOnClickListener(listener);
			textButton.setOnClickListener(listener);
			watermarkButton.setOnClickListener(listener);
			
			beautyButton.setOnClickListener(listener);
			mirrorButton.setOnClickListener(listener);
			filterButton.setOnClickListener(listener);
			adjustButton.setOnClickListener(listener);
			eraserButton.setOnClickListener(listener);
			mixerButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * Assigns each button its tool drawable; it touches every field without checks, so it is only
	 * valid after onFinishInflate has bound them.
	 */
	public void initIcons() {
		getResources().getColor(R.color.image_edit_sencond_text_color);
		cropButton.setIcon(R.drawable.tool_icon_crop, -1);
		rotateButton.setIcon(R.drawable.tool_icon_rotate, -1);
		emojiButton.setIcon(R.drawable.tool_icon_sticker, -1);
		beautyButton.setIcon(R.drawable.tool_icon_beauty, -1);
		doodleButton.setIcon(R.drawable.tool_icon_doodle, -1);
		tiltShiftButton.setIcon(R.drawable.tool_icon_blur, -1);
		textButton.setIcon(R.drawable.tool_icon_text, -1);
		watermarkButton.setIcon(R.drawable.tool_icon_watermark, -1);
		mirrorButton.setIcon(R.drawable.tool_icon_mirror, -1);
		
		filterButton.setIcon(R.drawable.edit_icon_filter, -1);
		adjustButton.setIcon(R.drawable.edit_icon_adjust, -1);
		eraserButton.setIcon(R.drawable.edit_icon_eraser, -1);
		mixerButton.setIcon(R.drawable.edit_icon_mixer, -1);
	}

	public void clearState() {}
	
}
