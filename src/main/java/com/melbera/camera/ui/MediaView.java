/*
 * Shows one media item at a time inside a frame. setMedia clears the children, builds a view that
 * fits the media type (a plain image, a large image, a looping video or text) and adds it with the
 * given layout or a full-size centred one. The added child is kept in currentView. releaseMedia,
 * pauseVideo and resumeVideo check its type, so they act only on the view setMedia added last.
 */
package com.melbera.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.imageloader.ImageLoader;
import com.melbera.camera.ui.image.TiledBitmapView;
import com.melbera.camera.util.MediaTypeUtil;
import com.melbera.camera.widget.TextureVideoView;

import me.xiaopan.sketch.SketchImageView;

public class MediaView extends FrameLayout {

    private Context context;

    private View currentView;

    public MediaView(Context context) {
        super(context);
        this.context = context;
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Frees the current child if it is a video view or a tiled bitmap view; any other type is left
     * alone. When replacing a video, call this before setMedia, because setMedia overwrites
     * currentView and the old view can no longer be reached from here.
     */
    public void releaseMedia(){
        if( currentView instanceof TextureVideoView) {
            ((TextureVideoView)currentView).release();
        }else if(currentView instanceof TiledBitmapView){
            ((TiledBitmapView)currentView).release();
        }
    }

    /**
     * Does nothing unless the current child is a video view; resumeVideo follows the same rule.
     */
    public void pauseVideo(){
        if(currentView instanceof TextureVideoView){
            ((TextureVideoView)currentView).pause();
        }
    }

    public void resumeVideo(){
        if(currentView instanceof TextureVideoView){
            ((TextureVideoView)currentView).resume();
        }
    }

    /**
     * A null layoutParams falls back to MATCH_PARENT on both axes with centred gravity. The
     * large-image test runs only after the type has passed the image check, so it never sees video
     * or text types.
     */
    public void setMedia(String url, int mediaType, LayoutParams layoutParams){
        removeAllViews();
        if(layoutParams == null){
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
        }

        View view = null;
        if (MediaTypeUtil.isImage(mediaType)) { //image
            if( MediaTypeUtil.isLargeImage(mediaType) ){
                view = createSketchImageView(url);
            } else {
                view = createImageView(mediaType, url);
            }
        }else if(MediaTypeUtil.isVideo(mediaType)){ //video
            view = createVideoView(url);
        } else if (MediaTypeUtil.isText(mediaType)) {
            view = createTextView(url);
        }

        // When no branch matches, the frame stays empty and currentView still points at the
        // previous view, which has already been removed.
        if(view != null) {
            currentView = view;
            addView(view, layoutParams);
        }
    }

    private View createTextView(String path) {
        TextView tv = new TextView(getContext());
        tv.setText(path);
        return tv;
    }

    /**
     * FIT_XY stretches the image to the view's size without keeping its aspect ratio. GIF decoding
     * is turned on before displayImage so that animated images play.
     */
    private View createSketchImageView(String path){
        SketchImageView imageView = new SketchImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.getOptions()
                .setDecodeGifImage(true);
        imageView.displayImage(path);
        return imageView;
    }

    private View createImageView(int mediaType, String coverImgUrl){
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // ImageLoader loads the image with default_image as the placeholder; CENTER_CROP fills the
        // view and crops whatever overflows.
        ImageLoader.display(coverImgUrl, R.drawable.default_image, imageView);
        return imageView;
    }

    private View createVideoView(String url){
        TextureVideoView video = new TextureVideoView(getContext());
        // Auto size adjustment is off, so the video follows the layout params passed to setMedia.
        // It loops until it is paused or released.
        video.setAutoAdjustSize(false);
        video.setVideoFilePath(url);
        video.setPlayLooping(true);
        return video;
    }
}
