/*
 * Reads, rotates, writes and deletes the image files under Constants.IMGPATH through one shared
 * instance created on first use. Pictures are decoded down-sampled to about the screen width and
 * turned upright by their EXIF orientation. They are saved either as an unchanged copy of a picked
 * file or as a JPEG at quality 90.
 */
package com.velrevio.checkbookwiz.utils.fileutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.velrevio.checkbookwiz.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photos and custom icons, stored as JPEG files named "<uuid>.p" in Constants.IMGPATH.
 */
public class ImageUtils {
    private static ImageUtils instance;

    public static ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /**
     * Decodes dir/name scaled down to about the screen width.
     */
    public Bitmap compressBitmp(Context context, String dir, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dir + File.separator + name, options);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The sample size is the image width over the screen width, at least 1: 4000 px on a 1080
        // px screen gives 3, while a 1000 px image gives 1.
        return compressBitmp(context, dir, name, Math.max(1, options.outWidth / Math.max(1, screenWidth)));
    }

    /**
     * Decodes dir/name, keeping one pixel in sampleSize each way.
     */
    public Bitmap compressBitmp(Context context, String dir, String name, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(dir + File.separator + name, options);
    }

    public Bitmap compressBitmpByStream(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file at path.
     */
    public Bitmap rotateJpg(String path, Bitmap bitmap) {
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Missing or unreadable EXIF data leaves degree at 0, so the bitmap comes back as given; a
        // null bitmap also comes back null.
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Returns a new rotated bitmap and leaves the one passed in as it is.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Copies a picked image as it is (with its EXIF data, which rotateJpg reads) to name.
     */
    public void saveImageToFile(Activity activity, Bitmap bitmap, Uri uri, String name) {
        try (InputStream input = activity.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(new File(Constants.IMGPATH, name))) {
            byte[] buf = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read reports the end; both streams close when the block
            // ends, even after an error.
            while ((len = input.read(buf)) > 0) {
                output.write(buf, 0, len);
            }
        } catch (IOException e) {
            // On failure the error is only printed, and a partly written file stays.
            e.printStackTrace();
        }
    }

    public void saveImageToFile(Bitmap bitmap, String name) {
        try (OutputStream output = new FileOutputStream(new File(Constants.IMGPATH, name))) {
            // Written without EXIF data, so rotateJpg leaves such files as they are; an existing
            // file of the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteBitmap(String name) {
        // A missing file leaves nothing to delete, and no error is raised.
        new File(Constants.IMGPATH, name).delete();
    }
}
