/*
 * Builds and handles a horizontal row of share targets in a pop-up panel. The constructor fills
 * the row once. It first adds each app from SharePackages.PACKAGE_NAMES that is installed and has
 * an icon and a label. Only if none qualifies does it add the apps that resolve the share intent
 * for the callback's current item. Each row item is tagged with its package name. onClick maps
 * that tag back to a package and shares the current item's URL to it, trying the preset list
 * before the resolved list.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.ui.cover.ShareCallback;
import com.cmcm.livelock.ui.cover.SharePackages;
import com.cmcm.livelock.util.PackageUtil;
import com.cmcm.livelock.util.helper.ShareHelper;

import java.util.List;

public class CoverBottomSharePopControl extends PopControl implements View.OnClickListener {
    /**
     * Supplies the item being shared; it is read both when the fallback list is built and on every
     * click.
     */
    private final ShareCallback callback;
    private Context context;
    private HorizontalScrollView scrollView;
    /**
     * Null unless the fallback path ran; onClick checks this before searching it.
     */
    private List<ResolveInfo> shareTargets;

    public CoverBottomSharePopControl(ViewGroup popRoot, @NonNull View body, ShareCallback callback) {
        super(popRoot, body);

        this.callback = callback;

        populateShareTargets();
    }

    private void populateShareTargets() {
        // contentView is inherited from PopControl. Context is kept here for inflating items and
        // reading dimensions later.
        context = contentView.getContext();
        PackageManager pm = context.getPackageManager();
        scrollView = (HorizontalScrollView) contentView.findViewById(R.id.f1);
        LinearLayout container = (LinearLayout) contentView.findViewById(R.id.f2);

        for (int i = 0; i < SharePackages.PACKAGE_NAMES.length; i++) {
            PackageInfo packageInfo = PackageUtil.getPackageInfo(SharePackages.PACKAGE_NAMES[i]);
            if (packageInfo == null) {
                continue;
            }

            ApplicationInfo ai = packageInfo.applicationInfo;
            if (ai == null) {
                continue;
            }

            Drawable icon = ai.loadIcon(pm);
            CharSequence label = ai.loadLabel(pm);

            if (icon == null || TextUtils.isEmpty(label)) {
                continue;
            }

            container.addView(createItemView(SharePackages.PACKAGE_NAMES[i], icon, label));
        }

        // none of the preset apps is installed: list the apps resolved for the share
        if (container.getChildCount() <= 0) {
            // The intent carries the current item's share URL, so the fallback list reflects that
            // item as it stood when this control was built.
            shareTargets = PackageUtil.queryActivities(context,
                    ShareHelper.buildShareIntent(callback.getCurrentItem().getShareUrl()), 0);

            ResolveInfo info;

            for (int i = 0; i < shareTargets.size(); i++) {
                info = shareTargets.get(i);

                if (info == null) {
                    continue;
                }

                String packageName = info.activityInfo.packageName;
                Drawable icon = info.loadIcon(pm);
                CharSequence label = info.loadLabel(pm);

                // Activities of a package already in the row are skipped by tag lookup, so each
                // package appears once even when it resolves several share activities.
                if (TextUtils.isEmpty(packageName) || icon == null || TextUtils.isEmpty(label)
                        || container.findViewWithTag(packageName) != null) {
                    continue;
                }

                container.addView(createItemView(packageName, icon, label));
            }
        }
    }

    private View createItemView(Object tag, Drawable icon, CharSequence label) {
        // Inflated with no parent, so its layout params are null here and applyItemMargins creates
        // them.
        View ret = View.inflate(context, R.layout.ak, null);
        ImageView imageView = (ImageView) ret.findViewById(R.id.e7);
        TextView textView = (TextView) ret.findViewById(R.id.e8);

        ret.setTag(tag);
        imageView.setImageDrawable(icon);
        textView.setText(label);
        ret.setOnClickListener(this);

        applyItemMargins(ret);

        return ret;
    }

    private void applyItemMargins(View target) {
        int margin = context.getResources().getDimensionPixelSize(R.dimen.cg);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        if (lp == null) {
            // The width comes from a dimension resource, and a height of -2 is WRAP_CONTENT.
            lp = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.ck),
                    -2);
        }

        lp.leftMargin = lp.topMargin = lp.rightMargin = lp.bottomMargin = margin;

        target.setLayoutParams(lp);
    }

    @Override
    protected void scrollToStart() {
        super.scrollToStart();
        if (scrollView != null) {
            // Extends the base reset so the row also returns to its first item.
            scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
        }
    }

    @Override
    public void onClick(View target) {
        String shareUrl = callback.getCurrentItem().getShareUrl();
        boolean hasShared = false;

        // Matching tags against the preset list first covers the items added in the first pass.
        for (int i = 0, size = SharePackages.PACKAGE_NAMES.length; i < size; i++) {
            String packageName = SharePackages.PACKAGE_NAMES[i];

            if (packageName.equals(target.getTag())) {
                ShareHelper.share(context, ShareHelper.buildShareIntent(shareUrl), packageName);
                hasShared = true;
            }
        }

        // Fallback targets are only searched when no preset matched, and the first matching
        // package is shared once.
        if (!hasShared && shareTargets != null) {
            for (int i = 0; i < shareTargets.size(); i++) {
                ResolveInfo info = shareTargets.get(i);
                String packageName = info.activityInfo.packageName;

                if (TextUtils.isEmpty(packageName)) {
                    continue;
                }

                if (packageName.equals(target.getTag())) {
                    ShareHelper.share(context, ShareHelper.buildShareIntent(shareUrl), packageName);
                    break;
                }
            }
        }
    }
}
