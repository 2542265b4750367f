package com.melbera.camera.util;

/**
 * Media type codes of a media item: 1 image, 2 large image (shown tiled), 3 video, 4 text.
 */
public final class MediaTypeUtil {
    private static final int IMAGE = 1;
    private static final int LARGE_IMAGE = 2;
    private static final int VIDEO = 3;
    private static final int TEXT = 4;

    private MediaTypeUtil() {
    }

    /** A large image is an image too. */
    public static boolean isImage(int mediaType) {
        return mediaType == IMAGE || mediaType == LARGE_IMAGE;
    }

    public static boolean isLargeImage(int mediaType) {
        return mediaType == LARGE_IMAGE;
    }

    public static boolean isVideo(int mediaType) {
        return mediaType == VIDEO;
    }

    public static boolean isText(int mediaType) {
        return mediaType == TEXT;
    }
}
