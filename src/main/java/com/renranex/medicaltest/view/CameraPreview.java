package com.renranex.medicaltest.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the live preview of an opened camera. The preview is turned 90 degrees in portrait, which
 * is the orientation CameraActivity's crop assumes for the saved picture. The camera is opened and
 * released by the activity, not here.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getName();
    private Camera mCamera;
    private Activity mActivity;

    public CameraPreview(Context context) {
        super(context);
    }

    /**
     * Binds the camera; the preview starts once the surface exists.
     */
    public void init(Camera camera, Activity activity) {
        mCamera = camera;
        mActivity = activity;
        // The callbacks are registered only here, so until init runs the surface events reach
        // nothing.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // getSurface() is null once the surface is gone, and mCamera is null before init.
        if (holder.getSurface() == null || mCamera == null) {
            return;
        }
        // The preview is stopped first so that startPreview can apply the orientation and surface
        // again; stopPreview throws when the camera is already released.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // the preview was not running
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // the camera was already released by the activity
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            boolean portrait = mActivity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT;
            // 90 degrees turns the sensor image upright in portrait. It rotates only the on-screen
            // preview, not the picture data the camera delivers.
            mCamera.setDisplayOrientation(portrait ? 90 : 0);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            // RuntimeException: the camera has been released in the meantime
            Log.e(TAG, "unable to start the camera preview", e);
        }
    }
}
