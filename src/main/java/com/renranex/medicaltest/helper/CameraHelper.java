package com.renranex.medicaltest.helper;

import android.hardware.Camera;

public class CameraHelper {

    /**
     * Opens the first back-facing camera; null when there is none or it cannot be opened.
     */
    public static Camera getCameraInstance() {
        Camera camera = null;
        // Camera.open throws a RuntimeException when the camera is in use or cannot be reached;
        // that also yields null.
        try {
            camera = Camera.open();
        } catch (Exception e) {
            android.util.Log.e(CameraHelper.class.getName(), "camera not available", e);
        }
        return camera;
    }

    public static boolean cameraAvailable(Camera camera) {
        return camera != null;
    }
}
