/*
 * Handles the app's file storage: reading video metadata, path string helpers, recursive delete
 * and copy, finding internal and external cache folders, and saving bitmaps. It also manages
 * downloaded video files in the internal files directory, keyed by name. moveCompleteFile strips
 * the "complete_" marker from a file's path once that file's MD5 (from Md5Utils) equals the
 * expected name, then deletes that name's "_glue_" pieces; clearIncompleteFiles removes leftovers
 * of both kinds. getCacheDir and its variants prefer a per-app folder on emulated external storage
 * and otherwise fall back to a subfolder of the internal files directory.
 */
package com.cmcm.livelock.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.livelock.bean.VideoData;
import com.cmcm.livelock.security.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockerFileUtils {
    /**
     * 根据文件路径获得该视频的描述信息
     *
     * @param data
     * @return 视频描述信息, 出错时为null
     */
    public static VideoData getVideoData(String data) {
        // Any failure yields null rather than a partly filled object, including missing width or
        // height metadata, since Integer.valueOf on null throws; the retriever is released in
        // every case.
        VideoData videoData = null;
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(data);
            videoData = new VideoData();
            int width = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            videoData.setWidth(width);
            videoData.setHeight(height);
            videoData.setData(data);
            videoData.setMimeType(mimeType);
            videoData.setDisplayName(title);
        } catch (Exception e) {
            StorageCheckUtil.logIfEnabled("LockerFileUtils", "query failed :" + e.getMessage());
            videoData = null;
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    StorageCheckUtil.logIfEnabled("LockerFileUtils", "release failed :" + e.getMessage());
                }
            }
        }
        return videoData;
    }

    /**
     * 获取上级目录
     * 
     * @param path
     * @return
     */
    public static String getParentDir(String path) {
        // Null or empty input is returned unchanged and a path with no separator gives "". For
        // example "/a/b/c.mp4" gives "/a/b" and "/x" gives "". With a trailing separator only that
        // separator is cut, so "/a/b/" gives "/a/b".
        if (!StringUtils.isEmpty(path)) {
            int position = path.lastIndexOf(File.separator);
            if (position == -1) {
                path = "";
            } else {
                path = path.substring(0, position);
            }
        }
        return path;
    }

    /**
     * 判断路径是否为目录，存在且为目录
     * 
     * @param path
     * @return
     */
    public static boolean isDirectoryPath(String path) {
        boolean result = false;
        // Blank paths return false without touching the file system.
        if (!StringUtils.isBlank(path)) {
            File file = new File(path);
            if (file != null && file.exists() && file.isDirectory()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 删除 文件，文件夹
     * 
     * @param path
     * @return
     */
    public static boolean deleteRecursive(String path) {
        // The result starts as true, so a blank path or one that does not exist is reported as
        // deleted.
        boolean result = true;
        if (!StringUtils.isBlank(path)) {
            File file = new File(path);
            //判断文件是否存在
            if (file != null && file.exists()) {
                // 如果是文件删除
                if (file.isFile()) {
                    result = file.delete();
                } else if (file.isDirectory()) {
                    // 如果是文件夹递归删除
                    File[] childFiles = file.listFiles();
                    if (childFiles != null && childFiles.length > 0) {
                        for (File childFile : childFiles) {
                            if (childFile.isFile()) {
                                // The results of child deletes and of the recursive calls are not
                                // collected; they show up only because deleting a directory that
                                // is still non-empty fails, which makes the final result false.
                                childFile.delete();
                            } else if (childFile.isDirectory()) {
                                deleteRecursive(childFile.getAbsolutePath());
                            }
                        }
                    }
                    // 删除
                    result = file.delete();
                } else {
                    // An entry that exists but is neither a regular file nor a directory is
                    // reported as a failure without any attempt to delete it.
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 内部存储器： 例如：/data/data/<包名>/files
     * 
     * @param context
     * @return 返回当前应用的内部存储器地址
     */
    public static String getCacheDirPath(Context context) {
        // Resolves the internal files directory through getFilesDirWithRetry with three tries, and
        // returns its path, or null if every try returned null.
        File f = getFilesDirWithRetry(context, 3);
        return f != null ? f.getPath() : null;
    }

    /**
     * 存储某个数据前要判断files目录中是否有和计划要创建的目录同名的文件，如果有存储之前要把该文件删除
     * @param context
     */
    private static void ensureDirectory(Context context, String subDirName){
        // A null context, null application info or empty dataDir skips the step entirely.
        if (context == null) {
            return; 
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        if (appInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(appInfo.dataDir)) {
            // Builds <dataDir>/<subDirName> directly from ApplicationInfo. A plain file already
            // holding that name is deleted first, because otherwise mkdirs could not create the
            // directory.
            File fileDirPath = new File(appInfo.dataDir + "/" + subDirName);//data/data/packagename/files
            if (fileDirPath != null && fileDirPath.isFile()) {
                //如果该文件夹是一个文件，则删除以确保创建该文件夹
                fileDirPath.delete();
            }
            // The mkdirs result is not checked; it returns false when the directory already
            // exists, which is the normal case.
            fileDirPath.mkdirs();
        }
    }
    
    /**
     * Repairs the files directory first, then calls getFilesDir until it returns non-null,
     * sleeping 10 ms after each null result on the calling thread. With maxRetry 3 it blocks for
     * up to about 30 ms, since it also sleeps after the last try. A maxRetry of zero or less makes
     * a single try with no sleep.
     */
    public static File getFilesDirWithRetry(Context ct, int maxRetry) {
        File f = null;
        ensureDirectory(ct, "files");
        if (ct != null) {
            if (maxRetry > 0) {
                for (int i=0; i<maxRetry; i++) {
                    f = ct.getFilesDir();
                    if (f != null) {
                        break;
                    }
                    SystemClock.sleep(10);
                }
            } else {
                f = ct.getFilesDir();
            }
        }
        return f;
    }

    /**
     * 在指定的路径下保存bitmap
     * @param bitmap 想保存的bitmap
     * @param saveDir 想保存的文件路径
     * @return
     */
    public static boolean saveBitmap(Bitmap bitmap, String saveDir) {
        // saveDir is the full path of the output file, not a folder. Its extension picks the
        // format: "jpg" or "jpeg" in any case gives JPEG, and any other extension or none gives
        // PNG. The quality of 80 only affects JPEG, because PNG ignores quality.
        FileOutputStream fos = null;
        boolean isSuccess = false;
        try {
            if (bitmap == null) {
                return false;
            }

            if (saveDir == null) {
                return false;
            }
            // The file is opened, and so created or truncated, before compression starts.
            fos = new FileOutputStream(saveDir);
            String extension = getFileExtension(saveDir);
            Bitmap.CompressFormat format = null;
            if (extension != null
                    && (extension.equalsIgnoreCase("jpg") || extension
                            .equalsIgnoreCase("jpeg"))) {
                format = Bitmap.CompressFormat.JPEG;
            }
            if (format == null) {
                format = Bitmap.CompressFormat.PNG;
            }
            SystemInfoLogger.writeLog("CircleHead", "HeadBitmap Format: " + format.name());
            // The result is compress's return value. Any exception, including failure to open the
            // file, leaves false, and the stream is closed in the finally block either way.
            isSuccess = bitmap.compress(format, 80, fos);
        } catch (FileNotFoundException e) {
            if (e != null) {
                SystemInfoLogger.writeLog("CircleHead", "saveHeadBitmap fail: " + e.getMessage());
            }
        } catch (Throwable e) {
            if (e != null) {
                SystemInfoLogger.writeLog("CircleHead", "saveHeadBitmap fail: " + e.getMessage());
            }
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                if (e != null) {
                    SystemInfoLogger.writeLog("CircleHead", "saveHeadBitmap fail: " + e.getMessage());
                }
            }
        }
        return isSuccess;
    }

    /**
     * 通过路径获取文件的后缀
     * @param path
     * @return
     */
    public static String getFileExtension(String path) {
        // Takes the text after the last dot: "x.JPG" gives "JPG" and "x." gives "". A path with no
        // dot gives null, which saveBitmap treats as PNG.
        String fileExtension = null;
        if (path != null) {
            int lastIndexDot = path.lastIndexOf(".");
            if (lastIndexDot >= 0) {
                fileExtension = path.substring(lastIndexDot + 1, path.length());
            }
        }
        return fileExtension;
    }

    /**
     * Returns the cache directory with the given name, preferring the
     * application directory on emulated external storage.
     * 
     * @param context
     *            Application context
     * @param cacheDirName
     *            Cache directory name
     * @return Cache directory of the application
     */
    public static File getCacheDir(Context context, String cacheDirName) {
        // Always asks for the external location; getCacheDirOrInternal decides whether it can be
        // used.
        return getCacheDirOrInternal(context, cacheDirName, true);
    }
    
    /**
     * The external folder is used only when it is requested, storage is mounted and external
     * storage is emulated. Otherwise, or if creating it fails, the result is <filesDir>/<name>,
     * which this method does not create.
     */
    public static File getCacheDirOrInternal(Context context, String cacheDirName, boolean isExternal) {
        File cacheDir = null;
        String status = "";
        // If reading the storage state fails, status stays empty, which counts as not mounted.
        try {
            status = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
        } catch (IncompatibleClassChangeError e) {
        }

        if (isExternal && Environment.MEDIA_MOUNTED.equals(status)
                && Environment.isExternalStorageEmulated()) {
            cacheDir = getExternalCacheDir(context, cacheDirName);
        }

        if (cacheDir == null) {
            cacheDir = new File(context.getFilesDir(), cacheDirName);
        }

        if (cacheDir == null) {
            String curPath = "/data/data/" + context.getPackageName() + "/file/";
            SystemInfoLogger.writeLog("FileUtils", "Can't define system cache directory" + curPath);
            cacheDir = new File(curPath, cacheDirName);
        }

        return cacheDir;
    }

    /**
     * Returns application cache directory on external storage card.
     * Creates the directory (if necessary) and a {@code ".nomedia"} file inside it.
     *
     * @param context Application context
     * @return Application cache directory on external storage card. Or null if cache folder failed to create and does not exists.
     */
    private static File getExternalCacheDir(Context context, String cacheDirName) {
        // Builds <external storage>/Android/data/<package>/files/<name> by hand. The ".nomedia"
        // file is made only when the folder is newly created, and a failure to create it is only
        // logged, so the folder is still returned.
        File appCacheDir = new File(
                new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data"), context.getPackageName()
        );
        appCacheDir = new File(appCacheDir, "files");
        File extDir = new File(appCacheDir, cacheDirName);
        if (!extDir.exists()) {
            if (!extDir.mkdirs()) {
                SystemInfoLogger.debug("FileUtils", "Unable to create external cache directory");
                return null;
            }
            try {
                new File(extDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                SystemInfoLogger.debug("FileUtils", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return extDir;
    }
    
    /**
     * 获取视频 设备存储地址
     * 
     * @param context
     * @return
     */
    public static File getVideoDir(Context context) {
        // This variant creates the folder when it is missing. mkdir makes only the last level,
        // which is enough because the parent is either the internal files directory or was already
        // built by getExternalCacheDir.
        File file = LockerFileUtils.getCacheDir(context, "video");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * 此路径存放 图片的缩略图和 大图
     * 
     * @param context
     * @return
     */
    public static File getImageDir(Context context) {
        // On the internal fallback the returned folder may not exist yet; callers must create it
        // before writing.
        return LockerFileUtils.getCacheDir(context, "img");
    }

    /**
     * 获取视频字幕 路径
     *
     * @param context
     * @return
     */
    public static File getSubtitleDir(Context context) {
        return LockerFileUtils.getCacheDir(context, "subtitle");
    }

    /**
     * Names a new recording VID_<yyyyMMdd_HHmmss>.mp4 in Pictures/Live.screen, or in the video
     * folder if that directory can't be made. The file itself is not created, and two calls within
     * the same second get the same name.
     */
    public static File getScreenRecordFile() {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Live.screen");

        if (!path.exists()) {
            if (!path.mkdirs()) {
                StorageCheckUtil.logIfEnabled("LockerFileUtils", "failed to picture directory");
                path = LockerFileUtils.getVideoDir(App.getAppContext());
            }
        }

        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = "VID_" + timeStampFormat.format(new Date()) + ".mp4";
        File av = new File(path.getPath() + File.separator + fileName);

        return av;
    }

    /**
     * 复制文件夹
     * @param source 源文件夹路径
     * @param target 目标文件夹路径
     */
    public static void copyDirectory(String source, String target, boolean recursive) {
        // Copies each regular file in 5 KB chunks into target, overwriting any file with the same
        // name, and descends into subfolders only when recursive is true. Any exception stops the
        // copy and is only printed, so a partial copy can remain. This includes a source that
        // cannot be listed, where list() returns null.
        try {
            new File(target).mkdirs();
            String[] files = new File(source).list();
            File temp = null;
            for (int i = 0; i < files.length; i++) {
                // Avoids a doubled separator when source already ends with one.
                if(source.endsWith(File.separator)){
                    temp = new File(source + files[i]);
                }
                else{
                    temp = new File(source + File.separator + files[i]);
                }
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = null;
                    try {
                        output = new FileOutputStream(target + File.separator +(temp.getName()));
                        byte[] b = new byte[1024*5];
                        int len;
                        while ( (len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    } finally {
                        try {
                            if (output != null) {
                                output.close();
                            }
                        } finally {
                            // The nested finally closes input even if closing output throws.
                            input.close();
                        }
                    }
                }
                if (recursive && temp.isDirectory()) { //copy all files/directory
                    copyDirectory(source+ File.separator + files[i], target + File.separator +files[i], recursive);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns given path with trailing file separator character added. */
    public static String withTrailingSeparator(String path) {
        // For example "a/b" gives "a/b/", and "a/b/" is returned unchanged.
        if (TextUtils.isEmpty(path)) {
            return File.separator; // prevent NPE
        }
        if (path.charAt(path.length() - 1) == File.separatorChar) {
            return path;
        } else {
            return path + File.separatorChar;
        }
    }

    /**
     * 根据完整文件md5名将文件重命名: "complete_filename" ==> "filename"
     * 若完整文件名MD5不一致, 则跳过将文件重命名
     * @param path 文件路径
     * @param filename 期望的文件MD5, 也是glue文件名的前缀
     */
    public static void moveCompleteFile(String path, String filename) {
        // Renames only when the file's lowercase hex MD5 equals filename ignoring case; a missing
        // file gives a null MD5 and returns at once. Every "complete_" in the whole path is
        // removed, so "/f/complete_abc.mp4" becomes "/f/abc.mp4". Glue pieces are deleted only
        // after this match.
        File file = new File(path);
        String md5 = Md5Utils.md5OfFile(file);
        if (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(filename)) {
            return;
        }
        String newPath = path.replace("complete_", "");
        File newFileName = new File(newPath);
        file.renameTo(newFileName);
        deleteGlueFiles(filename);
        Log.d("LockerFileUtils", "moveCompleteFilmTo FinalPath: "+ newPath);
    }

    /**
     * 删除应用目录下存在的该视频的glue文件
     * @param filename
     */
    private static void deleteGlueFiles(String filename) {
        // Scans only the top level of the app's files directory, removing names that start with
        // "<filename>_glue_"; for filename "abc" that includes "abc_glue_0".
        File filesDir = new File(App.getInstance().getFilesDir().getAbsolutePath());
        File[] files = null;
        if (filesDir.isDirectory()) {
            files = filesDir.listFiles();
        }

        if (files != null) {
            for (int i = 0; i < files.length; i ++) {
                String currFileName = files[i].getName();
                if (currFileName.startsWith(filename + "_glue_")) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * 根据视频url获得视频在应用根目录下的存储地址
     * @param videoUrl
     * @return
     */
    public static String getLocalPathForUrl(String videoUrl) {
        // An empty URL returns "" rather than a path.
        if (TextUtils.isEmpty(videoUrl)) {
            return "";
        }

        // Everything after the last '/' becomes the file name, query string included, so
        // ".../v/a.mp4" maps to <filesDir>/a.mp4. A URL with no '/' uses the whole string, and one
        // ending in '/' maps to the files directory itself.
        String fileName = videoUrl.substring(videoUrl.lastIndexOf('/') + 1, videoUrl.length());
        File file = new File(App.getInstance().getFilesDir(), fileName);
        LogUtil.info("MarketVideoRequest", "url:" + videoUrl + ", fileName: " + file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * 清除应用中未完整下载的文件
     */
    public static void clearIncompleteFiles() {
        // Scans only the top level of the files directory. It removes names starting with
        // "complete" and names containing "glue" after the first character; a name that starts
        // with "glue" does not match, because indexOf must be greater than 0.
        File filesDir = new File(App.getInstance().getFilesDir().getAbsolutePath());
        File[] files = null;
        if (filesDir.isDirectory()) {
            files = filesDir.listFiles();
        }

        if (files != null) {
            for (int i = 0; i < files.length; i ++) {
                String currFileName = files[i].getName();
                if (currFileName.startsWith("complete")) {
                    files[i].delete();
                } else if (currFileName.indexOf("glue") > 0){
                    files[i].delete();
                }
            }
        }
    }
}
