// Stand-in for the Sketch image library (me.xiaopan.sketch): callbacks of one display request, on the main thread.
package me.xiaopan.sketch.request;

import android.graphics.drawable.Drawable;

import me.xiaopan.sketch.drawable.ImageAttrs;

public interface DisplayListener {
    void onStarted();

    void onCompleted(Drawable drawable, ImageFrom imageFrom, ImageAttrs imageAttrs);

    void onError(ErrorCause cause);

    void onCanceled(CancelCause cause);
}
