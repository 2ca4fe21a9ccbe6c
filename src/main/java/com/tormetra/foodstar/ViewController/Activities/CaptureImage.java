package com.tormetra.foodstar.ViewController.Activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tormetra.foodstar.Managers.UserManager;
import com.tormetra.foodstar.R;
import com.tormetra.foodstar.Utils.CrashHandler;
import com.tormetra.foodstar.Utils.camera.CameraPreviewView;
import com.tormetra.foodstar.Utils.camera.ImageCrop.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera screen. The shutter takes a JPEG, which is saved in the cache dir, turned upright and
 * cropped to the minWidth:minHeight proportion; the activity then returns RESULT_OK with the
 * file's Uri as data. Cancel and Back return RESULT_CANCELED. With Settings' "save photos" on, a
 * copy also goes to the device's gallery.
 *
 * Extras: "minWidth" and "minHeight", the smallest size wanted, which also sets the proportion
 * (1200 x 1200 when absent, as for a post). The callers' "isFreePost" needs no reading: a free
 * post's 960 x 628 already gives its proportion.
 */
public class CaptureImage extends AppCompatActivity {

    private static final String TAG = CaptureImage.class.getSimpleName();
    private static final String FILE_NAME = "captura.jpg";

    private Activity activity = this;

    private FrameLayout captureImagePreview;
    private Button captureImageShutterBtn;
    private Button captureImageCancelBtn;

    private Camera camera;
    private CameraPreviewView cameraPreviewView;
    private int cameraId = -1;

    private int minWidth;
    private int minHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_image);

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, SplashScreenActivity.class));

        minWidth = getIntent().getIntExtra("minWidth", 1200);
        minHeight = getIntent().getIntExtra("minHeight", 1200);

        captureImagePreview = (FrameLayout) findViewById(R.id.captureImagePreview);
        captureImageShutterBtn = (Button) findViewById(R.id.captureImageShutterBtn);
        captureImageCancelBtn = (Button) findViewById(R.id.captureImageCancelBtn);

        // The first back camera is used; without one, the first camera there is.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1 && Camera.getNumberOfCameras() > 0) {
            cameraId = 0;
        }

        if (cameraId == -1) {
            Toast.makeText(activity, "Nenhuma câmera disponível.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        captureImageShutterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });

        captureImageCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraId == -1) {
            return;
        }
        // The camera is opened here and released in onPause; the preview view never releases it.
        camera = Camera.open(cameraId);
        cameraPreviewView = new CameraPreviewView(this, camera, cameraId);
        captureImagePreview.addView(cameraPreviewView);
        captureImageShutterBtn.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            captureImagePreview.removeView(cameraPreviewView);
            cameraPreviewView = null;
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        captureImageShutterBtn.setEnabled(false);

        // The picture is tagged with the rotation that makes it upright; ImageUtils applies it
        // when the file is decoded.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(calcPictureRotation(cameraId));
        camera.setParameters(parameters);

        camera.takePicture(null, null, jpegCallback);
    }

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            final File file = new File(getCacheDir(), FILE_NAME);

            // The JPEG is first written as the camera gave it.
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "Error saving picture: " + e.getMessage());
                pictureNotSaved();
                return;
            }

            // Then it is decoded upright and cropped. A picture that cannot be decoded is
            // returned as it was saved.
            Bitmap bitmap = ImageUtils.decodeUriAsBitmap(activity, Uri.fromFile(file), minWidth, minHeight, null);
            if (bitmap == null) {
                returnPicture(file);
                return;
            }

            ImageUtils.bitmapToFile(cropToProportion(bitmap, minWidth, minHeight), file, new ImageUtils.ImageSaveCallback() {
                @Override
                public void onImageSaved() {
                    returnPicture(file);
                }

                @Override
                public void onImageSavedError() {
                    pictureNotSaved();
                }
            });
        }
    };

    private void returnPicture(File file) {
        if (new UserManager(activity).getSavePhotosOnSharedPreferences()) {
            saveToGallery(file);
        }
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Copies the picture into the gallery (MediaStore). A copy that fails is only logged: the
     * picture is still returned.
     */
    private void saveToGallery(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "foodstar_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = getContentResolver().openOutputStream(uri);
            try {
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "Error saving picture to the gallery: " + e.getMessage());
        }
    }

    /**
     * Keeps the screen open for another try: the preview stops after takePicture, so it is
     * started again.
     */
    private void pictureNotSaved() {
        Toast.makeText(activity, "Não foi possível salvar a foto.", Toast.LENGTH_SHORT).show();
        if (camera != null) {
            camera.startPreview();
        }
        captureImageShutterBtn.setEnabled(true);
    }

    /**
     * Centre crop to the width:height proportion. Example: 1200x1600 with 960:628 keeps
     * 1200x785.
     */
    private static Bitmap cropToProportion(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float proportion = (float) width / height;

        int cropW = w;
        int cropH = h;
        if ((float) w / h > proportion) {
            cropW = Math.round(h * proportion);
        } else {
            cropH = Math.round(w / proportion);
        }

        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    private int getDisplayRotationDegrees() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Degrees for Camera.setDisplayOrientation so the preview shows upright on the current
     * display; a front camera is mirrored, so its angle is turned back.
     */
    public int calcCameraPreviewOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = calcPictureRotation(cameraId);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - rotation) % 360 : rotation;
    }

    /**
     * Degrees for Camera.Parameters.setRotation so the saved picture is upright.
     */
    private int calcPictureRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotationDegrees();

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Layout params that give the preview view the camera preview's proportion, filling the
     * screen's width in portrait and its height in landscape. Camera sizes are given landscape,
     * so in portrait the long side goes vertical.
     */
    public static FrameLayout.LayoutParams calculatePreviewRatioBasedOnCameraSizes(CameraPreviewView view, Camera camera, Camera.Size previewSize) {
        DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        int longSide = Math.max(previewSize.width, previewSize.height);
        int shortSide = Math.min(previewSize.width, previewSize.height);

        int width;
        int height;
        if (screenWidth < screenHeight) {
            width = screenWidth;
            height = (int) ((long) screenWidth * longSide / shortSide);
        } else {
            height = screenHeight;
            width = (int) ((long) screenHeight * longSide / shortSide);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        return params;
    }
}
