/*
 * Shows a live preview from a Camera handed in by the CaptureImage activity, which keeps ownership
 * of it and its release. The constructor only sets the layout and registers the view as its own
 * SurfaceHolder callback. The real setup waits for surfaceCreated: it sizes the view to the
 * preview ratio through the activity, applies the display orientation the activity computes, turns
 * on auto focus when supported, picks a picture size and starts the preview. surfaceChanged does
 * nothing, so a resized surface does not restart the preview.
 */
package com.tormetra.foodstar.Utils.camera;

import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tormetra.foodstar.ViewController.Activities.CaptureImage;

import java.io.IOException;
import java.util.List;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraPreviewView.class.getSimpleName();
    /**
     * Bounds in pixels on the shorter side of the picture size wanted for captured photos;
     * getOptimalPictureSize matches the camera's supported sizes against them.
     */
    private int minImageSize = 1200;
    private int maxImageSize = 1500;

    private CaptureImage activity;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private int cameraId;

    public CameraPreviewView(CaptureImage activity, Camera camera, int cameraId) {
        super(activity);
        this.activity = activity;
        this.mCamera = camera;
        this.cameraId = cameraId;

        // Fill and center the parent until surfaceCreated replaces these params with ones sized to
        // the camera preview ratio.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        setLayoutParams(params);

        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {

        // The camera's current preview size is kept, not chosen; the same size drives the layout
        // ratio and is written back into the parameters below.
        Camera.Size mPreviewSize = mCamera.getParameters().getPreviewSize();
        FrameLayout.LayoutParams params = CaptureImage.calculatePreviewRatioBasedOnCameraSizes(this, mCamera, mPreviewSize);
        setLayoutParams(params);
        try {
            int  orientation = activity.calcCameraPreviewOrientation(cameraId);
            // Edits a fresh copy of the parameters that reaches the camera only at setParameters;
            // this runs before startPreview because the preview size cannot change while a preview
            // is running.
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            mCamera.setDisplayOrientation(orientation);
            mCamera.setPreviewDisplay(holder);
            if (isSupportAutofocus()) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            Camera.Size pictureSize = getOptimalPictureSize();
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Empty. Take care of releasing the Camera preview in your activity.
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    /**
     * Three passes over the supported sizes, in the order the camera lists them: the first size
     * whose shorter side lies in 1200..1500; else the size whose shorter side exceeds 1500 by the
     * least; else the first one at or below 1500. Example: for 4000x3000, 1920x1080, 640x480, pass
     * one fails (1080 < 1200) and pass two picks 4000x3000, whose 3000 is the only shorter side
     * above 1500.
     */
    private Camera.Size getOptimalPictureSize() {
        if (mCamera == null) return null;
        Camera.Parameters param = mCamera.getParameters();
        List<Camera.Size> sizes = param.getSupportedPictureSizes();
        Camera.Size optimalSize = null;

        for (Camera.Size size : sizes) {
            int minimal = Math.min(size.width, size.height);
            if (minImageSize <= minimal && minimal <= maxImageSize) {
                optimalSize = size;
                break;
            }
        }
        if (optimalSize == null) {
            // Starting distance; a shorter side more than 10000 above maxImageSize is never picked
            // in this pass.
            int diff = 10000;
            for (Camera.Size size : sizes) {
                int minimal = Math.min(size.width, size.height);
                if (minimal - maxImageSize > 0) {
                    if (diff > minimal - maxImageSize) {
                        optimalSize = size;
                        diff = minimal - maxImageSize;
                    }
                }
            }
        }
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                int minimal = Math.min(size.width, size.height);
                if (minimal <= maxImageSize) {
                    optimalSize = size;
                    break;
                }
            }
        }
        Log.d(TAG, "optimal size(w,h): " + optimalSize.width + ", " + optimalSize.height);
        return optimalSize;
    }

    /**
     * Checked before FOCUS_MODE_AUTO is set, since setParameters throws on a mode the camera does
     * not list.
     */
    private boolean isSupportAutofocus() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> modes = parameters.getSupportedFocusModes();
        return modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }

}
