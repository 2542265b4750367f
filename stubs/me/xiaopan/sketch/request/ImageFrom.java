// Stand-in for the Sketch image library (me.xiaopan.sketch): where a displayed image came from.
package me.xiaopan.sketch.request;

public enum ImageFrom {
    NETWORK,
    LOCAL
}
