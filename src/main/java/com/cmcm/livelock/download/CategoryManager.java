/*
 * Keeps the category list and delivers it to a caller. loadCategories first serves the local
 * database, or four built-in categories when it is empty, on the main thread. When online it also
 * requests the server list. If the version, the count or an empty in-memory list shows the local
 * copy is stale, it replaces the in-memory list and the database with the response and calls the
 * callback again. Database work runs on BackgroundThread, and list changes are posted back through
 * a main-looper handler.
 */
package com.cmcm.livelock.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.Category;
import com.cmcm.livelock.config.ContentSettings;
import com.cmcm.livelock.dao.DaoFactory;
import com.cmcm.livelock.download.core.CategoryRequest;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.security.util.NetworkUtils;
import com.cmcm.livelock.util.BackgroundThread;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryManager {
    private static class InstanceHolder {
        private final static CategoryManager INSTANCE = new CategoryManager();
    }

    public static CategoryManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface CategoryListCallback {
        void onLoaded(List<Category> categories);
    }

    private Handler mainHandler;
    private RequestQueue requestQueue;
    /**
     * Handed to callers directly, not copied, so later clears and additions change the list a
     * caller already holds.
     */
    private List<Category> categories;
    private Context context;

    private CategoryManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        context = App.getInstance();
        requestQueue = com.android.volley.extra.h.a(context).c();
        categories = Collections.synchronizedList(new ArrayList<Category>());
    }

    /**
     * The callback can fire twice: once with local data, then again with server or local data.
     * When the server reports nothing new, only the first delivery happens. Offline, the method
     * returns after queuing the local load.
     */
    public void loadCategories(final CategoryListCallback listener) {
        loadLocalCategories(listener);

        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        CategoryRequest request = new CategoryRequest(MarketUrls.getCategoryListUrl(), new Response.Listener<CategoryRequest.CategoryResult>() {
            @Override
            public void onResponse(CategoryRequest.CategoryResult response) {
                SystemInfoLogger.writeLog(TAG, "onResponse result:" + (response.categories == null ? 0 : response.categories.size()));
                List<Category> result = response.categories;
                final ContentSettings preferences = ContentSettings.getInstance();
                int total = preferences.getMarketVideoCategoryTotal();
                // A change of version or count, or an empty in-memory list, marks the data stale;
                // otherwise nothing happens and the caller keeps the local list.
                if (preferences.getMarketVideoCategoryVersion() != response.version
                        || total != response.counts
                        || CategoryManager.this.categories == null
                        || CategoryManager.this.categories.isEmpty()) {
                    preferences.setMarketVideoCategoryTotal(response.counts);
                    preferences.setMarketVideoCategoryVersion(response.version);
                    // An empty server list still updates the stored version and count, but the
                    // local data is delivered instead.
                    if (result == null || result.size() <= 0) {
                        loadLocalCategories(listener);
                    } else {
                        // Memory and database are cleared before the new list is added; the
                        // database delete is posted before the save.
                        clearCategories();
                        clearCategoryDb();

                        addCategories(result);
                        saveCategories(result);
                        notifyCategories(listener);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SystemInfoLogger.writeLog(TAG, "onErrorResponse volleyError:" + (error == null ? null : error.toString()));
                // A failed request delivers the local data again, as a second call to the
                // callback.
                loadLocalCategories(listener);
            }
        });
        // Same timeout, retry count and backoff as AudioLoaderManager.Consts.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1f));
        requestQueue.add(request);
    }

    /**
     * Built-ins use ids 2, 5, 4 and 3 with localized names. A new list is built on every call and
     * never written to the database, so each load with an empty table builds them again.
     */
    private List<Category> defaultCategories() {
        List<Category> list = new ArrayList<>();
        Category category0 = new Category(2, context.getString(R.string.bg));
        Category category1 = new Category(5, context.getString(R.string.bh));
        Category category2 = new Category(4, context.getString(R.string.bf));
        Category category3 = new Category(3, context.getString(R.string.be));

        list.add(category0);
        list.add(category1);
        list.add(category2);
        list.add(category3);
        return list;
    }

    private static final String TAG = "CategoryLManager";

    private void addCategories(List<Category> categoryList) {
        if (this.categories != null && categoryList != null) {
            this.categories.addAll(categoryList);
        }
    }


    private void clearCategories() {
        if (this.categories != null) {
            this.categories.clear();
        }
    }

    private void clearCategoryDb() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run(){
                DaoFactory.getCategoryDao(App.getInstance()).deleteAll();
            }
        });
    }

    private void notifyCategories(CategoryListCallback listener) {
        listener.onLoaded(categories);
    }

    private void loadLocalCategories(final CategoryListCallback listener) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                final List<Category> list = DaoFactory.getCategoryDao(context).findAll();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && !list.isEmpty()) {
                            clearCategories();

                            addCategories(list);
                            notifyCategories(listener);
                        } else {
                            SystemInfoLogger.writeLog(TAG, "getCategories from default !!!");
                            List<Category> defaultList = CategoryManager.this.defaultCategories();
                            clearCategories();
                            addCategories(defaultList);
                            notifyCategories(listener);
                        }
                    }
                });
            }
        });
    }

    private void saveCategories(final List<Category> list) {
        if (list != null && !list.isEmpty()) {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    DaoFactory.getCategoryDao(App.getInstance()).saveAll(list);
                }
            });
        }
    }

    /**
     * Empties both the in-memory list and the stored rows, so the next load shows the built-ins
     * until the server responds.
     */
    public void release() {
        clearCategories();
        clearCategoryDb();
    }
}
