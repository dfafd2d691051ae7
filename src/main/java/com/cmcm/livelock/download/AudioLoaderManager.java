/*
 * Keeps the audio list and downloads single audio files. loadAudios serves the local database,
 * seeding five built-in entries when it is empty. Online at page zero it then checks a server
 * version and refetches page one only when that version differs, while later pages are fetched by
 * number and appended. Each network result goes into a synchronized in-memory list, is saved on a
 * background thread and reaches the caller as a copy, after which currentPage is recomputed.
 * downloadAudio maps a URL to a file in app storage and reports progress and outcome through a
 * listener, via a caller-supplied handler.
 */
package com.cmcm.livelock.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.livelock.bean.AudioInfo;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.config.ServerSetting;
import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.download.core.ApiError;
import com.cmcm.livelock.download.core.AudioListRequest;
import com.cmcm.livelock.download.core.DownloadManager;
import com.cmcm.livelock.download.core.DownloadTask2;
import com.cmcm.livelock.download.core.VersionRequest;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.SystemInfoLogger;
import com.cmcm.livelock.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AudioLoaderManager {

    /**
     * Built-in entries, filled once by getDefaultAudios and shared by reference. The page math in
     * notifyListResult and computePageCount subtracts its size, taking these entries to be part of
     * every list and total.
     */
    private final List<AudioInfo> defaultAudios = new ArrayList<>();

    /**
     * Fills the list only on the first call; later calls return the same list, so every result
     * built from it shares these AudioInfo objects. Each entry has a negative id from -1 to -5, a
     * URL passed through ServerSetting.resolve, and an MD5 that downloadAudio later passes to
     * DownloadManager.download.
     */
    private List<AudioInfo> getDefaultAudios() {
        if (defaultAudios.size() == 0) {
            AudioInfo audioInfo = new AudioInfo();
            audioInfo.setAudioId(-1L);
            audioInfo.setAudioUrl(ServerSetting.resolve("http://media.example/livelock/audio/22144f7f29e14cb4b1846517cc4f3b0f"));
            audioInfo.setName("PPAP Apple Pen");
            audioInfo.setDescription("Another BRAINWASH song!! Try it now!!");
            audioInfo.setAudioFileMd5("22144f7f29e14cb4b1846517cc4f3b0f");
            audioInfo.setImageUrl(ServerSetting.resolve("http://media.example/livelock/audioimg/37ba12388c611c390dc4137774dc1d6e"));
            AudioInfo audioInfo2 = new AudioInfo();
            audioInfo2.setAudioId(-2L);
            audioInfo2.setAudioUrl(ServerSetting.resolve("http://media.example/livelock/audio/fc8405737d5e4fbd34c1acb15c39d4a9"));
            audioInfo2.setName("Let it go");
            audioInfo2.setDescription("\"Let It Go\" is a song from Disney's film Frozen.");
            audioInfo2.setAudioFileMd5("fc8405737d5e4fbd34c1acb15c39d4a9");
            audioInfo2.setImageUrl(ServerSetting.resolve("http://media.example/livelock/audioimg/9da2b67385fd53fa1ca8eb2bdefc6d79"));

            AudioInfo audioInfo3 = new AudioInfo();
            audioInfo3.setAudioId(-3L);
            audioInfo3.setAudioUrl(ServerSetting.resolve("http://media.example/livelock/audio/cb3959f58d21fb000ff4e7b7cb09609d"));
            audioInfo3.setName("Banana Song");
            audioInfo3.setDescription("Minions - Banana Song, Ba,ba,ba...banana!");
            audioInfo3.setAudioFileMd5("cb3959f58d21fb000ff4e7b7cb09609d");
            audioInfo3.setImageUrl(ServerSetting.resolve("http://media.example/livelock/audioimg/f42de028c56f6c18cf2c699c8f7d0f6a"));

            AudioInfo audioInfo4 = new AudioInfo();
            audioInfo4.setAudioId(-4L);
            audioInfo4.setAudioUrl(ServerSetting.resolve("http://media.example/livelock/audio/9e793ca3923b714db54a3905eabb4ac8"));
            audioInfo4.setName("What Does The Fox Say?");
            audioInfo4.setDescription("Ylvis - The Fox :What Does The Fox Say?");
            audioInfo4.setAudioFileMd5("9e793ca3923b714db54a3905eabb4ac8");
            audioInfo4.setImageUrl(ServerSetting.resolve("http://media.example/livelock/audioimg/58ac7d7d3121b95f394e4d0897de3dc6"));

            AudioInfo audioInfo5 = new AudioInfo();
            audioInfo5.setAudioId(-5L);
            audioInfo5.setAudioUrl(ServerSetting.resolve("http://media.example/livelock/audio/3d6fd30b3ccdbec1ff76cf7e2790dcae"));
            audioInfo5.setName("Halo");
            audioInfo5.setDescription("A famous song of Beyonce.");
            audioInfo5.setAudioFileMd5("3d6fd30b3ccdbec1ff76cf7e2790dcae");
            audioInfo5.setImageUrl(ServerSetting.resolve("http://media.example/livelock/audioimg/fd2a990749b825d232f3328ea5183c2d"));
            // Added in id order -1 to -5, so a list seeded from the defaults starts with these
            // five.
            defaultAudios.add(audioInfo);
            defaultAudios.add(audioInfo2);
            defaultAudios.add(audioInfo3);
            defaultAudios.add(audioInfo4);
            defaultAudios.add(audioInfo5);

        }
        return defaultAudios;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static final class InstanceHolder {
        private static final AudioLoaderManager INSTANCE = new AudioLoaderManager();
    }

    public static AudioLoaderManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final RequestQueue requestQueue;
    private final Handler mainHandler;
    private final ContentSettings preferences;
    private Context context;
    /**
     * Number of server pages the in-memory list is taken to cover; notifyListResult rewrites it
     * after every delivery and reset sets it to zero.
     */
    private int currentPage;
    /**
     * Server count plus the built-ins, as last reported by the list API or restored from
     * preferences by reset; computePageCount derives its result from this.
     */
    private int totalCount;
    /**
     * Handed out only as copies; the synchronized wrapper makes each single call, such as clear,
     * addAll or the copy in notifyListResult, atomic.
     */
    private List<AudioInfo> audioList;

    private AudioLoaderManager() {
        context = App.getInstance();
        audioList = Collections.synchronizedList(new ArrayList<AudioInfo>());
        requestQueue = com.android.volley.extra.h.a(context).c();
        // loadFromDb reads the database elsewhere and hops back through this main-looper handler,
        // so its list changes and callbacks run on the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        preferences = ContentSettings.getInstance();
    }

    /**
     * Call before a fresh load. Page 0 makes the next loadAudios start from the database and the
     * version check, and the saved total lets hasMore answer before any network response.
     */
    public void reset() {
        currentPage = 0;
        totalCount = preferences.getAudioListTotalSize();
    }

    /**
     * True only when a page count is known and currentPage has reached it. Example: total 25 (20
     * server items) gives 2 pages, so currentPage 2 returns true and currentPage 1 returns false.
     */
    public boolean hasMore() {
        boolean hasMore = (computePageCount() > 0 && currentPage >= computePageCount());
        return hasMore;
    }

    /**
     * Offline, the database (or the built-ins) is served with no network call. Online at page 0,
     * the database is served first and a version check follows. Online at page n, page n+1 is
     * requested; for example, after 20 server items currentPage is 2, so page 3 is fetched.
     */
    public void loadAudios(AudioListCallback listCallback) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            loadLocalAudios(listCallback);
        } else {
            if (currentPage == 0) {
                loadFromDb(listCallback, true);
            } else {
                int page = currentPage + 1;
                getFromNetwork(listCallback, page);
            }
        }
    }

    /**
     * Only reached from loadFromDb with check set. A response with code 0 whose version differs
     * from the stored one triggers a page-one refetch. A matching version, any other code or a
     * request error reloads the database, so the callback is called a second time with the local
     * list.
     */
    private void checkNewVersion(final AudioListCallback listCallback) {
        VersionRequest request = new VersionRequest(
                new Response.Listener<VersionRequest.VersionResult>() {

                    @Override
                    public void onResponse(VersionRequest.VersionResult response) {
                        SystemInfoLogger.logIfEnabled(TAG, "checkNewVersion onResponse : code = " + response.code + ", version = " + response.version + ", local version = " + preferences.getAudioListVersionCode());
                        if (response.code == 0) {
                            if (response.version != preferences.getAudioListVersionCode()) {
                                getFromNetwork(listCallback, 1);
                            } else {
                                loadLocalAudios(listCallback);
                            }
                        } else {
                            loadLocalAudios(listCallback);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadLocalAudios(listCallback);
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(Consts.TIMEOUT_MS,
                Consts.MAX_RETRIES, Consts.BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Does nothing when listCallback is null. prevTotal keeps the total from before the response
     * overwrites it, so page one can tell whether the server count changed.
     */
    private void getFromNetwork(final AudioListCallback listCallback, final int page) {
        if (listCallback != null) {
            final int prevTotal = totalCount;
            String url = MarketUrls.getAudioListUrl(page, Consts.DEFAULT_PAGE_LENGTH);
            AudioListRequest listRequest = new AudioListRequest(url, new Response.Listener<AudioListRequest.AudioListResult>() {
                @Override
                public void onResponse(AudioListRequest.AudioListResult response) {
                    List<AudioInfo> defaultAudios = getDefaultAudios();
                    // The stored total includes the built-ins so computePageCount can subtract
                    // them again: 20 server items are stored as 25.
                    preferences.setAudioListTotalSize(response.counts + defaultAudios.size());
                    totalCount = response.counts + defaultAudios.size();
                    SystemInfoLogger.logIfEnabled(TAG, "getFromNetwork ：onResponse --> result size = " + (response.items == null ? 0 : response.items.size()));
                    List<AudioInfo> result = new ArrayList<>();
                    if (page == 1)  {
                        // An unchanged version and total with a non-empty list mean the local copy
                        // is current. The method returns without calling the callback, which
                        // already got the list from loadFromDb.
                        if (response.version == preferences.getAudioListVersionCode() && prevTotal == totalCount && !audioList.isEmpty()) {
                            return;
                        }
                        preferences.setAudioListVersionCode(response.version);
                        // Page one replaces everything: the list and database are cleared and the
                        // built-ins go first, matching the subtraction in notifyListResult.
                        clearList();
                        // Posted to BackgroundThread before saveAudios posts the insert below, so
                        // the delete is queued ahead of the new rows.
                        clearAudioDb();
                        result.addAll(defaultAudios);
                    }
                    // Later pages are appended after what is already held, so the list grows by
                    // one page per call.
                    result.addAll(response.items);

                    saveAudios(result);
                    addToList(result);
                    notifyListResult(listCallback);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    SystemInfoLogger.logIfEnabled(TAG, "onErrorResponse -- getFromNetwork -> error:" + (error == null ? null : error.toString()));
                    // On failure the callback still gets the whole list held so far, and
                    // currentPage is recomputed from it.
                    notifyListResult(listCallback);
                }
            });
            listRequest.setRetryPolicy(new DefaultRetryPolicy(Consts.TIMEOUT_MS,
                    Consts.MAX_RETRIES, Consts.BACKOFF_MULT));
            requestQueue.add(listRequest);
        }
    }

    /**
     * Runs the insert on BackgroundThread; null or empty input posts nothing. synchronized guards
     * only the post, not the database work.
     */
    private synchronized void saveAudios(final List<AudioInfo> audios) {
        if (audios != null && !audios.isEmpty()) {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    DaoFactory.getAudioInfoDao(context).saveAll(audios);
                }
            });
        }
    }

    /**
     * Returns as soon as the delete is queued; the rows may still exist when the caller continues.
     */
    private synchronized void clearAudioDb() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                DaoFactory.getAudioInfoDao(context).deleteAll();
            }
        });
    }

    private void loadLocalAudios(AudioListCallback listCallback) {
        loadFromDb(listCallback, false);
    }

    /**
     * Reads the database on BackgroundThread and applies the result on the main thread through
     * mainHandler. A non-empty table replaces the list. An empty or null result seeds the database
     * with the built-ins and shows them. With check set, the version check is sent only after the
     * local result is delivered.
     */
    private void loadFromDb(final AudioListCallback listCallback, final boolean check) {
        if (listCallback != null) {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    final List<AudioInfo> list = DaoFactory.getAudioInfoDao(context).findAll();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null && !list.isEmpty()) {
                                clearList();
                                addToList(list);
                                notifyListResult(listCallback);
                            } else if (list == null || list.size() == 0) {
                                List<AudioInfo> defaultAudioInfos = getDefaultAudios();
                                // Seeding means the next local load finds rows instead of falling
                                // back to the built-ins again.
                                saveAudios(defaultAudioInfos);
                                clearList();
                                addToList(defaultAudioInfos);
                                notifyListResult(listCallback);

                            }
                            if (check) {
                                checkNewVersion(listCallback);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Hands the callback a fresh copy, so the caller may keep or change it without touching
     * audioList.
     */
    private void notifyListResult(AudioListCallback listCallback) {
        List<AudioInfo> result;
        if (audioList != null && !audioList.isEmpty()) {
            result = new ArrayList<>(audioList);
        } else {
            result = new ArrayList<>();
        }

        if (listCallback != null) {
            listCallback.onLoaded(result);
        }

        // currentPage becomes the number of server pages the list covers, rounded up. Five
        // built-ins plus 23 items give 23 / 10 = 2 with remainder 3, so 3.
        int nVideos = result.size() - getDefaultAudios().size();
        int nPages = nVideos / Consts.DEFAULT_PAGE_LENGTH + (nVideos % Consts.DEFAULT_PAGE_LENGTH == 0 ? 0 : 1);
        currentPage = nPages;
    }

    private void clearList() {
        if (audioList != null) {
            audioList.clear();
        }
    }

    private void addToList(List<AudioInfo> items) {
        if (audioList != null && items != null) {
            audioList.addAll(items);
        }
    }

    /**
     * Returns -1 when no server items are known. The built-ins are not paged. Example: 25 with five
     * built-ins and a page length of 10 gives 2.
     */
    private int computePageCount() {
        int serverCount = totalCount - getDefaultAudios().size();
        return (serverCount > 0 ? serverCount / Consts.DEFAULT_PAGE_LENGTH + (serverCount % Consts.DEFAULT_PAGE_LENGTH == 0 ? 0 : 1) : -1);
    }

    public interface AudioListCallback {
        void onLoaded(List<AudioInfo> audios);
    }

    /**
     * Network and paging settings shared by the list request, the version request and the page
     * math.
     */
    public final static class Consts {
        final static int MAX_RETRIES = 3;
        final static int TIMEOUT_MS = 10000;
        /**
         * Volley's DefaultRetryPolicy adds timeout times multiplier on each retry, so with 1 the
         * 10000 ms timeout doubles per attempt: 10, 20, 40 and 80 seconds over three retries.
         */
        final static float BACKOFF_MULT = 1f;
        /**
         * Page size sent in the list URL and used to turn item counts into page numbers.
         */
        final static int DEFAULT_PAGE_LENGTH = 10;
    }

    private static final String TAG = "AudioLoaderManager";

    /**
     * Writes the AudioInfo, with its new local path, through the DAO on the calling thread.
     */
    private boolean updateVideoInfo2(final AudioInfo audioInfo) {
        return DaoFactory.getAudioInfoDao(context).updateVideoInfo(audioInfo);
    }

    private static final String AUDIO_LOADER_MANAGER = "AudioLoaderManager";

    /**
     * Delegates to DownloadManager.cancelAll; an audio download that ends through onCancel reaches
     * its listener as onFail.
     */
    public void cancelDownloads() {
        DownloadManager.getInstance().cancelAll();
    }

    /**
     * An empty URL fails with a parse error. The target file is named after the URL's last path
     * segment. If that file already exists, no download runs, the local path is stored and success
     * is reported at once. Otherwise DownloadManager fetches the file with the entry's MD5, and
     * each callback is relayed through the given handler.
     */
    public void downloadAudio(@NonNull final AudioInfo audioInfoItem, final Handler mainHandler, final AudioDownloadListener audioDownloadListener) {
        String url = audioInfoItem.getAudioUrl();
        if (TextUtils.isEmpty(url)) {
            notifyError(mainHandler, ApiError.parseError(), audioDownloadListener);
            return;
        }
        final File file = getAudioFile(url);
        // Only null when getAudioFile caught an exception, since the empty-URL case already
        // returned above.
        if (file == null) {
            notifyError(mainHandler, ApiError.emptyResponse(), audioDownloadListener);
        } else if (file.exists()) {
            audioInfoItem.setAudioLocalPath(file.getAbsolutePath());
            updateVideoInfo2(audioInfoItem);
            // Reported with a fixed ApiError rather than one from DownloadManager, since no
            // download ran.
            notifySuccess(mainHandler, audioDownloadListener, audioInfoItem, new ApiError(0L, 20009));
        } else {
            SystemInfoLogger.logIfEnabled(AUDIO_LOADER_MANAGER, "downloading Url :" + url);
            AudioDownloadTask downloadTask = new AudioDownloadTask();
            DownloadManager.getInstance().download(url, audioInfoItem.getAudioFileMd5(), downloadTask.getCompleted(),
                    downloadTask.getUrl(), file.getAbsolutePath(),
                    new DownloadManager.DownloadCallback() {
                        @Override
                        public void onProgress(final int progress) {
                            notifyProgress(mainHandler, audioDownloadListener, progress);
                        }

                        @Override
                        public void onSuccess(@NonNull final com.cmcm.livelock.download.core.ApiError apiError) {
                            // The path is stored and written to the database before the listener
                            // is told, so a listener that reads the database already sees the
                            // file.
                            audioInfoItem.setAudioLocalPath(file.getAbsolutePath());
                            updateVideoInfo2(audioInfoItem);
                            notifySuccess(mainHandler, audioDownloadListener, audioInfoItem, apiError);
                        }

                        @Override
                        public void onError(@NonNull final com.cmcm.livelock.download.core.ApiError apiError) {
                            notifyError(mainHandler, apiError, audioDownloadListener);
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled download is reported as onFail, separate from onError.
                            notifyFail(mainHandler, audioDownloadListener);
                        }
                    });
        }
    }

    /**
     * Counts running DownloadManager tasks under the tag that AudioDownloadTask passes to
     * DownloadTask2.
     */
    public boolean isSingleDownloading() {
        return DownloadManager.getInstance().getRunningCount("tag_single_download_for_audio") > 0;
    }

    /**
     * shouldRetry returns false, so a failed audio download goes straight to onError. isCancelable
     * returns true, so these tasks report themselves as cancelable.
     */
    private static class AudioDownloadTask extends DownloadTask2 {
        AudioDownloadTask() {
            super(true, "tag_single_download_for_audio");
        }

        @Override
        public boolean shouldRetry(com.cmcm.livelock.download.core.ApiError apiError) {
            return false;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /**
     * Each notify helper posts to the handler passed in, which shadows the mainHandler field. With
     * a null handler the listener runs on the calling thread. notifyFail, notifyProgress and
     * notifySuccess skip a null listener.
     */
    private void notifyFail(Handler mainHandler, final AudioDownloadListener audioDownloadListener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (audioDownloadListener != null) {
                        audioDownloadListener.onFail();
                    }
                }
            });
        } else if (audioDownloadListener != null) {
            audioDownloadListener.onFail();
        }
    }

    private void notifyProgress(Handler mainHandler, final AudioDownloadListener audioDownloadListener, final int progress) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (audioDownloadListener != null) {
                        audioDownloadListener.onProgress(progress);
                    }
                }
            });
        } else if (audioDownloadListener != null) {
            audioDownloadListener.onProgress(progress);
        }
    }

    private void notifySuccess(Handler mainHandler, final AudioDownloadListener audioDownloadListener, final AudioInfo audioInfoItem, final ApiError apiError) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (audioDownloadListener != null) {
                        audioDownloadListener.onSuccess(audioInfoItem, apiError);
                    }
                }
            });
        } else if (audioDownloadListener != null) {
            audioDownloadListener.onSuccess(audioInfoItem, apiError);
        }
    }

    private void notifyError(Handler mainHandler, final ApiError apiError, final AudioDownloadListener audioDownloadListener) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    audioDownloadListener.onError(apiError);
                }
            });
        } else {
            audioDownloadListener.onError(apiError);
        }
    }

    private File getAudioFile(String videoUrl) {
        File saveFile = null;
        try {
            if (!TextUtils.isEmpty(videoUrl)) {
                int index = videoUrl.lastIndexOf('/');
                String fileName = videoUrl.substring(index + 1, videoUrl.length());
                saveFile = new File(App.getAppContext().getFilesDir(), fileName);
                LogUtil.info(AUDIO_LOADER_MANAGER, "DownloadFilePath: " + saveFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveFile;
    }

    public interface AudioDownloadListener {
        void onFail();

        void onProgress(int progress);

        void onSuccess(@NonNull AudioInfo audioInfoItem, @NonNull ApiError apiError);

        void onError(@NonNull ApiError apiError);
    }
}
