/*
 * Gives the public Pictures folder as the place to save pictures, plus the callback through which
 * a save reports its path, Uri and orientation.
 */
package com.melbera.camera.util.save;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Where pictures are saved: the device's Pictures folder.
 */
public class SaveHelper {

    public interface SaveCallback {
        void onSaved(String path, Uri uri, int orientation);
    }

    /**
     * mkdirs creates the folder and any missing parents first and does nothing when it already
     * exists; the absolute path is returned in either case.
     */
    public static String getSaveDirectory() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
