// Stand-in for the Sketch image library (me.xiaopan.sketch): the source image's type and size.
package me.xiaopan.sketch.drawable;

public class ImageAttrs {
}
