package com.melbera.camera.ui.image.photoview;

/**
 * A view that zooms and pans its picture through a PhotoViewAttacher.
 */
public interface PhotoView {
}
