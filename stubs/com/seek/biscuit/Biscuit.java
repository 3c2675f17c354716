// Stand-in for Biscuit (com.seek.biscuit): not served by Maven Central. Real compression with BitmapFactory and Bitmap.compress.
package com.seek.biscuit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import androidx.exifinterface.media.ExifInterface;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Scales each image down to at most MAX_SIDE px on its longer side, applies its EXIF rotation and writes it (JPEG, or PNG if it has alpha) to cacheDir/biscuit. */
public class Biscuit {
    static final int MAX_SIDE = 1280;
    private final Context context;
    private final List<String> paths;
    private final OnCompressCompletedListener listener;

    private Biscuit(Builder b) {
        context = b.context.getApplicationContext() != null ? b.context.getApplicationContext() : b.context;
        paths = new ArrayList<>(b.paths);
        listener = b.listener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Compresses on a background thread; the listener is called on the main thread. */
    public void asyncCompress() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            CompressResult r = new CompressResult();
            for (String p : paths) {
                String out = compress(p);
                if (out != null) r.mSuccessPaths.add(out); else r.mExceptionPaths.add(p);
            }
            if (listener != null) main.post(() -> listener.onCompressCompleted(r));
        }, "Biscuit").start();
    }

    private String compress(String path) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            decode(path, o);
            if (o.outWidth <= 0 || o.outHeight <= 0) return null;
            o.inJustDecodeBounds = false;
            o.inSampleSize = 1;
            while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 2 * MAX_SIDE) o.inSampleSize *= 2;
            Bitmap bmp = decode(path, o);
            if (bmp == null) return null;
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bmp.getWidth(), bmp.getHeight()));
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            m.postRotate(new ExifInterface(path).getRotationDegrees());
            Bitmap out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
            boolean png = out.hasAlpha();
            File dir = new File(context.getCacheDir(), "biscuit");
            dir.mkdirs();
            String name = new File(path).getName().replaceFirst("\\.[^.]*$", "");
            File file = new File(dir, name + "_" + System.nanoTime() + (png ? ".png" : ".jpg"));
            try (OutputStream os = new FileOutputStream(file)) {
                if (!out.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 75, os)) return null;
            }
            return file.getPath();
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options o) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, o);
        }
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private OnCompressCompletedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder path(String path) {
            if (path != null) paths.add(path);
            return this;
        }

        public Builder path(List<String> list) {
            if (list != null) for (String p : list) path(p);
            return this;
        }

        public Builder listener(OnCompressCompletedListener l) {
            listener = l;
            return this;
        }

        public Biscuit build() {
            return new Biscuit(this);
        }
    }
}
