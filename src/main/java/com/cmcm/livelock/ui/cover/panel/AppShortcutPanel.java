/*
 * Lists app icons in a horizontal scroller and shares the current video's share URL with whichever
 * app is tapped. Apps from the preset sharing list that report both an icon and a label come
 * first; only when none qualifies does it query the activities that accept the share intent and
 * list those, one item per package. Each item is tagged with its package name, and onClick maps
 * that tag back to a preset or resolved package. The video must be set before createView for the
 * fallback query to use its URL, and show resets the scroll position to the left edge.
 */
package com.cmcm.livelock.ui.cover.panel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.ui.cover.AppPackageLists;
import com.cmcm.livelock.util.PackageUtils;
import com.cmcm.livelock.util.image.ShareHelper;

import java.util.List;

/**
 * 应用图标列表面板
 */
class AppShortcutPanel extends BasePanel implements View.OnClickListener {
    private View container;
    private HorizontalScrollView scrollView;
    private VideoInfo videoInfo;
    /**
     * Filled only when the fallback path in createView runs; left null otherwise, which makes
     * onClick skip the resolved-app lookup.
     */
    private List<ResolveInfo> resolvedApps;

    AppShortcutPanel(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.ds, null);
        container = view.findViewById(R.id.dv);
        // The same view serves as the visibility container and the tap-to-close area.
        view.findViewById(R.id.dv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        container.setVisibility(View.VISIBLE);

        PackageManager pm = context.getPackageManager();
        scrollView = (HorizontalScrollView) view.findViewById(R.id.pv);
        LinearLayout appListRoot = (LinearLayout) view.findViewById(R.id.pw);

        // 优先显示预设列表中已安装的应用
        for (int i = 0; i < AppPackageLists.sharingAppPackages.length; i++) {
            // A null result or missing applicationInfo skips the package, so preset apps that
            // yield no info produce no item.
            PackageInfo pkgInfo = PackageUtils.getPackageInfo3(
                    AppPackageLists.sharingAppPackages[i]);
            if (pkgInfo == null || pkgInfo.applicationInfo == null) {
                continue;
            }
            Drawable drawable = pkgInfo.applicationInfo.loadIcon(pm);
            CharSequence label = pkgInfo.applicationInfo.loadLabel(pm);
            // An item needs both an icon and a non-empty label.
            if (drawable == null || TextUtils.isEmpty(label)) {
                continue;
            }

            View item = createAppItem(
                    AppPackageLists.sharingAppPackages[i], drawable, label);
            appListRoot.addView(item);
        }

        // 一个都没有则从系统分享列表中获取
        if (appListRoot.getChildCount() <= 0) {
            // Reached only when no preset app produced an item; without a video the query is built
            // from an empty URL.
            String videoUrl = videoInfo == null ? "" : videoInfo.getVideoShareUrl();
            Intent intent = ShareHelper.buildShareIntent(videoUrl, false);
            resolvedApps = PackageUtils.queryActivities(context, intent, 0);
            for (int i = 0; i < resolvedApps.size(); i++) {
                ResolveInfo info = resolvedApps.get(i);
                if (info == null) {
                    continue;
                }
                String pkg = info.activityInfo.packageName;
                Drawable drawable = info.loadIcon(pm);
                CharSequence label = info.loadLabel(pm);
                // The tag check keeps one item per package, so when several activities of one app
                // resolve, only the first is shown.
                if (TextUtils.isEmpty(pkg) || drawable == null || TextUtils.isEmpty(label)
                        || appListRoot.findViewWithTag(pkg) != null) {
                    continue;
                }
                View item = createAppItem(pkg, drawable, label);
                appListRoot.addView(item);
            }
        }

        return view;
    }

    /**
     * The tag is always a package name string, which onClick compares against preset and resolved
     * package names.
     */
    private View createAppItem(Object tag,
                               Drawable iconDrawable,
                               CharSequence label) {
        View item = View.inflate(context, R.layout.bo, null);
        ImageView icon = (ImageView) item.findViewById(R.id.i8);
        TextView text = (TextView) item.findViewById(R.id.i9);
        item.setTag(tag);
        icon.setImageDrawable(iconDrawable);
        text.setText(label);
        item.setOnClickListener(this);

        applyMargins(item);
        return item;
    }

    private void applyMargins(View item) {
        int margin = context.getResources()
                .getDimensionPixelSize(R.dimen.fc);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
        // A view inflated with no parent has no layout params, so one is created with a fixed
        // width from a dimension and wrapping height.
        if (params == null) {
            params = new LinearLayout.LayoutParams(
                    context.getResources().getDimensionPixelSize(R.dimen.fg),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The same dimension is used on all four sides.
        params.leftMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        item.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        // Without a video there is no URL to share, so the tap is ignored.
        if (videoInfo == null) {
            return;
        }
        boolean selected = false;
        String videoUrl = videoInfo.getVideoShareUrl();
        // 优先预设列表中的应用
        for (int i = 0; i < AppPackageLists.sharingAppPackages.length; i++) {
            // Compared with equals against the tag, so a non-string or null tag never matches.
            String packageName = AppPackageLists.sharingAppPackages[i];
            if (packageName.equals(v.getTag())) {
                ShareHelper.shareToPackage(
                        context,
                        ShareHelper.buildShareIntent(videoUrl, false),
                        packageName);
                // A preset match shares directly and does not notify the listener.
                selected = true;
            }
        }

        // resolvedApps is non-null only after the fallback query ran, so this branch can only
        // handle items that came from the system share list.
        if (!selected && resolvedApps != null) {
            // 系统分享列表
            for (int i = 0; i < resolvedApps.size(); i++) {
                String packageName = resolvedApps.get(i).activityInfo.packageName;
                if (!TextUtils.isEmpty(packageName) && packageName.equals(v.getTag())) {
                    ShareHelper.shareToPackage(
                            context,
                            ShareHelper.buildShareIntent(videoUrl, false),
                            packageName);
                    break;
                }
            }
            // Called whenever this branch runs, whether or not a resolved package matched the tag.
            if (listener != null) {
                listener.onVideoChanged(videoInfo);
            }
        }
    }

    @Override
    public void setVideo(VideoInfo videoInfo) {
        // Only stores the video; the icon list built in createView is not rebuilt, while onClick
        // reads the new video's URL.
        this.videoInfo = videoInfo;
    }

    @Override
    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (scrollView != null) {
            // Each time the panel is shown, the scroller starts again from its leftmost item.
            scrollView.fullScroll(View.FOCUS_LEFT);
        }
    }

    @Override
    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isFullWidth() {
        // PanelController matches on this flag, so show(video, false) picks this panel.
        return false;
    }
}
