/*
 * Settings row that previews, as up to six thumbnails, the apps in the notification filter list
 * that are also launchable on the device. Each bind applies the alpha rules and then loads the
 * list through a service connection: the first bind creates and binds it, later binds reuse it. A
 * load fetches the filter models over IPC, matches and sorts them against launcher apps in an
 * AsyncTask, then fills the thumbnails and appends the match count to the title on the main
 * thread. release unbinds the connection so the next bind opens a new one.
 */
package com.cmcm.livelock.settings.ui.preference;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.extra.VolleyImageView;
import com.android.volley.extra.g;
import com.cmcm.livelock.R;
import com.cmcm.livelock.binder.ServiceConnector;
import com.cmcm.livelock.message.ipc.AppNotifyFilterModel;
import com.cmcm.livelock.message.ipc.CoverIpcBinder;
import com.cmcm.livelock.message.ipc.CoverIpcBinderImpl;
import com.cmcm.livelock.settings.AppFilter;
import com.cmcm.livelock.settings.SortableIndexItem;
import com.cmcm.livelock.sysutil.PackageQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 带summary的预览界面
 */
public class CustomSummaryPreference extends Preference {
    private ServiceConnector binderConnection = null;
    private boolean enabledFlag = true;
    /**
     * Thumbnail slots in display order; showImages fills slot i with the i-th package, so at most
     * six icons appear.
     */
    private int[] thumbIds = {
            R.id.pb,
            R.id.pc,
            R.id.pd,
            R.id.pe,
            R.id.pf,
            R.id.pg,
    };
    /**
     * Rebuilt by collectPackages on the AsyncTask's background thread; the UI receives only a copy
     * of it.
     */
    private List<String> imageUrls = new ArrayList<String>();
    private View boundView;

    public CustomSummaryPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enabledFlag = true;
    }

    public CustomSummaryPreference(Context context) {
        this(context, null);
    }

    public CustomSummaryPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Kept so bindService and showImages can reach the row later; both return early while it
        // is null.
        boundView = super.onCreateView(parent);
        return boundView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateIconAlpha();
        applyAlpha(view);
        // Runs on every bind, so each rebind reloads the filter list and redraws the thumbnails.
        bindService();
    }

    @Override
    public boolean isEnabled() {
        return enabledFlag ? super.isEnabled() : true;
    }

    /**
     * 根据独有字段设置 view alpha
     */
    private void applyAlpha(View view) {
        if (enabledFlag) {
            view.setAlpha(1.0f);
            // When enabledFlag is on but the framework state is disabled, only the thumbnail
            // container is dimmed and the row stays at full opacity.
            if (!isEnabled()) {
                View disabledView = view.findViewById(com.cmcm.livelock.R.id.pa);
                if (disabledView != null) {
                    disabledView.setAlpha(0.4f);
                }
            } else {
                View enabledView = view.findViewById(com.cmcm.livelock.R.id.pa);
                if (enabledView != null) {
                    enabledView.setAlpha(1.0f);
                }
            }
        } else {
            view.setAlpha(0.4f);
        }
    }

    /**
     * 显示应用图标
     */
    private void showImages(List<String> imageUrls) {
        if (boundView == null) {
            return;
        }
        ViewGroup thumbContainer = (ViewGroup) boundView.findViewById(com.cmcm.livelock.R.id.pa);
        if (thumbContainer == null) {
            return;
        }
        // An empty list hides the whole strip rather than showing six blank slots.
        if (imageUrls.isEmpty()) {
            thumbContainer.setVisibility(View.GONE);
            return;
        }

        thumbContainer.setVisibility(View.VISIBLE);

        View tag = new View(getContext());
        tag.setTag(com.cmcm.livelock.R.id.u, 0);

        for (int i = 0; i < thumbIds.length; i++) {
            VolleyImageView thumb = (VolleyImageView) thumbContainer.findViewById(thumbIds[i]);
            // Slots past the list size are hidden: with 3 packages, slots 0 to 2 show and slots 3
            // to 5 are gone.
            if (i < imageUrls.size()) {
                thumb.setVisibility(View.VISIBLE);
                thumb.setImageUrl(g.c(imageUrls.get(i)).toString());
            } else {
                thumb.setVisibility(View.GONE);
            }
        }
        // With more than six packages, say 8, all six slots are used and the extra view ph becomes
        // visible; with exactly 6 it stays hidden.
        if (imageUrls.size() > thumbIds.length) {
            thumbContainer.findViewById(com.cmcm.livelock.R.id.ph).setVisibility(View.VISIBLE);
        } else {
            thumbContainer.findViewById(com.cmcm.livelock.R.id.ph).setVisibility(View.GONE);
        }
    }

    private void bindService() {
        if (boundView == null) {
            return;
        }

        // A new connection loads images from its onConnected callback; an existing one loads right
        // away.
        if (binderConnection == null) {
            ServiceConnector.Listener connectionListener = new ServiceConnector.Listener() {
                @Override
                public void onConnected() {
                    loadImages();
                }
            };

            binderConnection = new ServiceConnector(connectionListener);
            binderConnection.bind(getContext());
        } else {
            loadImages();
        }
    }

    private IBinder queryBinder(Class<?> cls) {
        return binderConnection.getBinderFor(cls);
    }

    private void loadImages() {
        IBinder binder = queryBinder(CoverIpcBinderImpl.class);
        // With no binder the whole load is skipped, leaving thumbnails and title as they were.
        if (binder != null) {
            final CoverIpcBinder coverIpcBinder = CoverIpcBinderImpl.asInterface(binder);
            try {
                // The filter list is fetched over IPC on the calling thread before the task
                // starts; a RemoteException is printed and nothing is shown.
                final List<AppNotifyFilterModel> filters = coverIpcBinder.getNotifyFilters();

                new AsyncTask<Void, Void, List<String>>() {
                    @Override
                    protected List<String> doInBackground(Void... p) {
                        // Matching against installed apps runs in the background; the result is
                        // copied so onPostExecute works on its own list.
                        collectPackages(filters);

                        List<String> images = new ArrayList<String>();
                        if (imageUrls != null) {
                            images.addAll(imageUrls);
                        }

                        return images;
                    }

                    @Override
                    protected void onPostExecute(List<String> images) {
                        updateUi(images);
                    }

                    protected void updateUi(List<String> images) {
                        showImages(images);
                        String title = getContext().getResources().getString(R.string.fg);
                        if (images != null && !images.isEmpty()) {
                            // Appends the count, so 8 matched packages give the base title
                            // followed by (8); with none the base title is used alone.
                            title += "(" + images.size() + ")";
                        }
                        setTitle(title);
                    }
                }.execute(new Void[0]);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得已经安装的应用的包名
     */
    private HashSet<String> getLaunchablePackages() {
        HashSet<String> packages = new HashSet<String>();
        Intent query = new Intent();
        query.setAction("android.intent.action.MAIN");
        // Asks for activities with MAIN and LAUNCHER; a package with several such activities is
        // stored once because the result is a set.
        query.addCategory("android.intent.category.LAUNCHER");

        try {
            List<ResolveInfo> applications = PackageQuery.queryActivities(getContext(), query);
            if (applications != null) {
                for (ResolveInfo r : applications) {
                    if (r != null && r.activityInfo != null && !TextUtils.isEmpty(r.activityInfo.packageName)) {
                        // Kept only when AppFilter returns info for the package and it is not this
                        // app's own package.
                        if (AppFilter.getInstance().getAppInfo(r.activityInfo.packageName) != null &&
                                !r.activityInfo.packageName.equals(getContext().getPackageName())) {
                            packages.add(r.activityInfo.packageName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure during the query returns whatever was added before it, possibly an empty
            // set.
            e.printStackTrace();
        }

        return packages;
    }

    /**
     * 从modelList中找出已安装的应用
     */
    private void collectPackages(List<AppNotifyFilterModel> modelList) {
        // Cleared first so a repeated load does not append to the previous run's results.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            imageUrls.clear();
        }

        List<SortableIndexItem> filterItems = new ArrayList<SortableIndexItem>();
        //排序
        for (AppNotifyFilterModel model : modelList) {
            filterItems.add(new SortableIndexItem(model.getPackageName(), getContext()));
        }
        // Sorted by SortableIndexItem's own ordering, so thumbnails follow that order rather than
        // the IPC order.
        Collections.sort(filterItems);

        for (SortableIndexItem item : filterItems) {
            // The launchable set is queried again for each item; a package is added only when it
            // is both in the filter list and launchable.
            for (String string : getLaunchablePackages()) {
                if (string != null && string.equals(item.name)) {
                    imageUrls.add(item.name);
                }
            }
        }
    }

    /**
     * 按可用状态设置 icon 的 alpha 值
     */
    private void updateIconAlpha() {
        Drawable icon = getIcon();
        if (icon != null) {
            if (this.isEnabled()) {
                icon.setAlpha(255);
            } else {
                // 255 / 5 * 2 = 102 in integer math, about 40% opacity.
                icon.setAlpha(255 / 5 * 2);
            }
        }
    }

    public void setEnabledFlag(boolean flag) {
        enabledFlag = flag;
        // notifyChanged makes the framework rebind the row, so the new alpha shows without waiting
        // for another refresh.
        this.notifyChanged();
    }

    public boolean getEnabledFlag() {
        return enabledFlag;
    }

    /**
     * The only place the connection is unbound; setting it to null makes the next bindService
     * create and bind a fresh connection.
     */
    public void release() {
        if (binderConnection != null) {
            binderConnection.unbind();
            binderConnection.clearConnection();
            binderConnection = null;
        }
    }
}
