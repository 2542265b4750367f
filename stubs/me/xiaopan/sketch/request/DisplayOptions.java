// Stand-in for the Sketch image library (me.xiaopan.sketch): options of a SketchImageView.
package me.xiaopan.sketch.request;

public class DisplayOptions {
    private boolean decodeGifImage;

    /** When true, a GIF is shown as an animated SketchGifDrawable, otherwise as its first frame. */
    public DisplayOptions setDecodeGifImage(boolean decodeGifImage) {
        this.decodeGifImage = decodeGifImage;
        return this;
    }

    public boolean isDecodeGifImage() {
        return decodeGifImage;
    }
}
