package com.melbera.camera.image.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.util.save.SaveHelper;
import com.ox.component.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Image sizing, loading and saving helpers. */
public class ImageUtils {
    /** Width of the screen in pixels. */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /** Height of the screen in pixels. */
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    /** Longest side a picture is loaded at. */
    public static final int MAX_SIZE = 2048;

    /** Describes the picture at uri (its size); null when it is not a readable image. */
    public static BitmapBean createBitmapBean(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        BitmapBean bean = new BitmapBean();
        bean.uri = uri;
        bean.width = options.outWidth;
        bean.height = options.outHeight;
        return bean;
    }

    /** Decodes the bean's picture, scaled down to MAX_SIZE and turned by its degree. */
    public static Bitmap loadBitmap(BitmapBean bean) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bean.width, bean.height) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inMutable = true;
        Bitmap bitmap;
        try (InputStream in = AppContextHolder.getAppContext().getContentResolver().openInputStream(bean.uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        }
        if (bitmap == null || bean.degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(bean.degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A name from the time, e.g. "_20261216_131900". */
    public static String generateFileName(long time) {
        return new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /** Writes bitmap as a JPEG named name into dir and reports the file to callback. */
    public static boolean saveBitmap(Context context, Bitmap bitmap, int quality, String dir, String name,
            SaveHelper.SaveCallback callback) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        if (callback != null) {
            callback.onSaved(file.getAbsolutePath(), Uri.fromFile(file), 0);
        }
        return true;
    }
}
