/*
 * Blurs either an in-memory bitmap or an image file on a worker thread through BlurHelper, writing
 * to a temporary path and renaming the result to the final blur path on success. A listener set
 * before execute gets onBlurStart and onBlurResult on the main thread, through onPreExecute and
 * onPostExecute, while onBlurEnd fires from the worker thread at the end of runBlur. A result of 0
 * means success; any other value is a BlurHelper failure code, and the temporary file is then
 * removed.
 */
package com.cmcm.livelock.util.blur;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cmcm.livelock.util.AppLogger;

import java.io.File;

public class BlurImageTask extends AsyncTask<Boolean, Void, Integer> {
    private String outputPath;
    private BlurCallback mListener;
    private Bitmap sourceBitmap;
    private String sourcePath;

    public BlurImageTask() {}
    /**
     * The temporary output path is fixed here; the no-argument constructor leaves both it and the
     * source bitmap null.
     */
    public BlurImageTask( Bitmap bitmap ) {
        outputPath = BlurHelper.getTempBlurPath();
        sourceBitmap = bitmap;
    }


    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onBlurStart();
        }

        BlurHelper.prepare();
    }

    protected final void notifyResult(Integer result) {
        if (mListener != null) {
            mListener.onBlurResult(result);
        }
    }

    /**
     * With no bitmap the file at sourcePath is blurred; with a bitmap, that is blurred instead and
     * params may switch on the Sobel option.
     */
    protected Integer runBlur(Boolean... params) {
        // result code 0 means success
        int succeed = 1;

        if (sourceBitmap == null) {
            AppLogger.trace("BlurImageTask",
                    "blur task running, path : " + sourcePath);
            if (!TextUtils.isEmpty(sourcePath)) {
                succeed = BlurHelper.blurFile(sourcePath, outputPath);
                if( succeed == 0 ) {
                    moveBlurredFile();
                } else {
                    AppLogger.log("BlurImageTask","blurBitmap failed,reason is " + succeed );
                }
            }
        } else {
            boolean sobelEnable = false;
            // Sobel is used only when exactly one flag is passed, e.g. execute(true); no flags or
            // two flags leave it off.
            if (params != null && params.length == 1) {
                sobelEnable = params[0];
            }

            AppLogger.trace("BlurImageTask",
                    "blur task running, src bitmap available : " + (sourceBitmap != null && !sourceBitmap.isRecycled()));

            succeed = BlurHelper.blurBitmap(sourceBitmap, outputPath, sobelEnable);
            if( succeed == 0 ) {
                moveBlurredFile();
            } else {
                AppLogger.log("BlurImageTask","blurBitmap failed,reason is " + succeed );
            }
        }

        // Deleting a failed output means only a successful blur ever leaves a file behind.
        if( succeed != 0 && outputPath != null ) {
            File file = new File(outputPath);
            if (file.exists()) {
                file.delete();
            }
        }

        if( mListener != null ) {
            mListener.onBlurEnd();
        }

        AppLogger.trace("BlurImageTask", "blur task end, succeed : " + succeed );
        return succeed;
    }

    @Override
    protected Integer doInBackground(Boolean... params) {
        return runBlur(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    public void setListener(BlurCallback listener) {
        mListener = listener;
    }

    /**
     * The rename result is only logged, so a failed move still leaves runBlur returning 0.
     */
    private void moveBlurredFile() {
        File blurFile = new File(outputPath);
        File finalFile = new File(BlurHelper.getBlurPath());
        boolean renameSucceed = blurFile.renameTo(finalFile);
        AppLogger.log("WallPaper", "renameBlurFile:" + finalFile.getPath() + ":" + renameSucceed);
    }
}
