// Stand-in for the Sketch image library (me.xiaopan.sketch): an ImageView that loads an image from a URI in the background.
package me.xiaopan.sketch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.xiaopan.sketch.request.CancelCause;
import me.xiaopan.sketch.request.DisplayListener;
import me.xiaopan.sketch.request.DisplayOptions;
import me.xiaopan.sketch.request.DisplayRequest;

public class SketchImageView extends ImageView {
    private final DisplayOptions options = new DisplayOptions();
    private DisplayListener displayListener;
    private DisplayRequest displayRequest;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Options read by the next displayImage call. */
    public DisplayOptions getOptions() {
        return options;
    }

    /** The listener is read when each event happens, so it may be set after displayImage. */
    public void setDisplayListener(DisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public DisplayListener getDisplayListener() {
        return displayListener;
    }

    public DisplayRequest getDisplayRequest() {
        return displayRequest;
    }

    /**
     * Shows the image at uri: http(s) URL, file path, file://, content:// or android.resource://.
     * A request still running for this view is cancelled first.
     */
    public DisplayRequest displayImage(String uri) {
        if (displayRequest != null && !displayRequest.isFinished()) {
            displayRequest.cancel(CancelCause.BE_REPLACED);
        }
        setImageDrawable(null);
        displayRequest = new DisplayRequest(this, uri, options.isDecodeGifImage());
        if (displayListener != null) {
            displayListener.onStarted();
        }
        displayRequest.start();
        return displayRequest;
    }
}
