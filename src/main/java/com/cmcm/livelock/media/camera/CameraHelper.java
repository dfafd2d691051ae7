package com.cmcm.livelock.media.camera;

import android.hardware.Camera;

import com.cmcm.livelock.util.LogUtil;

import java.util.List;

/**
 * Opens the device cameras and picks preview / video sizes for the recorder.
 */
public class CameraHelper {
    private static final String TAG = "CameraHelper";

    public static Camera openFront() {
        return openFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static Camera openBack() {
        return openFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Opens the default camera, else the first one; null when none can be opened.
     */
    public static Camera open() {
        try {
            Camera camera = Camera.open();
            if (camera == null && Camera.getNumberOfCameras() > 0) {
                camera = Camera.open(0);
            }
            return camera;
        } catch (Exception e) {
            LogUtil.info(TAG, "open camera failed: " + e.getMessage());
            return null;
        }
    }

    private static Camera openFacing(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return Camera.open(i);
                }
            }
        } catch (Exception e) {
            LogUtil.info(TAG, "open camera " + facing + " failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * The preview size whose aspect ratio is nearest to the view's (camera sizes are landscape,
     * so the view's long side is compared with the size's width), then the nearest in area.
     */
    public static Camera.Size chooseBestPreviewSize(Camera.Parameters parameters, int width, int height) {
        return chooseSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize(), width, height);
    }

    /**
     * The supported video size nearest to the wanted one in aspect ratio and then in area.
     */
    public static Camera.Size chooseVideoPreviewSize(Camera.Parameters parameters, int width, int height) {
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        if (sizes == null) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        return chooseSize(sizes, parameters.getPreviewSize(), width, height);
    }

    private static Camera.Size chooseSize(List<Camera.Size> sizes, Camera.Size fallback, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return fallback;
        }
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        double targetRatio = (double) longSide / shortSide;
        long targetArea = (long) longSide * shortSide;
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratioDiff = Math.abs((double) size.width / size.height - targetRatio);
            long areaDiff = Math.abs((long) size.width * size.height - targetArea);
            if (ratioDiff < bestRatioDiff - 0.01
                    || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && areaDiff < bestAreaDiff)) {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best;
    }

    public static void enableContinuousFocus(Camera.Parameters parameters) {
        List<String> modes = parameters.getSupportedFocusModes();
        if (modes == null) {
            return;
        }
        if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
    }
}
