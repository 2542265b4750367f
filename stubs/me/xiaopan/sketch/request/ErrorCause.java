// Stand-in for the Sketch image library (me.xiaopan.sketch): why a display request failed.
package me.xiaopan.sketch.request;

public enum ErrorCause {
    URI_INVALID,
    READ_FAIL,
    DECODE_FAIL
}
