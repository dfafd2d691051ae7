/*
 * Shows one or more videos in a swipeable pager and lets the user set the visible video as the
 * lock screen, delete it, reset its player or share its file. Intent extras fill videos and
 * videoId. The page-selected listener keeps videoId matched to the visible page, and most actions
 * find the current video again by looking videoId up in the adapter. Setting and deleting both end
 * the activity with a result that carries the video. Each time the activity starts, the adapter is
 * attached again; on stop it is paused and the share popup, which is built once and reused, is
 * dismissed.
 */
package com.cmcm.livelock.settings.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.a.a_2;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.common.ActivityStarter;
import com.cmcm.livelock.common.NavigationBarUtils;
import com.cmcm.livelock.report.PreviewReporter;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.stats.StatsManager;
import com.cmcm.livelock.ui.cover.LockerService;
import com.cmcm.livelock.ui.cover.SharePackages;
import com.cmcm.livelock.util.AppLogger;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.DebugLog;
import com.cmcm.livelock.util.PackageUtil;
import com.cmcm.livelock.util.helper.ShareHelper;
import com.cmcm.livelock.video.VideoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One click listener serves the toolbar icons, both buttons and every share item created here;
 * onClick tells them apart by view id.
 */
public class VideoPreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private VideoPreviewPagerAdapter adapter;

    private Button resetButton;
    private Button lockButton;

    private PopupWindow sharePopup;
    private HorizontalScrollView shareScrollView;
    /**
     * Filled only when no preset share package qualified; onClickShareApp searches it by package
     * name, so it must list the same apps the popup showed.
     */
    private List<ResolveInfo> shareResolveInfos;

    /**
     * Passed to the adapter in initViews and indexed by page position in onPageSelected and
     * getCurrentVideo.
     */
    List<VideoInfo> videos;
    /**
     * Key for every adapter lookup; set from the intent, then updated from onPageSelected.
     */
    long videoId;
    private int fromSource;

    /**
     * Puts a single video and the caller's source code in the intent, with no video list or id
     * extra, so loadArguments builds a one-item list from this video.
     */
    public static void start(Activity activity, int from, VideoInfo videoInfo, int requestCode) {
        Intent intent = new Intent(activity, VideoPreviewActivity.class);
        intent.putExtra("extra_video_info", videoInfo);
        intent.putExtra("extra_from", from);
        ActivityStarter.startForResult(activity,intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);
        loadArguments();
        initViews();
    }

    private void loadArguments() {
        // With no extras, videos stays null and videoId stays 0.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle args = getIntent().getExtras();
            videos = args.getParcelableArrayList("extra_videos");
            videoId = args.getLong("extra_video_id");
            fromSource = args.getInt("extra_from");
            // Without a list, a one-item list is built from extra_video_info (taking its id), or
            // else from the video VideoManager holds for videoId. For example, a video with id 42
            // and a non-empty URL gives videos=[that video] and videoId=42, while an empty URL
            // leaves the list empty.
            if(videos == null) {
                videos = new ArrayList<>();
                VideoInfo videoInfo;
                if(args.getParcelable("extra_video_info")!=null){
                    videoInfo = (VideoInfo)args.getParcelable("extra_video_info");
                    videoId = videoInfo == null ? videoId : videoInfo.getId();
                }else{
                    videoInfo = VideoManager.getInstance().getVideo(videoId);
                }
                if(videoInfo != null && !TextUtils.isEmpty(videoInfo.getUrl())) {
                    videos.add(videoInfo);
                }
            }
        }
    }

    private void initViews() {
        View box = findViewById(R.id.cu);
        box.findViewById(R.id.gu).setOnClickListener(this);
        box.findViewById(R.id.e).setOnClickListener(this);
        box.findViewById(R.id.gv).setOnClickListener(this);
        lockButton = (Button)findViewById(R.id.cw);
        lockButton.setOnClickListener(this);
        resetButton = (Button)findViewById(R.id.cv);
        resetButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.ct);
        // The adapter is created here but attached to the pager only in updatePager, on each
        // start.
        adapter = new VideoPreviewPagerAdapter(this, videos);
        viewPager.a(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving videoId to the selected page means later actions such as lock, delete and
                // share act on the video the user sees.
                VideoInfo vi = videos.get(position);
                videoId = vi.getId();
                DebugLog.d("VideoPreview", "onPageSelected : position = " + position + "videoInfo = " + vi.getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback was paused in onStop, so the adapter is attached again here and the pager
        // returns to videoId's page.
        updatePager();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter is checked for null because releaseAdapter clears it.
        if(adapter != null) {
            adapter.pause();
        }
        dismissSharePopup();
    }

    private void dismissSharePopup() {
        if(sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    private void updatePager() {
        if(viewPager != null && adapter != null) {
            viewPager.setAdapter(adapter);
            int currposition = adapter.getPosition(videoId);
            // -1 means videoId is not in the adapter; the pager then stays on its default page.
            if(currposition != -1) {
                viewPager.setCurrentItem(currposition);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // R.id.cw is lockButton and R.id.cv is resetButton; the other ids belong to views inside
        // the R.id.cu box.
        switch (v.getId()) {
            case R.id.gu:
                finish();
                break;
            case R.id.cw:
                setAsLockScreen();
                break;
            case R.id.e:
                deleteVideo();
                break;
            case R.id.gv:
                showSharePopup();
                break;
            case R.id.cv:
                resetVideoState();
                break;
        }
        // Share items are created without an id
        if (v.getId() == -1) {
            onClickShareApp(v);
        }
    }

    /**
     * Stores the video as the lock screen, reports code 6 and records stat 10, then broadcasts so
     * cached video lists refresh. It then returns result 101 and finishes. LockerService starts
     * 200 ms later with the application context, which outlives this finishing activity.
     */
    private void setAsLockScreen() {
        VideoInfo videoInfo = getCurrentVideo();
        if(videoInfo == null) {
            AppLogger.e("VideoPreview", "Set LockScreen Failed !!!!");
            return;
        } else {
            VideoManager.getInstance().setLockScreenVideo(videoInfo);
            PreviewReporter.report((byte) 6, fromSource, videoInfo.getId());
            StatsManager.getInstance().record(10);
            sendRefreshBroadcast();
            finishWithResult(101,videoInfo);
            BackgroundThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LockerService.start(App.getInstance().getApplicationContext());
                }
            }, 200L);
        }

    }

    private void sendRefreshBroadcast(){
        Intent intent = new Intent("com.cmcm.livelock.refresh_videoloader_cache");
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * Reports code 7, removes the video through VideoManager and finishes with result 100.
     */
    private void deleteVideo() {
        VideoInfo videoInfo = getCurrentVideo();
        if(videoInfo == null) {
            AppLogger.e("VideoPreview", "Cancel Collect Failed !!!!");
            return;
        }
        PreviewReporter.report((byte) 7, fromSource, videoInfo.getId());
        VideoManager.getInstance().removeVideo(videoInfo);
        finishWithResult(100,videoInfo);
    }

    /**
     * Results 100 (delete) and 101 (lock screen) both put the video under
     * result_delete_video_info, so callers must branch on the result code, not on the extra.
     */
    private void finishWithResult(int result,VideoInfo vi){
        Intent intent = new Intent();
        intent.putExtra("result_delete_video_info",vi);
        setResult(result, intent);
        finish();
    }

    /**
     * Converts videoId to a page index and bounds-checks it against videos. It returns null when
     * the adapter is released, the id is not found, or the index is past the end (for example
     * index 3 with 3 videos).
     */
    private VideoInfo getCurrentVideo() {
        if(adapter == null) {
            return null;
        }
        int position = adapter.getPosition(videoId);
        if(position == -1 || position >= videos.size()) {
            return null;
        }
        return videos.get(position);
    }

    private void showSharePopup() {
        // The tap is reported with code 8 before either branch, even if nothing is then shared.
        PreviewReporter.report((byte) 8, fromSource, videoId);
        int pos = ShareHelper.getDefaultShareIndex();
        // If ShareHelper gives a default app index of 0 or more, the file goes straight to that
        // app and no popup appears.
        if(pos > -1){
            VideoInfo vi = getCurrentVideo();
            if(vi != null) {
                ShareHelper.shareToDefault(VideoPreviewActivity.this, pos, vi.getFilePath());
            }
        }else{
            // The popup and its items are built on first use and reused after that, so the listed
            // apps come from the video that was current then. A click still resolves the video
            // again through getCurrentVideo.
            if(sharePopup == null) {
                View layout = View.inflate(this, R.layout.an, null);
                // On KitKat and later, devices with a navigation bar get bottom padding of the
                // bar's height so the share items sit above it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && NavigationBarUtils.hasNavigationBar(this)) {
                    layout.setPadding(0,0,0, NavigationBarUtils.getNavigationBarHeight(App.getInstance()));
                }
                fillShareApps(layout);
                if(shareScrollView != null) {
                    shareScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
                sharePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                sharePopup.setOutsideTouchable(true);
                // A transparent background is set along with outside-touchable, so a touch outside
                // the popup can dismiss it.
                sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setButtonsVisibility(View.VISIBLE);
                    }
                });
                sharePopup.setAnimationStyle(R.style.ia);
            }
            ViewGroup mainBox = (ViewGroup) findViewById(R.id.cs);
            sharePopup.showAtLocation(mainBox, Gravity.BOTTOM, 0, 0);
            // The buttons are hidden while the popup shows; the dismiss listener set above makes
            // them visible again.
            setButtonsVisibility(View.INVISIBLE);
        }

    }

    private void setButtonsVisibility(int visibility) {
        lockButton.setVisibility(visibility);
        resetButton.setVisibility(visibility);
    }

    /**
     * Adds one item per preset package that is installed and has both an icon and a label. Only if
     * none qualify does it list every activity that handles a share intent for the current video's
     * file. Each item's tag is its package name.
     */
    private void fillShareApps(View layout) {
        PackageManager pm = this.getPackageManager();
        shareScrollView = (HorizontalScrollView) layout.findViewById(R.id.f1);
        LinearLayout box = (LinearLayout) layout.findViewById(R.id.f2);
        //add default share apps.
        for(int i = 0;i < SharePackages.packages.length ;i ++) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(SharePackages.packages[i]);
            if (packageInfo == null) {
                continue;
            }
            ApplicationInfo info = packageInfo.applicationInfo;
            if (info == null) {
                continue;
            }
            Drawable d = info.loadIcon(pm);
            CharSequence t = info.loadLabel(pm);
            if(d != null && !TextUtils.isEmpty(t)) {
                View view = createShareItem(SharePackages.packages[i], d, t);
                box.addView(view);
            }
        }

        // Once any preset item has been added, the queried list is skipped and shareResolveInfos
        // stays null.
        if(box.getChildCount() > 0) {
            return;
        }
        int position = adapter.getPosition(videoId);
        // With videoId not found, the box stays empty and the popup shows no items.
        if(position == -1) {
            return;
        }
        //add other share apps
        shareResolveInfos = PackageUtil.queryActivities(this, ShareHelper.createShareIntent(videos.get(position).getFilePath()), (int)0);
        for(int i = 0; i < shareResolveInfos.size(); i++) {
            ResolveInfo resolve = shareResolveInfos.get(i);
            if(resolve == null) {
                continue;
            }
            String packageName = resolve.activityInfo.packageName;
            Drawable d = resolve.loadIcon(pm);
            CharSequence t = resolve.loadLabel(pm);
            if(!TextUtils.isEmpty(packageName) && d != null && !TextUtils.isEmpty(t)) {
                View view = createShareItem(packageName, d, t);
                box.addView(view);
            }
        }
    }

    /**
     * Items get no id, and that is how onClick sends their taps to onClickShareApp; the tag holds
     * the package name that onClickShareApp compares.
     */
    private View createShareItem(Object tag, Drawable d, CharSequence t) {
        View view = View.inflate(this, R.layout.ak, null);
        ImageView iv = (ImageView)view.findViewById(R.id.e7);
        TextView tv = (TextView)view.findViewById(R.id.e8);
        view.setTag(tag);
        iv.setImageDrawable(d);
        tv.setText(t);
        view.setOnClickListener(this);
        applyItemMargins(view);
        return view;
    }

    private void applyItemMargins(View view) {
        // A view inflated without a parent may have no layout params. In that case, new
        // LinearLayout params are built with width R.dimen.ck and wrapped height; then all four
        // margins are set to R.dimen.cg.
        int margin = App.getInstance().getResources().getDimensionPixelSize(R.dimen.cg);
        ViewGroup.MarginLayoutParams params =
            (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                App.getInstance().getResources().getDimensionPixelSize(R.dimen.ck),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;

        view.setLayoutParams(params);

    }

    /**
     * Tries the tapped item's tag against the preset packages first. Only when none match does it
     * search the queried activities.
     */
    public void onClickShareApp(View v) {
        VideoInfo videoInfo = getCurrentVideo();
        if(videoInfo == null) {
            return;
        }
        String filepath = videoInfo.getFilePath();
        boolean success = false;
        int length = SharePackages.packages.length;
        for(int i = 0; i < length; i++) {
            String packageName = SharePackages.packages[i];
            if(packageName.equals(v.getTag())) {
                success = true;
                ShareHelper.shareToPackage(VideoPreviewActivity.this, ShareHelper.createShareIntent(filepath), packageName);
            }
        }
        // shareResolveInfos is null when preset items filled the popup, so this search runs only
        // for popups built from queried apps.
        if(!success && shareResolveInfos != null) {
            for(int i = 0; i < shareResolveInfos.size(); i++) {
                String packageName = shareResolveInfos.get(i).activityInfo.packageName;
                if(!TextUtils.isEmpty(packageName) && packageName.equals(v.getTag())) {
                    ShareHelper.shareToPackage(VideoPreviewActivity.this, ShareHelper.createShareIntent(filepath), packageName);
                    break;
                }
            }
        }
    }

    private void resetVideoState() {
        // Acts only when the adapter has a player for videoId, calling it with 0L and then true.
        if(adapter != null && adapter.getPlayer(videoId)!=null) {
            a_2 item = adapter.getPlayer(videoId);
            item.a(0L);
            item.b(true);
        }
        // The reset is reported with code 5 even when no player was found.
        PreviewReporter.report((byte) 5, fromSource, videoId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released before the list and pager references are dropped.
        releaseAdapter();
        videos.clear();
        videos = null;
        viewPager = null;
    }

    /**
     * Setting adapter to null after release makes getCurrentVideo, onStop and updatePager treat it
     * as absent.
     */
    private void releaseAdapter(){
        if(adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

}
