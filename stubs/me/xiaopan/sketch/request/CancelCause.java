// Stand-in for the Sketch image library (me.xiaopan.sketch): why a display request was cancelled.
package me.xiaopan.sketch.request;

public enum CancelCause {
    BE_CANCELLED,
    BE_REPLACED
}
