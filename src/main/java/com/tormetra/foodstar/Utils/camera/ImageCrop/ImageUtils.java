/*
 * Loads an image from a Uri as a Bitmap that is scaled down by a power-of-two sample size and
 * turned upright, and writes a bitmap to a JPEG file. Each decode runs twice through
 * decodeUriStream: first with inJustDecodeBounds to read the dimensions, then with the sample size
 * from calculateInSampleSize. The rotation comes from the EXIF tag of the Uri path, mapped by
 * exifToDegrees, or else from the MediaStore orientation column via getOrientation. bitmapToFile
 * writes on an AsyncTask and reports the outcome through ImageSaveCallback.
 */
package com.tormetra.foodstar.Utils.camera.ImageCrop;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.tormetra.foodstar.Model.PictureModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    
    
    /**
     * Called from onPostExecute, so on the UI thread; onImageSavedError covers any exception
     * raised while writing.
     */
    public interface ImageSaveCallback {
        void onImageSaved();
        void onImageSavedError();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///Obtain a bitmap from Uri
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static PictureModel decodeUriAsBitmap(Context context, Uri uri, int modWidth, int modHeight) {
    // The result holds an upright bitmap with rotation 0, or, if rotating runs out of memory, the
    // unrotated bitmap plus the degrees still to apply; any other exception yields null.
    PictureModel pictureModel = new PictureModel();
    int orientation = 0;
    try {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Bounds-only pass: no pixels are allocated, only outWidth and outHeight are filled.
        decodeUriStream(context, uri, bounds);


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // A zero target keeps that side at the image's own size, so with both zero
        // calculateInSampleSize returns 1 and the full image is decoded.
        if (modHeight == 0) {
            modHeight = bounds.outHeight;
        }

        if (modWidth == 0) {
            modWidth = bounds.outWidth;
        }

        int scaleW = modWidth;
        int scaleH = modHeight;
        bounds.inSampleSize = calculateInSampleSize(bounds, scaleW, scaleH);
        bounds.inJustDecodeBounds = false;

        Bitmap bm = null;
        try {
            bm = decodeUriStream(context, uri, bounds);
        } catch (OutOfMemoryError e) {
            bounds.inSampleSize = calculateInSampleSize(bounds, 1500, 1500);
            bounds.inJustDecodeBounds = false;
            bm = decodeUriStream(context, uri, bounds);
        }

        // EXIF is read from the URI's path as a file. A content URI's path is no file: its tag then
        // counts as undefined, and the orientation comes from MediaStore below.
        int orientationExif = 0;
        try {
            ExifInterface ei = new ExifInterface(uri.getPath());
            orientationExif = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) { }

        // ORIENTATION_NORMAL maps to 0 degrees, so only an undefined or unread tag falls through
        // to MediaStore.
        if (orientationExif != 0.0f) {
            orientation = exifToDegrees(orientationExif);
        } else {
            try {
                // getOrientation returns -1 when the cursor has no row, which skips the rotation
                // below; if it throws, orientation stays 0.
                int mOri = getOrientation(context, uri);

                orientation = mOri;
            } catch (Exception e) { }
        }


        pictureModel.setBitmap(bm);
        if (orientation != -1) {
            Matrix matrix = new Matrix();
            matrix.preRotate(orientation);

            Bitmap rot = null;
            try {
                // For 90 or 270 degrees the width and height swap, e.g. 1200x1600 becomes
                // 1600x1200.
                rot = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                // createBitmap can return the source itself when the matrix is the identity, as
                // for 0 degrees; the source is recycled only when a new bitmap was made.
                if (bm != rot) {
                    bm.recycle();
                    bm = rot;
                    pictureModel.setBitmap(bm);
                    pictureModel.setRotationInDegrees(0);
                }
            } catch (OutOfMemoryError e) {
                pictureModel.setBitmap(bm);
                pictureModel.setRotationInDegrees(orientation);
            }

        }
    } catch (Exception e) {
        Log.d("Error", "Decoding from Uri");
        pictureModel = null;
    }
    return pictureModel;
}



/**
 * Returns a Bitmap and, when saveBitmapFile is given, starts an asynchronous JPEG write of it.
 * Unlike the overload above, a zero target side is derived from the other one to keep the aspect
 * ratio, and a failed EXIF read ends the whole decode with null.
 */
public static Bitmap decodeUriAsBitmap(Activity activity, Uri uri, int modWidth, int modHeight, File saveBitmapFile) {

    Bitmap bitmap = null;
    try {
        int orientation;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeUriStream(activity, uri, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;

        if (modHeight == 0) {
            // Example: a 4000x3000 source with modWidth 1000 gives modHeight 3000*1000/4000 = 750.
            modHeight = (int) ((double) (height * modWidth) / width);
        }

        if (modWidth == 0) {
            modWidth = (int) ((double) (width * modHeight) / height);
        }

        bounds.inSampleSize = calculateInSampleSize(bounds, modWidth, modHeight);
        bounds.inJustDecodeBounds = false;
        bitmap = decodeUriStream(activity, uri, bounds);

        ExifInterface ei = new ExifInterface(uri.getPath());
        int orientationExif = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        if (orientationExif != 0.0f) {
            orientation = exifToDegrees(orientationExif);
        } else {
            try {
                int mOri = getOrientation(activity, uri);
                orientation = mOri;
            } catch (Exception e) {
                orientation = 0;
            }
        }

        if (orientation != -1) {
            Matrix matrix = new Matrix();
            matrix.preRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // The returned bitmap is the one being written, so the caller must not recycle it before
        // the background write finishes.
        if(saveBitmapFile != null)
            bitmapToFile(bitmap, saveBitmapFile, null);

    } catch (Exception e) {
        Log.d("Error", "Decoding from Uri");
        bitmap = null;
    }
    return bitmap;
}

    /**
     * Opens a new stream on each call because decoding consumes it; the stream is closed even when
     * decoding fails. In bounds-only mode the result is null and only the options are filled.
     */
    private static Bitmap decodeUriStream(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
    }

    ///Calculate new size
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Doubles the sample size while both halved sides, divided by it, stay above the target,
        // so each decoded side ends at or above the request. Example: 4000x3000 to 1000x750 gives
        // halves 2000x1500; at 1 both exceed, so 2; at 2 1000 is not above 1000, so it stops at 2
        // and decodes 2000x1500.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///Convert exif to degrees
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static int exifToDegrees(int exifOrientation) {
        // Flipped and transposed EXIF values give 0 like NORMAL, so mirroring is not undone.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///Get image orientation
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static int getOrientation(Context context, Uri photoUri) {

        // Works only for Uris whose provider answers with an ORIENTATION column; with no row the
        // result stays -1.
        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
        int orientation = -1;
        try {
            if (cursor.moveToFirst())
                orientation = cursor.getInt(0);
        } catch (Exception e) {
        } finally {
            // close the cursor
            cursor.close();
        }

        return orientation;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///Save bitmap to file
    //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void bitmapToFile(final Bitmap bitmap, final File file, @Nullable final ImageSaveCallback callback) {

    // The write runs off the calling thread, so this method returns before the file is complete.
    new AsyncTask<Void, Void, Boolean>() {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                FileOutputStream out = new FileOutputStream(file);
                try {
                    // JPEG at quality 100; the format keeps no alpha channel.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }

                return true;
            }catch (Exception e){
                Log.d("Error", "Conveting bitmap to file");

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A null callback means nobody is told of the result, as when the second
            // decodeUriAsBitmap saves its bitmap.
            if (callback!=null){
                if (aBoolean){
                    callback.onImageSaved();
                }else{
                    callback.onImageSavedError();
                }
            }
        }
    }.execute();


}
}
