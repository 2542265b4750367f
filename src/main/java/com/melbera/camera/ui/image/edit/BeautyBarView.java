/*
 * Drives the bottom tool bar of the beauty editor. A scrolling row of tabs opens one tool at a
 * time, and each tool's controls are inflated lazily from a ViewStub. The preview canvases (the
 * GPU image view and the brush and warp views) are handed in by the host activity through setters.
 * A tab tap runs inflateXPanel, showButtonPanel and applyEffect in that order; confirm or cancel
 * then runs resetEffect for the tool followed by resetEffect(-1), which returns to the tab row.
 * The shared image lives in srcBitmap, falling back to the activity's photo, and committed tools
 * write their output back through setSrcBitmap so later tools start from it. One-key retouch and
 * smoothing render on a background task, with a Handler and four flags sequencing spinner, task
 * and display, while selectedId routes undo, compare and guide requests to the open tool.
 */
package com.melbera.camera.ui.image.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.AppContextHolder;
import com.ox.gpuimage.AdjustGPUImageView;
import com.ox.gpuimage.EnLargerFilter;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageToneCurveFilter;
import com.ox.gpuimage.GPUImageWhiteBalanceAndToneCurveFilter;
import com.ox.gpuimage.GPUImageWhiteBalanceFilter;
import com.ox.gpuimage.TwinEnLargerFilter;
import com.ox.graffiti.IndicativeHorizontalScrollView;
import com.melbera.camera.R;
import com.melbera.camera.image.beauty.BeautyProcessor;
import com.melbera.camera.ui.makeup.item.MakeupItem;
import com.melbera.camera.image.util.ImageUtils;
import com.melbera.camera.preference.AppPreferences;
import com.melbera.camera.analytics.EventTracker;
import com.melbera.camera.ui.beauty.BeautyActivity;
import com.melbera.camera.ui.beauty.BigEyesView;
import com.melbera.camera.ui.beauty.BreastView;
import com.melbera.camera.ui.beauty.CustomSeekButton;
import com.melbera.camera.ui.beauty.OperationListener;
import com.melbera.camera.ui.beauty.RepairView;
import com.melbera.camera.ui.beauty.TailImageView;
import com.melbera.camera.ui.guide.GuideHelper;
import com.melbera.camera.ui.image.ImageEditActivity;
import com.melbera.camera.ui.image.brush.BrushView;
import com.melbera.camera.ui.image.brush.MopiBrushView;
import com.melbera.camera.ui.image.brush.WhitenBrushView;
import com.melbera.camera.ui.image.hair.ColorSelectListener;
import com.melbera.camera.ui.image.hair.Color_view;
import com.melbera.camera.ui.image.hair.ColorTemplet;
import com.melbera.camera.ui.image.hair.CustomSizeSeekBar;
import com.melbera.camera.ui.image.hair.HairColorAdapter;
import com.melbera.camera.ui.image.hair.HairColors;
import com.melbera.camera.ui.image.hair.SeekBarChangeListener;
import com.melbera.camera.ui.image.lip.LipColor;
import com.melbera.camera.ui.image.lip.LipColors;
import com.melbera.camera.ui.image.lip.LipView;
import com.melbera.camera.ui.settings.GuideManualActivity;
import com.melbera.camera.util.AsyncTask;
import com.melbera.camera.util.TextUtil;
import com.melbera.camera.widget.CustomNumSeekBar;
import com.melbera.camera.widget.HorizontalListView;
import com.melbera.camera.widget.LoadingView;
import com.melbera.camera.widget.CustomNumSeekBarListener;

/**
 * Must be created with an ImageEditActivity as its context and used on the main thread. The host
 * must inject the preview views through the setters and store a source with setSrcBitmap before
 * any tab responds, and must call bindListeners after inflation.
 */
public class BeautyBarView extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Width used only to turn horizontal scroll offsets into page numbers for the exposure events:
	 * 62 passed through DisplayUtils.dpToPx once, when the class loads. It is separate from the
	 * per-tab width that onFinishInflate computes from the screen width.
	 */
	private static final int buttonWidth = com.ox.component.utils.DisplayUtils.dpToPx(62F);

	/**
	 * Holds an unfiltered copy of the source, shown in place of gpuImageView while the preview is
	 * pressed in one-key or complexion mode; applyEffect loads it before any filter is applied.
	 */
	private ImageView coverImageView;
	private View whitenPanel;
	private CustomSizeSeekBar whitenSeekBar;
	private ImageView whitenPaintButton;
	private ImageView whitenEraseButton;
	private View mopiPanel;
	private CustomSizeSeekBar mopiSeekBar;
	private ImageView mopiPaintButton;
	private ImageView mopiEraseButton;
	private View complexionPanel;
	private TextView complexionTitle;
	private TextView complexionSubTitle;
	private View hairPanel;
	private CustomSizeSeekBar hairSeekBar;
	private ImageView hairPaintButton; // 画笔按钮
	private ImageView hairEraseButton; // 橡皮按钮；
	private HorizontalListView hairColorList;
	private HairColorAdapter hairAdapter;
	private View lipPanel;
	private CustomSizeSeekBar lipSeekBar;
	private ImageView lipPaintButton; // 画笔按钮
	private ImageView lipEraseButton; // 橡皮按钮；
	private HorizontalListView lipColorList;
	private HairColorAdapter lipAdapter;

	private View eyesPanel;
	private View whitenTeethPanel;
	private CustomSizeSeekBar whitenTeethSeekBar;
	private ImageView whitenTeethPaintButton;
	private ImageView whitenTeethEraseButton;
	private GuideHelper guideHelper;
	/**
	 * Last page index seen by the scroll listener; an event is tracked only when the newly
	 * computed index differs, so scrolling within one page sends nothing.
	 */
	private int currentPage;
	/**
	 * Set in onFinishInflate to screenWidth / buttonWidth + 1 and added to user-scroll pages to
	 * form the tracked index.
	 */
	private int pageOffset;
	/**
	 * Upper bound for user-scroll pages, 12 minus pageOffset; pages past it are not tracked.
	 */
	private int maxPageIndex;

	private TextView bigEyesTitle;
	private TextView bigEyesSubTitle;
	private CustomNumSeekBar eyesSeekBar;
	private View tailPanel;
	private CustomNumSeekBar tailSeekBar;
	private LoadingView loadingView;
	private Handler handler;
	/**
	 * Handler message codes. msgLoadingShown shows the spinner, msgFadeInTip starts the one-key
	 * background pass, msgFadeOutTip starts the smoothing pass, and msgApplyOneKey finishes a run
	 * once both the spinner and the bitmap are ready.
	 */
	private static final int msgLoadingShown = 1001;
	private static final int msgApplyOneKey = 1002;
	private static final int msgFadeInTip = 1003;
	private static final int msgFadeOutTip = 1004;
	/**
	 * True once a one-key result is on screen. The strength selector refuses touches while it is
	 * false, so a second run cannot start while one is still in flight.
	 */
	private boolean onekeyReady = false;
	/**
	 * Two halves of a handshake: bitmapReady is set when the background result arrives and
	 * loadingDone when the spinner message runs. Whichever becomes true second schedules
	 * msgApplyOneKey.
	 */
	private boolean bitmapReady = false;
	private boolean loadingDone = false;
	/**
	 * Keeps msgApplyOneKey to one scheduling per run even though both sides of the handshake check
	 * the flags. It is cleared by resetEffect and by every strength change.
	 */
	private boolean deferredMessageSent = false;
	/**
	 * Only the first one-key result of this view's lifetime plays playLoadingAnimation. It is set
	 * to false once and never back to true, so later results are shown directly.
	 */
	private boolean firstRun = true;
	/**
	 * Most recent background pass, kept so resetEffect can cancel it. Starting a new pass
	 * overwrites the reference without cancelling the previous task.
	 */
	private AsyncTask bitmapTask;
	private View animView;
	/**
	 * Kept so resetEffect can stop the first-run animation if the tool is left while it plays.
	 */
	private AnimatorSet animatorSet;

	private IndicativeHorizontalScrollView buttonScrollView;

	public BeautyBarView(Context context) {
		this(context, null);
	}
	
	public BeautyBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Casts the context to ImageEditActivity, so creating this view with any other context throws
	 * ClassCastException. Field initializers run before this body, so the filters wrapped below
	 * already exist when the holders are built.
	 */
	public BeautyBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		editActivity = (ImageEditActivity) context;

		// 初始化滤镜封装器
		onekeyFilterHolder = new BeautyActivity.FilterAdjuster(whiteBalanceToneFilter);
		complexionFilterHolder = new BeautyActivity.FilterAdjuster(whiteBalanceFilter);
		toneCurveFilterHolder = new BeautyActivity.FilterAdjuster(toneCurveFilter);
		twinEnLargerFilterHolder = new BeautyActivity.FilterAdjuster(twinEnLargerFilter);
		enLargerFilterHolder = new BeautyActivity.FilterAdjuster(enLargerFilter);

		// Created without a Looper argument, so it binds to the thread that builds the view; all
		// message handling therefore runs on the same thread as the view calls it makes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == msgApplyOneKey) {
					if (loadingView != null) {
						loadingView.hide();
					}

					// First run: the animation's end and cancel callbacks post msgApplyOneKey
					// again. Because firstRun is already false by then, that second message takes
					// the else branch and shows the result. Smoothing never enters this branch, so
					// it does not use up firstRun.
					if (firstRun && (selectedId != R.id.mopi_beauty_button)) {
						firstRun = false;
						playLoadingAnimation();
					} else {
						// load the cached image and apply filter
						if (oneKeyBitmap != null && !oneKeyBitmap.isRecycled()) {
							gpuImageView.getGPUImage().deleteImage();
							gpuImageView.setImage(oneKeyBitmap);
						}
						// Enabling confirm here ends the wait that applyEffect began by disabling
						// it for one-key. Smoothing never disabled confirm, so it is left alone.
						if (selectedId != R.id.mopi_beauty_button) {
							onekeyReady = true;
							editActivity.setConfirmEnabled(true);
						}
					}

				} else if (msg.what == msgLoadingShown) {
					// Spinner side of the handshake: if the bitmap has already arrived, the apply
					// is scheduled 700 ms later, so the spinner stays up briefly even when the
					// result was fast.
					loadingView.show();
					loadingDone = true;
					if (!deferredMessageSent && bitmapReady) {
						deferredMessageSent = true;
						handler.sendEmptyMessageDelayed(msgApplyOneKey, 700);
					}

				} else if (msg.what == msgFadeInTip) {
					// Both codes start processBitmapAsync on the current source. true stores the
					// result for one-key, false hands it to the smoothing brush.
					processBitmapAsync(true);

				} else if (msg.what == msgFadeOutTip) {
					processBitmapAsync(false);

				}
			}
		};
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		buttonScrollView = (IndicativeHorizontalScrollView) findViewById(R.id.button_scrollView);

		// 获取操作栏的 View 对象
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		onekeyTab = (CustomTabButton) findViewById(R.id.onekey_beauty_button);
		mopiTab = (CustomTabButton) findViewById(R.id.mopi_beauty_button);
		whitenTab = (CustomTabButton) findViewById(R.id.whitening_beauty_button);
		complexionTab = (CustomTabButton) findViewById(R.id.complexion_beauty_button);
		hairTab = (CustomTabButton) findViewById(R.id.hair_beauty_button);
		eyesTab = (CustomTabButton) findViewById(R.id.eyes_beauty_button);
		tailTab = (CustomTabButton) findViewById(R.id.tail_beauty_button);
		lipTab = (CustomTabButton) findViewById(R.id.lip_beauty_button);
		repairTab = (CustomTabButton) findViewById(R.id.repair_button);
		whitenTeethTab = (CustomTabButton) findViewById(R.id.whiten_teeth_button);
		boobjobTab = (CustomTabButton) findViewById(R.id.boobjob_beauty_button);
		buttocksTab = (CustomTabButton) findViewById(R.id.buttocks_beauty_button);
		boobjobRedDot = findViewById(R.id.boobjob_reddot);
		buttocksRedDot = findViewById(R.id.buttocks_reddot);
		// The red dots on the two body tabs are hidden once their first-use guide has been shown;
		// onClick also hides them when the tab is tapped.
		if (AppPreferences.isBoobjobGuideShown()) {
			boobjobRedDot.setVisibility(View.GONE);
		}
		if (AppPreferences.isButtocksGuideShown()) {
			buttocksRedDot.setVisibility(View.GONE);
		}
		operationPanel = (FrameLayout) findViewById(R.id.operation_pannel);
		undoButton = findViewById(R.id.color_hair_undo);
		tailResetButton = findViewById(R.id.tail_reset);
		colorSwitchButton = findViewById(R.id.color_hair_switch);

		// undoButton, tailResetButton and colorSwitchButton are shared by all tools, and
		// selectedId decides at event time which tool they act on.
		undoButton.setOnClickListener(this);
		tailResetButton.setOnClickListener(this);
		colorSwitchButton.setOnClickListener(this);
		colorSwitchButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press-and-hold compare: ACTION_DOWN makes the open tool show the original, and
				// UP or CANCEL restores the result. One-key and complexion have no branch here and
				// use onPreviewTouch instead.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (selectedId == R.id.hair_beauty_button) {
						hairColorView.hideOverlay();
					} else if (selectedId == R.id.eyes_beauty_button) {
						bigEyesView.showOriginal();
					} else if (selectedId == R.id.lip_beauty_button) {
						lipView.hidePreview();
					} else if (selectedId == R.id.whiten_teeth_button) {
						whitenTeethBrushView.suspendDrawing();
					} else if (selectedId == R.id.tail_beauty_button) {
						tailImageView.showOriginal();
					} else if (selectedId == R.id.mopi_beauty_button) {
						mopiBrushView.suspendDrawing();
					} else if (selectedId == R.id.whitening_beauty_button) {
						whitenBrushView.suspendDrawing();
					} else if (selectedId == R.id.repair_button) {
						repairView.showOriginal();
					} else if (selectedId == R.id.boobjob_beauty_button) {
						breastView.showOriginal();
					} else if (selectedId == R.id.buttocks_beauty_button) {
						buttocksView.showOriginal();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					if (selectedId == R.id.hair_beauty_button) {
						hairColorView.showOverlay();
					} else if (selectedId == R.id.eyes_beauty_button) {
						bigEyesView.showResult();
					} else if (selectedId == R.id.lip_beauty_button) {
						lipView.showPreview();
					} else if (selectedId == R.id.whiten_teeth_button) {
						whitenTeethBrushView.resumeDrawing();
					} else if (selectedId == R.id.tail_beauty_button) {
						tailImageView.showResult();
					} else if (selectedId == R.id.mopi_beauty_button) {
						mopiBrushView.resumeDrawing();
					} else if (selectedId == R.id.whitening_beauty_button) {
						whitenBrushView.resumeDrawing();
					} else if (selectedId == R.id.repair_button) {
						repairView.showResult();
					} else if (selectedId == R.id.boobjob_beauty_button) {
						breastView.showResult();
					} else if (selectedId == R.id.buttocks_beauty_button) {
						buttocksView.showResult();
					}

				}
				// Returning false leaves the event to the button's own touch handling, so its
				// pressed state and click still happen.
				return false;
			}
		});

		// 通过分辨率调整button大小
		int screenWidth = ImageUtils.screenWidth;
		// Example: a 1080 px wide screen gives 1080 / 5.58 = 193.5, truncated to 193 px per tab,
		// so a little over five tabs are visible at once.
		int itemWidth = (int) (screenWidth / 5.58f);
		// Every child of buttonLayout gets the same width. The cast to LinearLayout.LayoutParams
		// holds because they are children of a LinearLayout.
		int buttonCount = buttonLayout.getChildCount();
		for (int i = 0; i < buttonCount; i++) {
			View child = buttonLayout.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
			params.width = itemWidth;
			child.setLayoutParams(params);
		}

		// 滑动时统计丰胸、丰臀按钮的曝光
		final IndicativeHorizontalScrollView indicativeScrollView = (IndicativeHorizontalScrollView) findViewById(
				R.id.button_scrollView);
		indicativeScrollView.setOnScrollXListener(new IndicativeHorizontalScrollView.OnScrollXListener() {
			@Override
			public void onScrollX(int scrollX, boolean isScrollFromUser) {
				// User scroll: the page is scrollX / buttonWidth + 1, capped at maxPageIndex, and
				// the tracked index adds pageOffset - 1. With buttonWidth 186 on a 1080 screen,
				// pageOffset is 6, so scrollX 372 gives page 3 and index 8, which fires the
				// buttocks event.
				if (isScrollFromUser) {
					int currentIndex = (scrollX / buttonWidth) + 1;
					if (currentPage != currentIndex && currentIndex <= maxPageIndex) {
						// 跳到下一页
						currentPage = currentIndex;
						int index = currentIndex + pageOffset - 1;
						if (index == 7) {
							EventTracker.track("beauty_boobJob_show");
						} else if (index == 8) {
							EventTracker.track("beauty_buttocks_show");
						}
					}
				} else {
					// Programmatic scroll: the page is scrollX / buttonWidth with neither the +1
					// nor pageOffset, and that page itself is compared with 7 and 8.
					int currentIndex = scrollX / buttonWidth;
					if (currentPage != currentIndex) {
						// 页面切换
						currentPage = currentIndex;
						if (currentPage == 7) {
							EventTracker.track("beauty_boobJob_show");
						} else if (currentPage == 8) {
							EventTracker.track("beauty_buttocks_show");
						}
					}
				}
			}
		});
		 // Example: screen 1080 with buttonWidth 186 gives pageOffset 1080 / 186 + 1 = 6 and
		 // maxPageIndex 12 - 6 = 6. Both values are ready before the scroll listener can run.
		 pageOffset = ImageUtils.screenWidth / buttonWidth + 1;
		 maxPageIndex = 12 - pageOffset;
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until setSrcBitmap has stored a source. The check reads the field, not
		// getSrcBitmap, so the activity's fallback photo alone does not enable the tabs, and the
		// tool branches of applyEffect rely on srcBitmap being non-null.
		if (srcBitmap == null)
			return;

		int id = v.getId();
		// Each tool tab follows the same order: inflate its panel (only the first time), switch
		// the visible controls with showButtonPanel, then load the source with applyEffect, which
		// uses the seek bars and adapters that only exist after inflation.
		if (id == R.id.onekey_beauty_button) {
			inflateOnekeyPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.mopi_beauty_button) {
			// First-use tip: the preference is written before the tip is shown, so the tip appears
			// once even if the tool is then cancelled. The number passed is the same one openGuide
			// uses for this tool.
			if (!AppPreferences.isSmoothGuideShown()) {
				AppPreferences.setSmoothGuideShown(true);
				showGuideTip(6);
			}

			inflateMopiPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.repair_button) {
			if (!AppPreferences.isHealingGuideShown())
			{
				AppPreferences.setHealingGuideShown(true);
				showGuideTip(2);
			}

			inflateRepairPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.whitening_beauty_button) {
			if (!AppPreferences.isGlowGuideShown()) {
				AppPreferences.setGlowGuideShown(true);
				showGuideTip(7);
			}
			inflateWhitenPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.complexion_beauty_button) {
			inflateComplexionPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.hair_beauty_button) {
			if (!AppPreferences.isHairColorGuideShown()) {
				AppPreferences.setHairColorGuideShown(true);
				showGuideTip(11);
			}
			inflateHairPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.lip_beauty_button) {
			if (!AppPreferences.isLipstickGuideShown()) {
				AppPreferences.setLipstickGuideShown(true);
				showGuideTip(12);
			}
			inflateLipPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.eyes_beauty_button) {
			if (!AppPreferences.isEyeTuneGuideShown()) {
				AppPreferences.setEyeTuneGuideShown(true);
				showGuideTip(8);
			}
			inflateEyesPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.tail_beauty_button) {
			if (!AppPreferences.isTallerGuideShown()) {
				AppPreferences.setTallerGuideShown(true);
				showGuideTip(5);
			}
			inflateTailPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.whiten_teeth_button) {
			if (!AppPreferences.isWhitenTeethGuideShown()) {
				AppPreferences.setWhitenTeethGuideShown(true);
				showGuideTip(10);
			}
			inflateWhitenTeethPanel();
			showButtonPanel(id);
			applyEffect(id);

		} else if (id == R.id.switch_paint) {
			hairPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			hairEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			hairColorView.clearStrokes();

		} else if (id == R.id.switch_earse) {
			hairPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
			hairEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
			hairColorView.clearStrokesResetMode();

		} else if (id == R.id.lip_switch_paint) {
			lipPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			lipView.clearStroke();

		} else if (id == R.id.lip_switch_earse) {
			lipPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
			lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
			lipView.enableStroke();

		} else if (id == R.id.whiten_teeth_switch_paint) {

			whitenTeethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			whitenTeethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			whitenTeethBrushView.useDrawMode();

		} else if (id == R.id.whiten_teeth_switch_earse) {
			whitenTeethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
			whitenTeethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
			whitenTeethBrushView.useEraseMode();
		} else if (id == R.id.mopi_switch_paint) {

			// Smoothing and glow also keep the selected state of the two buttons, which their
			// paint-button touch listeners read before reporting a press to the brush.
			mopiPaintButton.setSelected(true);
			mopiEraseButton.setSelected(false);
			mopiPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			mopiEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			mopiBrushView.useDrawMode();
		} else if (id == R.id.mopi_switch_earse) {
			mopiPaintButton.setSelected(false);
			mopiEraseButton.setSelected(true);
			mopiPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
			mopiEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
			mopiBrushView.useEraseMode();
		} else if (id == R.id.whiten_switch_paint) {

			whitenPaintButton.setSelected(true);
			whitenEraseButton.setSelected(false);
			whitenPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			whitenEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			whitenBrushView.useDrawMode();
		} else if (id == R.id.whiten_switch_earse) {

			whitenPaintButton.setSelected(false);
			whitenEraseButton.setSelected(true);
			whitenPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint);
			whitenEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser_light);
			whitenBrushView.useEraseMode();
		} else if (id == R.id.color_hair_undo) {

			if (selectedId == R.id.hair_beauty_button) {
				hairColorView.onUndo();
			} else if (selectedId == R.id.eyes_beauty_button) {
				bigEyesView.undo();
			} else if (selectedId == R.id.lip_beauty_button) {
				lipView.onUndo();
			} else if (selectedId == R.id.whiten_teeth_button) {
				whitenTeethBrushView.onUndo();
			} else if (selectedId == R.id.mopi_beauty_button) {
				mopiBrushView.onUndo();
			} else if (selectedId == R.id.whitening_beauty_button) {
				whitenBrushView.onUndo();
			} else if (selectedId == R.id.repair_button) {
				repairView.undo();
			}

		} else if (id == R.id.tail_reset) {
			// Tail reset clears the stretch and hides reset and compare until the tail slider
			// reports a change again.
			tailImageView.reset();
			tailResetButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);
		} else if (id == R.id.boobjob_beauty_button) {
			if (!AppPreferences.isBoobjobGuideShown()) {
				AppPreferences.setBoobjobGuideShown(true);
				showGuideTip(3);
			}
			boobjobRedDot.setVisibility(View.GONE);
			inflateBoobjobPanel();
			showButtonPanel(id);
			applyEffect(id);
			EventTracker.track("beauty_boobJob_click");

		} else if (id == R.id.buttocks_beauty_button) {
			if (!AppPreferences.isButtocksGuideShown()) {
				AppPreferences.setButtocksGuideShown(true);
				showGuideTip(4);
			}
			buttocksRedDot.setVisibility(View.GONE);
			inflateButtocksPanel();
			showButtonPanel(id);
			applyEffect(id);
			EventTracker.track("beauty_buttocks_click");

		}
	}

	/**
	 * Makes one tool's controls visible. All children of operationPanel are hidden first. Each
	 * tool branch hides the tab row and shows its own canvas, while the fallback branch (any other
	 * id, including -1) hides every tool canvas and brings back the GPU preview and tab row. Tool
	 * canvases are hidden only in that fallback, so confirm and cancel pass through
	 * resetEffect(-1) before the tab row returns.
	 */
	private void showButtonPanel(int panelId) {
		selectedId = panelId;
		// 隐藏所有操作栏
		int childCount = operationPanel.getChildCount();
		for (int i = 0; i < childCount; i++) {
			operationPanel.getChildAt(i).setVisibility(View.GONE);
		}

		// One-key and complexion render through gpuImageView; every other tool draws on its own
		// view with the GPU preview hidden.
		if (selectedId == R.id.onekey_beauty_button) {
			gpuImageView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			onekeyPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.whitening_beauty_button) {
			gpuImageView.setVisibility(View.GONE);
			buttonScrollView.setVisibility(View.GONE);
			whitenPanel.setVisibility(View.VISIBLE);
			whitenBrushView.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.complexion_beauty_button) {
			gpuImageView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			complexionPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.mopi_beauty_button) {
			gpuImageView.setVisibility(View.GONE);
			mopiBrushView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			mopiPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.hair_beauty_button) {
			gpuImageView.setVisibility(View.GONE);
			hairColorView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			hairPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.lip_beauty_button) {
			gpuImageView.setVisibility(View.GONE);
			lipView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			lipPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.eyes_beauty_button) {
			gpuImageView.setVisibility(View.GONE);
			bigEyesView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			eyesPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.tail_beauty_button) {
			gpuImageView.setVisibility(View.GONE);
			tailImageView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			tailPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.repair_button) {
			gpuImageView.setVisibility(View.GONE);
			repairView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			repairPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.whiten_teeth_button) {
			gpuImageView.setVisibility(View.GONE);
			whitenTeethBrushView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			whitenTeethPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.boobjob_beauty_button) {
			gpuImageView.setVisibility(View.GONE);
			breastView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			boobjobPanel.setVisibility(View.VISIBLE);

		} else if (selectedId == R.id.buttocks_beauty_button) {
			gpuImageView.setVisibility(View.GONE);
			buttocksView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.GONE);
			buttocksPanel.setVisibility(View.VISIBLE);

		} else {
			hairColorView.setVisibility(View.GONE);
			lipView.setVisibility(View.GONE);
			bigEyesView.setVisibility(View.GONE);
			tailImageView.setVisibility(View.GONE);
			repairView.setVisibility(View.GONE);
			whitenTeethBrushView.setVisibility(View.GONE);
			whitenBrushView.setVisibility(View.GONE);
			mopiBrushView.setVisibility(View.GONE);
			breastView.setVisibility(View.GONE);
			buttocksView.setVisibility(View.GONE);
			gpuImageView.setVisibility(View.VISIBLE);
			buttonScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the current source into the chosen tool and sets the title, the confirm state and the
	 * undo and compare buttons. Brush and warp tools read the srcBitmap field directly and rely on
	 * onClick's null guard; any other id reloads the GPU preview with the unfiltered source.
	 */
	private void applyEffect(int panelId) {
		// Starts an asynchronous run. Confirm is disabled, the spinner message is queued for 200
		// ms and the task start for 400 ms, and the handler re-enables confirm once the result is
		// shown. coverImageView receives the unfiltered source for press-to-compare.
		if (panelId == R.id.onekey_beauty_button) {
			onekeyReady = false;
			bitmapReady = false;
			coverImageView.setImageBitmap(getSrcBitmap());
			setSrcBitmap(getSrcBitmap());
			gpuImageView.setFilter(whiteBalanceToneFilter);
			handler.sendEmptyMessageDelayed(msgLoadingShown, 200);
			handler.sendEmptyMessageDelayed(msgFadeInTip, 400);
			editActivity.setConfirmEnabled(false);
			editActivity.setEditTitle(R.string.image_edit_beauty_onekey_beauty, -1);

		} else if (panelId == R.id.whitening_beauty_button) {
			// Undo and compare start visible only if the brush view still holds strokes from an
			// earlier session that has not been reset.
			if (whitenBrushView.hasUndo()) {
				undoButton.setVisibility(View.VISIBLE);
				colorSwitchButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				colorSwitchButton.setVisibility(View.GONE);
			}
			whitenBrushView.setSourceBitmap(srcBitmap);

			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_brighten, R.drawable.tool_icon_help);

		} else if (panelId == R.id.complexion_beauty_button) {
			// The filter is set and the slider's current level applied before requestRender, so
			// the first frame already shows the adjustment; setSrcBitmap reloads the source first.
			coverImageView.setImageBitmap(getSrcBitmap());
			complexionSeekBar.refresh();
			setSrcBitmap(getSrcBitmap());
			gpuImageView.setFilter(whiteBalanceFilter);
			// 设置肤色参数
			setComplexionLevel(complexionSeekBar.getProgress());
			gpuImageView.requestRender();
			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_complexion, -1);

		} else if (panelId == R.id.mopi_beauty_button) {
			// Smoothing reuses the one-key machinery: the task is queued at 10 ms with the fixed
			// strength 70, the spinner at 50 ms, and the result becomes mopiBrushView's effect
			// bitmap. Unlike one-key, confirm stays enabled while the pass runs.
			onekeyReady = false;
			bitmapReady = false;
			handler.sendEmptyMessageDelayed(msgLoadingShown, 50);
			handler.sendEmptyMessageDelayed(msgFadeOutTip, 10);
			if (mopiBrushView.hasUndo()) {
				undoButton.setVisibility(View.VISIBLE);
				colorSwitchButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				colorSwitchButton.setVisibility(View.GONE);
			}
			mopiBrushView.setSourceBitmap(srcBitmap);

			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_mopi, R.drawable.tool_icon_help);

		} else if (panelId == R.id.hair_beauty_button) {
			// 设置笔刷状态

			if (hairColorView.hasUndoHistory()) {
				undoButton.setVisibility(View.VISIBLE);
				colorSwitchButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				colorSwitchButton.setVisibility(View.GONE);
			}

			// 初始化毛刷View
			MakeupItem item = hairAdapter.getItemAt(0);
			if (item instanceof ColorTemplet) {
				int color = ((ColorTemplet) item).getColor();
				hairColorView.initBitmap(srcBitmap, color);
			}

			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_hair, R.drawable.tool_icon_help);
			// The tip layout is added, centred, to the activity root whenever
			// shouldShowHairColorTip returns true; the lipstick branch uses the same check and
			// layout.
			if (AppPreferences.shouldShowHairColorTip()) {
				RelativeLayout container = editActivity.getRootLayout();
				View tipLayout = editActivity.getLayoutInflater().inflate(R.layout.image_edit_beauty_hair_color_tip,
						null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				container.addView(tipLayout, params);
			}

		} else if (panelId == R.id.lip_beauty_button) {
			// 设置笔刷状态
			if (lipView.hasStrokes()) {
				undoButton.setVisibility(View.VISIBLE);
				colorSwitchButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				colorSwitchButton.setVisibility(View.GONE);
			}

			// 初始化毛刷View
			MakeupItem item = lipAdapter.getItemAt(0);
			if (item instanceof LipColor) {
				LipColor lipColor = (LipColor) item;
				lipView.setOverlay(srcBitmap, lipColor.getColor(), lipColor.getColorMode(), 3);
			}

			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_lip, R.drawable.tool_icon_help);
			if (AppPreferences.shouldShowHairColorTip()) {
				RelativeLayout container = editActivity.getRootLayout();
				View tipLayout = editActivity.getLayoutInflater().inflate(R.layout.image_edit_beauty_hair_color_tip,
						null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				container.addView(tipLayout, params);
			}

		} else if (panelId == R.id.eyes_beauty_button) {
			// undo
			if (bigEyesView.hasUndo()) {
				undoButton.setVisibility(View.VISIBLE);
				colorSwitchButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				colorSwitchButton.setVisibility(View.GONE);
			}

			// refresh redraws the slider that the panel has just shown. The eye view is given the
			// source twice, as its original and as its working bitmap.
			eyesSeekBar.refresh();
			bigEyesView.setOriginalBitmap(srcBitmap);
			bigEyesView.setBitmap(srcBitmap, true);

			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_big_eyes, R.drawable.tool_icon_help);

		} else if (panelId == R.id.tail_beauty_button) {
			// Tail shows its own reset button instead of undo; reset and compare appear only if
			// tailImageView already holds a change.
			if (tailImageView.isChanged()) {
				tailResetButton.setVisibility(View.VISIBLE);
				colorSwitchButton.setVisibility(View.VISIBLE);
			} else {
				tailResetButton.setVisibility(View.GONE);
				colorSwitchButton.setVisibility(View.GONE);
			}

			tailSeekBar.refresh();
			tailImageView.setBitmap(srcBitmap, true);

			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_tail, R.drawable.tool_icon_help);

		} else if (panelId == R.id.whiten_teeth_button) {
			if (whitenTeethBrushView.hasUndo()) {
				undoButton.setVisibility(View.VISIBLE);
				colorSwitchButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				colorSwitchButton.setVisibility(View.GONE);
			}
			whitenTeethBrushView.setSourceBitmap(srcBitmap);

			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_whiten_teeth, R.drawable.tool_icon_help);

		} else if (panelId == R.id.repair_button) {

			if (repairView.hasUndo()) {
				undoButton.setVisibility(View.VISIBLE);
				colorSwitchButton.setVisibility(View.VISIBLE);
			} else {
				undoButton.setVisibility(View.GONE);
				colorSwitchButton.setVisibility(View.GONE);
			}
			repairView.setOriginalBitmap(srcBitmap);
			repairView.setBitmap(srcBitmap, true);

			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_repair, R.drawable.tool_icon_help);

		} else if (panelId == R.id.boobjob_beauty_button) {
			// The body tools always show compare. The buttocks view receives the slider's current
			// value at once, while the breast view only gets a value when its slider is released.
			colorSwitchButton.setVisibility(View.VISIBLE);
			breastView.setOriginalBitmap(srcBitmap);
			breastView.setBitmap(srcBitmap, true);
			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_boobjob, R.drawable.tool_icon_help);

		} else if (panelId == R.id.buttocks_beauty_button) {
			colorSwitchButton.setVisibility(View.VISIBLE);
			buttocksView.setOriginalBitmap(srcBitmap);
			buttocksView.setBitmap(srcBitmap, true);
			buttocksView.setProgress(buttocksSeekBar.getProgress());
			editActivity.setConfirmEnabled(true);
			editActivity.setEditTitle(R.string.image_edit_beauty_buttocks, R.drawable.tool_icon_help);

		} else {
			// Idle state: the GPU preview is reloaded with the current source, calling deleteImage
			// first as setSrcBitmap does.
			gpuImageView.getGPUImage().deleteImage();
			gpuImageView.setImage(getSrcBitmap());
		}

	}

	/**
	 * Clears one tool's live state without changing the content of srcBitmap; for any other id it
	 * returns to the tab row. Callers run it twice, first with the tool id and then with -1, so
	 * the tool is cleared before its canvas is hidden.
	 */
	private void resetEffect(int panelId) {
		if (panelId == R.id.onekey_beauty_button) {
			// Tear-down order: cancel the task, drop the queued spinner, start and apply messages,
			// hide the spinner and stop the animation. Then the filter is removed and every run
			// flag is cleared, so the next run starts with both sides of the handshake unset.
			if (bitmapTask != null && !bitmapTask.isCancelled()) {
				bitmapTask.cancel(true);
			}
			handler.removeMessages(msgLoadingShown);
			handler.removeMessages(msgFadeInTip);
			handler.removeMessages(msgApplyOneKey);
			if (loadingView != null) {
				loadingView.hide();
			}
			if (animatorSet != null && animatorSet.isRunning()) {
				animatorSet.cancel();
			}
			// Putting emptyFilter in place before reloading the source leaves the preview
			// unfiltered; confirm captures the filtered frame before it calls this.
			gpuImageView.setFilter(emptyFilter);
			setSrcBitmap(getSrcBitmap());
			oneKeyBitmap = null;
			onekeyReady = false;
			bitmapReady = false;
			loadingDone = false;
			deferredMessageSent = false;
		} else if (panelId == R.id.whitening_beauty_button) {
			// The size slider returns to 50, the value the panel was inflated with, and the paint
			// button is selected again.
			whitenSeekBar.setProgress(50);
			whitenBrushView.reset();
			whitenPaintButton.setSelected(true);
			whitenEraseButton.setSelected(false);
			whitenPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			whitenEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			undoButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);
		} else if (panelId == R.id.complexion_beauty_button) {
			gpuImageView.setFilter(emptyFilter);
			setSrcBitmap(getSrcBitmap());

		} else if (panelId == R.id.mopi_beauty_button) {
			// Same tear-down as one-key, but it removes msgFadeOutTip, the smoothing trigger, and
			// leaves gpuImageView's filter alone because smoothing never changed it.
			if (bitmapTask != null && !bitmapTask.isCancelled()) {
				bitmapTask.cancel(true);
			}
			handler.removeMessages(msgLoadingShown);
			handler.removeMessages(msgFadeOutTip);
			handler.removeMessages(msgApplyOneKey);
			if (loadingView != null) {
				loadingView.hide();
			}
			oneKeyBitmap = null;
			onekeyReady = false;
			bitmapReady = false;
			loadingDone = false;
			deferredMessageSent = false;
			mopiSeekBar.setProgress(50);
			mopiBrushView.reset();
			mopiPaintButton.setSelected(true);
			mopiEraseButton.setSelected(false);
			mopiPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			mopiEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			undoButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else if (panelId == R.id.hair_beauty_button) {
			hairSeekBar.setProgress(50);
			// Selection returns to the first colour, the one applyEffect uses to initialise the
			// brush.
			hairAdapter.setSelectedPosition(0);

			hairColorView.resetState();
			hairPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			hairEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			undoButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else if (panelId == R.id.lip_beauty_button) {
			lipSeekBar.setProgress(50);
			lipAdapter.setSelectedPosition(0);

			lipView.reset();
			lipPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			undoButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else if (panelId == R.id.eyes_beauty_button) {
			bigEyesView.reset();
			undoButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else if (panelId == R.id.tail_beauty_button) {
			tailImageView.reset();
			tailResetButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else if (panelId == R.id.whiten_teeth_button) {
			whitenTeethSeekBar.setProgress(50);
			whitenTeethBrushView.reset();
			whitenTeethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			whitenTeethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			undoButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else if (panelId == R.id.repair_button) {
			repairView.reset();
			undoButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else if (panelId == R.id.boobjob_beauty_button) {
			// The body tools reuse tailResetButton and colorSwitchButton. The breast slider goes
			// back to 0 and the buttocks slider to 50, the values they were inflated with.
			breastView.reset();
			breastSeekBar.setProgress(0);
			tailResetButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else if (panelId == R.id.buttocks_beauty_button) {
			buttocksView.reset();
			buttocksSeekBar.setProgress(50);
			tailResetButton.setVisibility(View.GONE);
			colorSwitchButton.setVisibility(View.GONE);

		} else {
			// Any other id: selectedId is cleared and the idle branches of showButtonPanel and
			// applyEffect run.
			selectedId = -1;
			showButtonPanel(-1);
			applyEffect(-1);

		}
	}

	/**
	 * Clears edited and returns to the tab row; the applied flags read by reportApplied keep their
	 * values.
	 */
	public void resetAll() {
		edited = false;
		resetEffect(-1);
	}

	/**
	 * Commits the open tool: its output replaces the source through setSrcBitmap, edited and the
	 * tool's applied flag are set, and the tool is reset and closed. Returns false after a commit
	 * so the caller stays in the bar, and true when no tool is open, in which case the save state
	 * is left untouched.
	 */
	public boolean confirm() {
		boolean goBack = true;

		if (selectedId == R.id.onekey_beauty_button) {
			// The filtered frame is read from gpuImageView before resetEffect puts in the empty
			// filter; reading it afterwards would capture the unfiltered image. The strength
			// selector then goes back to its middle option.
			prepareEdit();
			setSrcBitmap(gpuImageView.getCurrentBitmap());
			edited = true;
			onekeyApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.onekey_beauty_button);
			onekeyRangeButton.select(1, false);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.whitening_beauty_button) {

			prepareEdit();
			setSrcBitmap(whitenBrushView.exportBitmap(true));
			edited = true;
			glowApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.whitening_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.complexion_beauty_button) {
			prepareEdit();
			setSrcBitmap(gpuImageView.getCurrentBitmap());

			edited = true;
			blushApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.complexion_beauty_button);
			complexionSeekBar.setProgress(50);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.mopi_beauty_button) {
			prepareEdit();
			// Smoothing exports only when the brush holds strokes; otherwise the source is kept as
			// it is, but edited and smoothApplied are still set.
			if (mopiBrushView.hasUndo()) {
				Bitmap newBitmap = mopiBrushView.exportBitmap(true);
				setSrcBitmap(newBitmap);
			}
			edited = true;
			smoothApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.mopi_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.hair_beauty_button) {
			prepareEdit();
			setSrcBitmap(hairColorView.getResultBitmap(true));

			edited = true;
			hairApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.hair_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.lip_beauty_button) {
			prepareEdit();
			setSrcBitmap(lipView.exportResult(true));

			edited = true;
			lipApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.lip_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.eyes_beauty_button) {
			prepareEdit();
			setSrcBitmap(bigEyesView.getCurBitmap());

			edited = true;
			eyeTuneApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.eyes_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			// After the tool reset, sliders go back to their inflate values: eyes 20, tail 50,
			// repair 50, breast 0 and buttocks 50, both here and in cancel.
			eyesSeekBar.setProgress(20);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.tail_beauty_button) {
			prepareEdit();
			setSrcBitmap(tailImageView.getCurBitmap());

			edited = true;
			tallerApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.tail_beauty_button);
			tailSeekBar.setProgress(50);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.whiten_teeth_button) {
			prepareEdit();
			setSrcBitmap(whitenTeethBrushView.exportBitmap(true));

			edited = true;
			whitenTeethApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.whiten_teeth_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.repair_button) {
			prepareEdit();
			setSrcBitmap(repairView.getCurBitmap());

			edited = true;
			repairApplied = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.repair_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			repairSeekBar.setProgress(50);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.boobjob_beauty_button) {
			prepareEdit();
			setSrcBitmap(breastView.getCurBitmap());
			boobjobApplied = true;
			edited = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.boobjob_beauty_button);
			breastSeekBar.setProgress(0);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.buttocks_beauty_button) {
			prepareEdit();
			setSrcBitmap(buttocksView.getCurBitmap());
			buttocksApplied = true;
			edited = true;
			editActivity.setConfirmEnabled(true);
			resetEffect(R.id.buttocks_beauty_button);
			buttocksSeekBar.setProgress(50);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else {
			return goBack;
		}
		// Save follows edited, which every commit above has just set to true.
		editActivity.setSaveEnabled(edited);
		return goBack;
	}

	private void prepareEdit() {
	}

	/**
	 * Discards the open tool's live state and returns to the tab row without touching the source.
	 * Confirm and save are first set from edited, so earlier commits stay savable. Returns false
	 * when a tool was open and true otherwise.
	 */
	public boolean cancel() {
		boolean goBack = true;
		editActivity.setConfirmEnabled(edited);
		editActivity.setSaveEnabled(edited);
		if (selectedId == R.id.onekey_beauty_button) {
			resetEffect(R.id.onekey_beauty_button);
			onekeyRangeButton.select(1, false);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.whitening_beauty_button) {
			resetEffect(R.id.whitening_beauty_button);
			whitenSeekBar.setProgress(50);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.complexion_beauty_button) {
			resetEffect(R.id.complexion_beauty_button);
			complexionSeekBar.setProgress(50);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.mopi_beauty_button) {
			resetEffect(R.id.mopi_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.hair_beauty_button) {
			resetEffect(R.id.hair_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.lip_beauty_button) {
			resetEffect(R.id.lip_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.eyes_beauty_button) {
			resetEffect(R.id.eyes_beauty_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			eyesSeekBar.setProgress(20);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.tail_beauty_button) {
			resetEffect(R.id.tail_beauty_button);
			tailSeekBar.setProgress(50);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.whiten_teeth_button) {
			resetEffect(R.id.whiten_teeth_button);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.repair_button) {
			resetEffect(R.id.repair_button);
			repairSeekBar.setProgress(50);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.boobjob_beauty_button) {
			resetEffect(R.id.boobjob_beauty_button);
			breastSeekBar.setProgress(0);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else if (selectedId == R.id.buttocks_beauty_button) {
			resetEffect(R.id.buttocks_beauty_button);
			buttocksSeekBar.setProgress(50);
			editActivity.setEditTitle(R.string.image_edit_beauty, -1);
			resetEffect(-1);
			goBack = false;

		} else {
			// No tool is open and the activity has nothing unsaved: the bar's source is dropped, so
			// getSrcBitmap falls back to the activity's photo, and resetAll does the resetting.
			if (!editActivity.hasUnsavedChanges()) {
				srcBitmap = null;
				resetAll();
			}
		}
		return goBack;
	}

	/**
	 * Must run after inflation because it uses the tab fields; every tab click goes to onClick.
	 * setDefaultColor styles only panels that already exist, and applyTheme styles the tab row.
	 */
	public void bindListeners() {
		onekeyTab.setOnClickListener(this);
		mopiTab.setOnClickListener(this);
		whitenTab.setOnClickListener(this);
		complexionTab.setOnClickListener(this);
		hairTab.setOnClickListener(this);
		eyesTab.setOnClickListener(this);
		tailTab.setOnClickListener(this);
		lipTab.setOnClickListener(this);
		whitenTeethTab.setOnClickListener(this);
		repairTab.setOnClickListener(this);
		boobjobTab.setOnClickListener(this);
		buttocksTab.setOnClickListener(this);

		// 设置默认颜色
		setDefaultColor(getResources().getColor(R.color.windowBackgroundColor),
				getResources().getColor(R.color.accent_color));
		applyTheme();
	}

	/**
	 * Each inflate method runs its body only once: a ViewStub can be inflated a single time, so
	 * the panel field doubles as the guard against a second lookup.
	 */
	private void inflateOnekeyPanel() {
		if (onekeyPanel == null) {
			onekeyPanel = ((ViewStub) findViewById(R.id.onekey_beauty_stub)).inflate();
			onekeyRangeButton = (CustomSeekButton) onekeyPanel.findViewById(R.id.seekbt);
			Resources res = getResources();
			CustomSeekButton.Options params = new CustomSeekButton.Options().
					addItem(res.getString(R.string.image_edit_beauty_onekey_beauty_range_1)).
					addItem(res.getString(R.string.image_edit_beauty_onekey_beauty_range_2)).
					addItem(res.getString(R.string.image_edit_beauty_onekey_beauty_range_3));
			onekeyRangeButton.setOptions(params);
			// The middle option (index 1) is the default; getOneKeyBeautyProgress maps indexes 0,
			// 1 and 2 to 20, 50 and 75.
			onekeyRangeButton.select(1, false);
			onekeyRangeButton.setSelectedListener(new CustomSeekButton.OnSelectedListener() {
				@Override
				public boolean onSelected(boolean touch, int which) {
					// A touch is refused while a run is in progress. Otherwise the run flags are
					// cleared and the same delayed spinner and task messages as applyEffect are
					// queued, so the new strength is processed from the current source. Non-touch
					// selections such as select(1, false) are accepted without starting a run.
					if (touch) {
						if (!onekeyReady) return false;
						oneKeyBitmap = null;
						onekeyReady = false;
						bitmapReady = false;
						loadingDone = false;
						deferredMessageSent = false;
						handler.sendEmptyMessageDelayed(msgLoadingShown, 200);
						handler.sendEmptyMessageDelayed(msgFadeInTip, 400);
						editActivity.setConfirmEnabled(false);
					}
					return true;
				}
			});
			applyTheme();
		}
	}

	private void inflateMopiPanel() {
		if (mopiPanel == null) {
			mopiPanel = ((ViewStub) findViewById(R.id.mopi_beauty_stub)).inflate();
			mopiSeekBar = (CustomSizeSeekBar) mopiPanel.findViewById(R.id.mopi_stroken_seekbar);
			mopiPaintButton = (ImageView) mopiPanel.findViewById(R.id.mopi_switch_paint);
			mopiEraseButton = (ImageView) mopiPanel.findViewById(R.id.mopi_switch_earse);
			// The brush view's reported value drives the undo and compare visibility, zero hiding
			// them, but only while smoothing is the open tool.
			mopiBrushView.setStrokeChangeListener(new ColorSelectListener() {
				@Override
				public void onSelected(int progress) {
					if (selectedId == R.id.mopi_beauty_button) {
						if (progress == 0) {
							undoButton.setVisibility(View.GONE);
							colorSwitchButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							colorSwitchButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// While the paint button is selected, any action other than UP or CANCEL reports it
			// pressed to the brush. Returning false keeps the button's click working.
			mopiPaintButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if (selectedId == R.id.mopi_beauty_button) {
						boolean pressed = true;
						int action = e.getAction();
						switch (action) {
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:pressed = false;break;
						}
						if (mopiPaintButton.isSelected()) mopiBrushView.setPaintPressed(pressed);
					}
					return false;
				}
			});
			// The progress is set before the brush view becomes the listener, so the brush is not
			// told about the initial 50 through this slider.
			mopiSeekBar.setProgress(50);
			mopiSeekBar.setOnSeekBarChangeListener(mopiBrushView);
			mopiPaintButton.setSelected(true);
			mopiEraseButton.setSelected(false);
			mopiPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			mopiEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			mopiPaintButton.setOnClickListener(this);
			mopiEraseButton.setOnClickListener(this);
			applyTheme();
		}
	}

	private void inflateWhitenPanel() {
		if (whitenPanel == null) {
			whitenPanel = ((ViewStub) findViewById(R.id.brighten_beauty_stub)).inflate();
			whitenSeekBar = (CustomSizeSeekBar) whitenPanel.findViewById(R.id.whiten_stroken_seekbar);
			whitenPaintButton = (ImageView) whitenPanel.findViewById(R.id.whiten_switch_paint);
			whitenEraseButton = (ImageView) whitenPanel.findViewById(R.id.whiten_switch_earse);
			whitenBrushView.setStrokeChangeListener(new ColorSelectListener() {
				@Override
				public void onSelected(int progress) {
					if (selectedId == R.id.whitening_beauty_button) {
						if (progress == 0) {
							undoButton.setVisibility(View.GONE);
							colorSwitchButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							colorSwitchButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			whitenPaintButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if (selectedId == R.id.whitening_beauty_button) {
						boolean pressed = true;
						int act = e.getAction();
						switch (act) {
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP: pressed = false;break;
						}
						if (whitenPaintButton.isSelected()) whitenBrushView.setPaintPressed(pressed);
					}
					return false;
				}
			});
			whitenSeekBar.setProgress(50);
			whitenSeekBar.setOnSeekBarChangeListener(whitenBrushView);
			whitenPaintButton.setSelected(true);
			whitenEraseButton.setSelected(false);
			whitenPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			whitenEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);
			whitenPaintButton.setOnClickListener(this);
			whitenEraseButton.setOnClickListener(this);
			applyTheme();
		}
	}

	private void inflateComplexionPanel() {
		if (complexionPanel == null) {
			complexionPanel = ((ViewStub) findViewById(R.id.complexion_beauty_stub)).inflate();
			complexionTitle = (TextView) complexionPanel.findViewById(R.id.text1);
			complexionSubTitle = (TextView) complexionPanel.findViewById(R.id.text2);
			TextUtil.applyTypeface(complexionTitle, complexionSubTitle);
			complexionSeekBar = (CustomNumSeekBar) complexionPanel.findViewById(R.id.seekbar);
			complexionSeekBar.setShowText(false);
			// Only progress changes matter: each one retunes the white balance holder and requests
			// a new GPU frame.
			CustomNumSeekBarListener listener = new CustomNumSeekBarListener() {
				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekBar) {}
				@Override
				public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromUser) {
					// 设置肤色参数
					setComplexionLevel(progress);
					gpuImageView.requestRender();
				}
			};
			complexionSeekBar.setOnSeekBarChangeListener(listener);
			applyTheme();
		}
	}

	private void inflateHairPanel() {
		if (hairPanel == null) {
			hairPanel = ((ViewStub) findViewById(R.id.hair_beauty_stub)).inflate();
			hairSeekBar = (CustomSizeSeekBar) hairPanel.findViewById(R.id.hair_stroken_seekbar);
			hairPaintButton = (ImageView) hairPanel.findViewById(R.id.switch_paint);
			hairEraseButton = (ImageView) hairPanel.findViewById(R.id.switch_earse);
			hairColorList = (HorizontalListView) hairPanel.findViewById(R.id.hair_color_list);

			hairColorView.setStrokeChangeListener(new ColorSelectListener() {
				@Override
				public void onSelected(int progress) {
				if (selectedId == R.id.hair_beauty_button) {
					if (progress == 0) {
						undoButton.setVisibility(View.GONE);
						colorSwitchButton.setVisibility(View.GONE);
					} else {
						undoButton.setVisibility(View.VISIBLE);
						colorSwitchButton.setVisibility(View.VISIBLE);
					}
					}
				}
			});

			// Hair and lipstick share HairColorAdapter with different item lists. A click selects
			// the cell and, if the item is a ColorTemplet, changes the brush colour; items of
			// other types only change the selection.
			hairAdapter = new HairColorAdapter(getContext(), HairColors.getPresetColors());
			hairColorList.setAdapter(hairAdapter);
			hairColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					hairAdapter.selectPosition(position, view);

					MakeupItem item = hairAdapter.getItemAt(position);
					if (item instanceof ColorTemplet) {
						ColorTemplet color = (ColorTemplet) item;

						int colorInt = color.getColor();
						hairColorView.setBrushColor(colorInt);

					}
				}
			});
			hairSeekBar.setProgress(50);
			hairSeekBar.setOnSeekBarChangeListener(hairColorView);

			hairPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			hairEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);

			hairPaintButton.setOnClickListener(this);
			hairEraseButton.setOnClickListener(this);
			applyTheme();
		}
	}

	private void inflateLipPanel() {
		if (lipPanel == null) {
			lipPanel = ((ViewStub) findViewById(R.id.lip_beauty_stub)).inflate();
			lipSeekBar = (CustomSizeSeekBar) lipPanel.findViewById(R.id.lip_stroken_seekbar);
			lipPaintButton = (ImageView) lipPanel.findViewById(R.id.lip_switch_paint);
			lipEraseButton = (ImageView) lipPanel.findViewById(R.id.lip_switch_earse);
			lipColorList = (HorizontalListView) lipPanel.findViewById(R.id.lip_color_list);

			lipView.setStrokeChangeListener(new ColorSelectListener() {
				@Override
				public void onSelected(int progress) {
					if (selectedId == R.id.lip_beauty_button) {
						if (progress == 0) {
							undoButton.setVisibility(View.GONE);
							colorSwitchButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							colorSwitchButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});

			// Lip items must be LipColor to change the overlay, and both the colour and its colour
			// mode are passed on.
			lipAdapter = new HairColorAdapter(getContext(), LipColors.createLipColors());
			lipColorList.setAdapter(lipAdapter);
			lipColorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					lipAdapter.selectPosition(position, view);

					MakeupItem item = lipAdapter.getItemAt(position);
					if (item instanceof LipColor) {
						LipColor color = (LipColor) item;
						int colorInt = color.getColor();
						lipView.setOverlayColorInt(colorInt, color.getColorMode());

					}
				}
			});
			lipSeekBar.setProgress(50);
			lipSeekBar.setOnSeekBarChangeListener(lipView);

			lipPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			lipEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);

			lipPaintButton.setOnClickListener(this);
			lipEraseButton.setOnClickListener(this);
			applyTheme();
		}
	}

	private void inflateWhitenTeethPanel() {
		if (whitenTeethPanel == null) {
			whitenTeethPanel = ((ViewStub) findViewById(R.id.whiten_teeth_beauty_stub)).inflate();
			whitenTeethSeekBar = (CustomSizeSeekBar) whitenTeethPanel.findViewById(R.id.whiten_teeth_stroken_seekbar);
			whitenTeethPaintButton = (ImageView) whitenTeethPanel.findViewById(R.id.whiten_teeth_switch_paint);
			whitenTeethEraseButton = (ImageView) whitenTeethPanel.findViewById(R.id.whiten_teeth_switch_earse);

			whitenTeethBrushView.setStrokeChangeListener(new ColorSelectListener() {
				@Override
				public void onSelected(int progress) {
					
					if (selectedId == R.id.whiten_teeth_button) {
						if (progress == 0) {
							undoButton.setVisibility(View.GONE);
							colorSwitchButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							colorSwitchButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			whitenTeethSeekBar.setProgress(50);
			whitenTeethSeekBar.setOnSeekBarChangeListener(whitenTeethBrushView);

			whitenTeethPaintButton.setImageResource(R.drawable.tool_icon_doodle_paint_light);
			whitenTeethEraseButton.setImageResource(R.drawable.tool_icon_doodle_rerser);

			whitenTeethPaintButton.setOnClickListener(this);
			whitenTeethEraseButton.setOnClickListener(this);
			applyTheme();
		}
	}

	private void inflateEyesPanel() {
		if (eyesPanel == null) {

			eyesPanel = ((ViewStub) findViewById(R.id.eyes_beauty_stub)).inflate();
			bigEyesTitle = (TextView) eyesPanel.findViewById(R.id.text1);
			bigEyesSubTitle = (TextView) eyesPanel.findViewById(R.id.text2);
			TextUtil.applyTypeface(bigEyesTitle, bigEyesSubTitle);
			eyesSeekBar = (CustomNumSeekBar) eyesPanel.findViewById(R.id.seekbar);

			bigEyesView.setOperationListener(new OperationListener() {
				@Override
				public void onOperation(int progress) {
					if (selectedId == R.id.eyes_beauty_button) {
						if (progress == 0) {
							undoButton.setVisibility(View.GONE);
							colorSwitchButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							colorSwitchButton.setVisibility(View.VISIBLE);
						}
					}
				}

			});
			// Touching the slider shows the eye view's centre circle and releasing it hides the
			// circle; every progress change is applied live.
			CustomNumSeekBarListener seekBarChangeListener = new CustomNumSeekBarListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
					// when touch the seek bar, set the circle visible
					bigEyesView.setDrawCenterCircle(true);
				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
					// when seek bar released, set the circle invisible
					bigEyesView.setDrawCenterCircle(false);

				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromTouch) {
					bigEyesView.setProgress(progress);

				}
			};
			eyesSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
			applyTheme();
			// 20 is also the value that confirm and cancel restore for this slider.
			eyesSeekBar.setProgress(20);

		}
	}

	private void inflateTailPanel() {
		if (tailPanel == null) {
			tailPanel = ((ViewStub) findViewById(R.id.tail_beauty_stub)).inflate();

			tailSeekBar = (CustomNumSeekBar) tailPanel.findViewById(R.id.seekbar);
			CustomNumSeekBarListener seekBarChangeListener = new CustomNumSeekBarListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekBar) {

				}
				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromTouch) {
					// User drags are clamped by tailImageView.limitProgress, and when it returns a
					// different value the slider is moved to it; for example, if the view limits
					// 90 to 70, the slider jumps to 70. Reset and compare appear once the view
					// reports a change.
					if (fromTouch) {
						int lim = tailImageView.limitProgress(progress);
						if (lim != progress) {
							tailSeekBar.setProgress(lim);
							if (tailImageView.isAtLimit()) {
							}
						}
						if (tailImageView.isChanged()) {
							colorSwitchButton.setVisibility(View.VISIBLE);
							tailResetButton.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			tailSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

			applyTheme();
			TextUtil.applyTypeface((TextView) tailPanel.findViewById(R.id.text_left),
					(TextView) tailPanel.findViewById(R.id.text_right));

			// The view can also push a progress value to the slider, keeping slider and view in
			// step from the view's side.
			tailImageView.setProgressListener(new TailImageView.OnProgressListener() {
				@Override
				public void onProgress(int progress) {
					tailSeekBar.setProgress(progress);
				}
			});
		}
	}

	private void inflateBoobjobPanel() {
		if (boobjobPanel == null) {
			boobjobPanel = ((ViewStub) findViewById(R.id.boobjob_beauty_stub)).inflate();
			breastSeekBar = (CustomNumSeekBar) boobjobPanel.findViewById(R.id.seekbar);
			breastSeekBar.setShowText(false);
			breastSeekBar.setProgress(0);
			CustomNumSeekBarListener seekBarChangeListener = new CustomNumSeekBarListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
				}

				// The value is applied only on release, so the warp runs once per drag;
				// onProgressChanged is left empty.
				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
					breastView.setProgress(seekBar.getProgress());
				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromTouch) {
				}
			};
			breastSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

			applyTheme();
		}
	}

	private void inflateButtocksPanel() {
		if (buttocksPanel == null) {
			buttocksPanel = ((ViewStub) findViewById(R.id.buttocks_beauty_stub)).inflate();
			buttocksSeekBar = (CustomNumSeekBar) buttocksPanel.findViewById(R.id.seekbar);
			buttocksSeekBar.setProgress(50);
			CustomNumSeekBarListener seekBarChangeListener = new CustomNumSeekBarListener() {
				@Override
				public void onStartTrackingTouch(CustomNumSeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(CustomNumSeekBar seekBar) {
					buttocksView.setProgress(seekBar.getProgress());
				}

				@Override
				public void onProgressChanged(CustomNumSeekBar seekBar, int progress, boolean fromTouch) {
				}
			};
			buttocksSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
			applyTheme();
		}
	}

	private void inflateRepairPanel() {
		if (repairPanel == null) {
			repairPanel = ((ViewStub) findViewById(R.id.repair_stub)).inflate();
			repairSeekBar = (CustomSizeSeekBar) repairPanel.findViewById(R.id.repair_seekbar);
			// Repair's reported value drives undo and compare like the brush tools, zero hiding
			// them, only while repair is open.
			repairView.setOperationListener(new RepairView.OnOperationListener() {
				@Override
				public void onOperation(int progress, int max) {
					if (selectedId == R.id.repair_button) {
						if (progress == 0) {
							undoButton.setVisibility(View.GONE);
							colorSwitchButton.setVisibility(View.GONE);
						} else {
							undoButton.setVisibility(View.VISIBLE);
							colorSwitchButton.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			// Slider changes reach repairView only while repair is open; start and stop toggle its
			// centre circle as the eye slider does.
			repairSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
				@Override
				public void onProgressChanged(CustomSizeSeekBar seekBar, int progress, boolean fromUser) {
					if (selectedId == R.id.repair_button) {
						repairView.setProgress(progress);
					}
				}

				@Override
				public void onStartTrackingTouch(CustomSizeSeekBar seekBar) {
					if (selectedId == R.id.repair_button) {
						repairView.setDrawCenterCircle(true);
					}
				}

				@Override
				public void onStopTrackingTouch(CustomSizeSeekBar seekBar) {
					if (selectedId == R.id.repair_button) {
						repairView.setDrawCenterCircle(false);
					}
				}
			});

			applyTheme();
			TextUtil.applyTypeface((TextView) repairPanel.findViewById(R.id.text_left),
					(TextView) repairPanel.findViewById(R.id.text_right));

			// The starting size is set last, after the listener and styling are in place.
			repairSeekBar.setProgress(50);
		}
	}

	public com.ox.gpuimage.AdjustGPUImageView getAdjustGPUImageView() {
		return gpuImageView;
	}
	

	public void setmAdjustGPUImageView(com.ox.gpuimage.AdjustGPUImageView AdjustGPUImageView) {
		this.gpuImageView = AdjustGPUImageView;
	}

	/**
	 * The tool canvases are handed in by the host and must be set before the first
	 * resetEffect(-1), since showButtonPanel's idle branch hides every one of them.
	 */
	public void setHairColorView(Color_view hairColorView) {
		this.hairColorView = hairColorView;
	}

	public void setLipColorView(LipView view) {
		this.lipView = view;
	}

	public void setBigEyesView(BigEyesView bigEyesView) {
		this.bigEyesView = bigEyesView;
	}

	public void setReapirView(RepairView repairView) {
		this.repairView = repairView;
	}

	public void setWhiteTeethView(BrushView whitenTeethBrushView) {
		this.whitenTeethBrushView = whitenTeethBrushView;
	}

	public void setMopiView(MopiBrushView mopiBrushView) {
		this.mopiBrushView = mopiBrushView;
	}

	public void setWhitenView(WhitenBrushView whitenView) {
		this.whitenBrushView = whitenView;
	}

	public void setTailView(TailImageView tailImageView) {
		this.tailImageView = tailImageView;
	}

	public void setImageViewCover(ImageView coverImageView) {
		this.coverImageView = coverImageView;
	}

	public void setBreastView(BreastView breastView) {
		this.breastView = breastView;
	}

	public void setButtocksView(BreastView buttocksView) {
		this.buttocksView = buttocksView;
	}

	/**
	 * loadingView is the spinner the handler shows and hides; animView is the target of
	 * playLoadingAnimation.
	 */
	public void setLoadingViews(LoadingView loadingView, View animView) {
		this.loadingView = loadingView;
		this.animView = animView;
	}


	/**
	 * Runs BeautyProcessor.process on a background thread and delivers the result on the main
	 * thread, where it joins the spinner and bitmap handshake.
	 */
	private void processBitmapAsync(boolean onekey) {
		bitmapTask = new AsyncTask() {
			protected Bitmap processBitmap(Object... params) {
				Bitmap bitmap = null;
				try {
					bitmap = (Bitmap) params[0];
					int progress = (Integer) params[1];
					if (bitmap != null && !bitmap.isRecycled()) {
						// The strength maps from 0–100 to 0–20 and is truncated: 20 gives 4, 50
						// gives 10, 75 gives 15, and smoothing's fixed 70 gives 14. A null or
						// recycled input yields null.
						bitmap = BeautyProcessor.process(bitmap, (int)(progress / 100f * 20));
					} else {
						bitmap = null;
					}
				} catch (OutOfMemoryError e) {
					bitmap = null;
					System.gc();
				}
				return bitmap;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Object... params) {
				return processBitmap(params);
			}
			
			@Override
			protected void onPostExecute(Object res) {
				applyResult((Bitmap) res);
			}
			
			protected void applyResult(Bitmap bitmap) {
			    super.onPostExecute(bitmap);
			    // Results are dropped while the bar is hidden; in that case neither bitmapReady
			    // nor the apply message is set.
			    if (getVisibility() == View.VISIBLE) {
			    	bitmapReady = true;
			    	if (onekey) {
			    		// applyOneKeyBitmap only retunes the filter; the bitmap itself is put into
			    		// gpuImageView later, when msgApplyOneKey runs.
			    		oneKeyBitmap = bitmap;
			    		applyOneKeyBitmap();
			    	} else {
				    	mopiBrushView.setEffectBitmap(bitmap);
			    	}

					// Bitmap side of the handshake: if the spinner message has already run, the
					// apply is scheduled 100 ms later.
					if (!deferredMessageSent && loadingDone) {
						deferredMessageSent = true;
						handler.sendEmptyMessageDelayed(msgApplyOneKey, 100);
					}
			    }
			}
		};
		// The parameters are the current source and a strength: the selector's value for one-key
		// and 70 for smoothing.
		bitmapTask.execute(getSrcBitmap(), onekey ? getOneKeyBeautyProgress() : 70);
	}

	/**
	 * Called by the host for touches on the preview. Only one-key and complexion react, swapping
	 * the GPU preview for coverImageView while the finger is down; the other tools use
	 * colorSwitchButton instead.
	 */
	public void onPreviewTouch(View v, MotionEvent e) {
		if (selectedId == R.id.onekey_beauty_button || selectedId == R.id.complexion_beauty_button) {
			// 按下显示原图，抬起显示效果
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				gpuImageView.setVisibility(View.GONE);
				coverImageView.setVisibility(View.VISIBLE);

			} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
				coverImageView.setVisibility(View.GONE);
				gpuImageView.setVisibility(View.VISIBLE);

			}
		} 
	}

	/**
	 * Returns null until something has been committed. Otherwise it renders gpuImageView's current
	 * frame after asking for a collection, and falls back to srcBitmap if that call throws an
	 * Exception.
	 */
	public Bitmap getCurrentBitmap() {
		Bitmap current = null;
		if (edited) {
			current = srcBitmap;
			try {
				System.gc();
				current = gpuImageView.getCurrentBitmap();
			} catch (Exception e) {
			}
		}
		return current;
	}

	public Bitmap getSrcBitmap() {
		return (srcBitmap != null) ? srcBitmap : editActivity.getSrcBitmap();
	}

	/**
	 * Null or recycled bitmaps are ignored. When a source already exists and the new one differs
	 * in width or height, the activity is told the new size; a 1000x800 source replaced by a
	 * 1000x1200 one reports {1000, 1200}. The GPU preview is then reloaded with the new bitmap.
	 */
	public void setSrcBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) return;

		if (srcBitmap != null) {
			int w, h, nw, nh;
			h = srcBitmap.getHeight();
			w = srcBitmap.getWidth();
			nh = bitmap.getHeight();
			nw = bitmap.getWidth();
			if (h != nh || w != nw) {
				editActivity.onBitmapSizeChanged(new int[] {
					bitmap.getWidth(),
					bitmap.getHeight()
				});
			}
		}

		srcBitmap = bitmap;
		if (srcBitmap != null) {
			gpuImageView.getGPUImage().deleteImage();
			gpuImageView.setImage(srcBitmap);
		}
	}

	/**
	 * Passes the style colour to the number sliders of panels that are already inflated; panels
	 * inflated later are not updated by this call.
	 */
	public void setDefaultColor(int defaultColor, int defaultColorStyle) {
		if (complexionPanel != null) {
			complexionSeekBar.setDefaultColorStyle(defaultColorStyle);
		}
		if (tailPanel != null) {
			tailSeekBar.setDefaultColorStyle(defaultColorStyle);
		}
		if (eyesPanel != null) {
			eyesSeekBar.setDefaultColorStyle(defaultColorStyle);
		}
	}

	/**
	 * Can run any number of times. It sets the shared background on the tab row and on every
	 * inflated panel, text colours and slider drawables on the number-slider panels, and icons on
	 * ten of the twelve tabs; repair and teeth icons are not set here.
	 */
	public void applyTheme() {

		int textColor = getResources().getColor(R.color.image_edit_sencond_text_color);
		buttonScrollView.setBackgroundResource(R.drawable.image_edit_sencond_bg);
		if (onekeyPanel != null) {
			onekeyPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
		}

		if (complexionPanel != null) {
			complexionPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
			complexionTitle.setTextColor(textColor);
			complexionSubTitle.setTextColor(textColor);
			complexionSeekBar.setNumBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_num_bg));
			complexionSeekBar.setProgressTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress));
			complexionSeekBar.setProgressBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress_bg));
			complexionSeekBar.setTextColor(getResources().getColor(R.color.white));
		}

		if (eyesPanel != null) {
			eyesPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
			bigEyesTitle.setTextColor(textColor);
			bigEyesSubTitle.setTextColor(textColor);

			eyesSeekBar.setNumBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_num_bg));
			eyesSeekBar.setProgressTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress));
			eyesSeekBar.setProgressBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress_bg));
			eyesSeekBar.setTextColor(getResources().getColor(R.color.white));
		}

		if (tailPanel != null) {
			tailPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
			tailSeekBar.setNumBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_num_bg));
			tailSeekBar.setProgressTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress));
			tailSeekBar.setProgressBgTumb(getResources().getDrawable(R.drawable.image_edit_seekbar_progress_bg));
			tailSeekBar.setTextColor(getResources().getColor(R.color.white));
		}

		if (boobjobPanel != null) {
			boobjobPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
		}

		if (buttocksPanel != null) {
			buttocksPanel.setBackgroundResource(R.drawable.image_edit_sencond_bg);
		}

		onekeyTab.setIcon(R.drawable.tool_icon_beauty_retouch, -1);
		hairTab.setIcon(R.drawable.tool_icon_beauty_long_hair, -1);
		mopiTab.setIcon(R.drawable.tool_icon_beauty_smooth, -1);
		whitenTab.setIcon(R.drawable.tool_icon_beauty_glow, -1);
		complexionTab.setIcon(R.drawable.tool_icon_beauty_blush, -1);
		eyesTab.setIcon(R.drawable.tool_icon_beauty_eyetune, -1);
		tailTab.setIcon(R.drawable.tool_icon_beauty_taller, -1);
		lipTab.setIcon(R.drawable.tool_icon_beauty_lipstick, -1);
		boobjobTab.setIcon(R.drawable.icon_beauty_breasts, -1);
		buttocksTab.setIcon(R.drawable.icon_beauty_buttocks, -1);

	}

	/**
	 * The complexion level goes straight to the holder that wraps whiteBalanceFilter; callers
	 * request the render.
	 */
	private void setComplexionLevel(int progress) {
		complexionFilterHolder.adjust(progress);
	}

	/**
	 * Passes the selector's strength to both the primary and the secondary adjustment of the
	 * holder wrapping the combined white balance and tone curve filter.
	 */
	private void applyOneKeyBitmap() {
		int progress = getOneKeyBeautyProgress();
		onekeyFilterHolder.adjust(progress);
		onekeyFilterHolder.adjustSecondary(progress);
	}

	/**
	 * Index 0, 1 and 2 give 20, 50 and 75; any other index keeps the default 50.
	 */
	private int getOneKeyBeautyProgress() {
		int progress = 50;
		if (onekeyRangeButton.getCurSelectIndex() == 0) {
			progress = 20;
		} else if (onekeyRangeButton.getCurSelectIndex() == 1) {
			progress = 50;
		} else if (onekeyRangeButton.getCurSelectIndex() == 2) {
			progress = 75;
		}
		return progress;
	}

	/**
	 * Timeline of 1848 ms: fade in over 0–858 ms, scale to 1.4x over 396–1848 ms, fade out over
	 * 1320–1848 ms. End or cancel hides animView and posts msgApplyOneKey, which then shows the
	 * result because firstRun is already false.
	 */
	private void playLoadingAnimation() {
		animView.setVisibility(View.VISIBLE);
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(animView, "alpha", 0, 1);
		fadeIn.setDuration(858);

		ObjectAnimator scaleInX = ObjectAnimator.ofFloat(animView, "scaleX", 1.0f, 1.4f);
		scaleInX.setStartDelay(396);
		scaleInX.setDuration(1452);

		ObjectAnimator scaleInY = ObjectAnimator.ofFloat(animView, "scaleY", 1.0f, 1.4f);
		scaleInY.setStartDelay(396);
		scaleInY.setDuration(1452);

		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(animView, "alpha", 1, 0);
		fadeOut.setStartDelay(1320);
		fadeOut.setDuration(528);

		animatorSet = new AnimatorSet();
		animatorSet.playTogether(fadeIn, scaleInX, scaleInY, fadeOut);
		animatorSet.start();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animView.setVisibility(View.GONE);
				handler.sendEmptyMessage(msgApplyOneKey);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				animView.setVisibility(View.GONE);
				handler.sendEmptyMessage(msgApplyOneKey);
			}
		});
	}

	public boolean isButtocksApplied() {
		return buttocksApplied;
	}

	public boolean isBoobjobApplied() {
		return boobjobApplied;
	}

	// 首次使用功能时的引导提示
	private void showGuideTip(int type) {
		// The GuideHelper is created on first use and reused for later tips.
		if (guideHelper == null) {
			guideHelper = new GuideHelper(editActivity);
		}
		guideHelper.show(type);
	}

	/**
	 * Opens the manual page for the open tool with the same type number its first-use tip used;
	 * one-key, complexion and the idle state open nothing.
	 */
	public void openGuide() {
		if (selectedId == R.id.whitening_beauty_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 7);

		} else if (selectedId == R.id.mopi_beauty_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 6);

		} else if (selectedId == R.id.hair_beauty_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 11);

		} else if (selectedId == R.id.lip_beauty_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 12);

		} else if (selectedId == R.id.eyes_beauty_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 8);

		} else if (selectedId == R.id.tail_beauty_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 5);

		} else if (selectedId == R.id.repair_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 2);

		} else if (selectedId == R.id.whiten_teeth_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 10);

		} else if (selectedId == R.id.boobjob_beauty_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 3);

		} else if (selectedId == R.id.buttocks_beauty_button) {
			GuideManualActivity.start(AppContextHolder.getAppContext(), 4);

		}
	}

	/**
	 * Puts the body sliders back to their defaults, 0 for breast and 50 for buttocks, only when
	 * that tool is open, which also means its panel exists.
	 */
	public void resetPanelProgress() {
		if (selectedId == R.id.boobjob_beauty_button) {
			breastSeekBar.setProgress(0);
		} else if (selectedId == R.id.buttocks_beauty_button) {
			buttocksSeekBar.setProgress(50);
		}
	}

	/**
	 * Reports every feature that has been committed. The flags are set only in confirm and nothing
	 * shown clears them, so each call reports all of them again.
	 */
	public void reportApplied() {
		if (onekeyApplied) {
			editActivity.reportFeatureUsed("retouch");
		}
		if (repairApplied) {
			editActivity.reportFeatureUsed("healing");
		}
		if (whitenTeethApplied) {
			editActivity.reportFeatureUsed("whiten");
		}
		if (smoothApplied) {
			editActivity.reportFeatureUsed("smooth");
		}
		if (glowApplied) {
			editActivity.reportFeatureUsed("glow");
		}
		if (hairApplied) {
			editActivity.reportFeatureUsed("hairColor");
		}
		if (lipApplied) {
			editActivity.reportFeatureUsed("lipstick");
		}
		if (boobjobApplied) {
			editActivity.reportFeatureUsed("boobjob");
		}
		if (buttocksApplied) {
			editActivity.reportFeatureUsed("buttocks");
		}
		if (blushApplied) {
			editActivity.reportFeatureUsed("blush");
		}
		if (eyeTuneApplied) {
			editActivity.reportFeatureUsed("eyeTune");
		}
		if (tallerApplied) {
			editActivity.reportFeatureUsed("taller");
		}
	}

	/**
	 * Opens a body tool as if its tab had been tapped, so onClick's source guard still applies;
	 * any other string is ignored. A null action throws NullPointerException from the string
	 * switch.
	 */
	public void handleAction(String action) {
		switch (action) {
		case "action_bobjob":
			onClick(boobjobTab);
			break;
		case "action_buttock":
			onClick(buttocksTab);
			break;
		default:
			break;
		}
	}

	/**
	 * Each flag is set by confirm when the matching tool's result is committed, and read by
	 * reportApplied and, for the two body tools, by their getters.
	 */
	private boolean onekeyApplied;
	private boolean repairApplied;
	private boolean whitenTeethApplied;
	private boolean smoothApplied;
	private boolean glowApplied;
	private boolean hairApplied;
	private boolean lipApplied;
	private boolean blushApplied;
	private boolean eyeTuneApplied;
	private boolean tallerApplied;
	private boolean boobjobApplied;
	private boolean buttocksApplied;
	/**
	 * True after any commit. It drives the confirm and save enablement in cancel and decides
	 * whether getCurrentBitmap returns null.
	 */
	private boolean edited;
	/**
	 * Id of the open tool's tab, or -1 while the tab row is showing; shared handlers branch on it.
	 */
	private int selectedId = -1;
	/**
	 * oneKeyBitmap holds the latest one-key result until msgApplyOneKey displays it; srcBitmap is
	 * the working source that committed tools replace.
	 */
	private Bitmap oneKeyBitmap, srcBitmap;
	private AdjustGPUImageView gpuImageView;
	private BrushView whitenTeethBrushView;
	private RepairView repairView;
	private LipView lipView;
	private Color_view hairColorView;
	private WhitenBrushView whitenBrushView;
	private MopiBrushView mopiBrushView;
	private BigEyesView bigEyesView;
	private TailImageView tailImageView;
	private BreastView breastView, buttocksView;
	/**
	 * Pass-through filter put on the GPU view to remove an effect.
	 */
	private GPUImageFilter emptyFilter = new GPUImageFilter();
	private ImageEditActivity editActivity;

	/**
	 * Wrappers built in the constructor around the filters below; the complexion and one-key
	 * holders are the ones adjusted by sliders and the strength selector.
	 */
	private BeautyActivity.FilterAdjuster complexionFilterHolder,
			onekeyFilterHolder, toneCurveFilterHolder, twinEnLargerFilterHolder,
			enLargerFilterHolder;
	private GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
	private GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
	private GPUImageWhiteBalanceAndToneCurveFilter whiteBalanceToneFilter = new GPUImageWhiteBalanceAndToneCurveFilter();
	private TwinEnLargerFilter twinEnLargerFilter = new TwinEnLargerFilter(0.8f, 0.1f, new PointF(0.3f, 0.5f), 0.8f,
			0.1f, new PointF(0.7f, 0.5f));
	private EnLargerFilter enLargerFilter = new EnLargerFilter(0.8f, 0.1f, new PointF(0.5f, 0.5f));


	private View onekeyPanel;

	private CustomNumSeekBar complexionSeekBar;

	private CustomTabButton onekeyTab, mopiTab, whitenTab, complexionTab, hairTab, eyesTab, tailTab, lipTab, whitenTeethTab,
			repairTab, boobjobTab, buttocksTab;

	private FrameLayout operationPanel;
	private CustomSeekButton onekeyRangeButton;

	private LinearLayout buttonLayout;
	/**
	 * Shared undo and compare buttons whose visibility each tool's listeners update while that
	 * tool is open.
	 */
	private View undoButton, colorSwitchButton;

	private View repairPanel;
	private CustomSizeSeekBar repairSeekBar;
	/**
	 * Reset button shared by tail and, on reset, hidden by the body tools too.
	 */
	private View tailResetButton;
	private CustomNumSeekBar buttocksSeekBar;
	private View buttocksPanel;

	private View boobjobPanel;
	private CustomNumSeekBar breastSeekBar;
	private View boobjobRedDot, buttocksRedDot;
}
