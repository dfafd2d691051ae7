/*
 * Runs the main screen's side drawer. init looks up the drawer views in MainActivity, fills a
 * four-item menu, sends avatar clicks to the activity, subscribes to EventBus and shows the
 * current login state. LoginStatus events then redraw the avatar and name header on the main
 * thread. Menu rows send a report code and open the history, favorites, creation or settings
 * screen. init must run before toggleDrawer, isDrawerOpen or closeDrawer, since they use the
 * drawer layout it finds; unregisterBus ends its subscription.
 */
package com.cmcm.livelock.ui.drawer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.album.adapter.ItemListAdapter;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.state.LoginStatus;
import com.cmcm.livelock.report.HomepageReport;
import com.cmcm.livelock.report.LoginReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.CreationActivity;
import com.cmcm.livelock.settings.ui.activity.FavoriteActivity;
import com.cmcm.livelock.settings.ui.activity.HistoryActivity;
import com.cmcm.livelock.settings.ui.activity.MainActivity;
import com.cmcm.livelock.settings.ui.activity.SettingsActivity;
import com.cmcm.livelock.settings.ui.widget.icon.DownloadIcon;
import com.cmcm.livelock.settings.ui.widget.icon.FileTimeIcon;
import com.cmcm.livelock.settings.ui.widget.icon.SettingsIcon;
import com.cmcm.livelock.settings.ui.widget.icon.VideoIcon;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;
import com.cmcm.livelock.util.VectorDrawableUtil;

import de.greenrobot.event.EventBus;

public class DrawerController {

    /**
     * Looked up once when the class loads, so it keeps the text of the locale current at that
     * moment.
     */
    private static final String defaultName = App.getInstance()
            .getResources().getString(R.string.c0);
    private VolleyImageView avatarView;
    private TextView nameView;
    private RecyclerView menuView;
    private MenuAdapter menuAdapter;
    private MainActivity activity;
    private DrawerLayout drawerLayout;
    private AvatarClickListener clickListener;

    public DrawerController(MainActivity activity) {
        this.activity = activity;
    }

    public void init() {
        drawerLayout = activity.findViewById(R.id.e0);
        avatarView = activity.findViewById(R.id.k7);
        nameView = activity.findViewById(R.id.k8);
        menuView = activity.findViewById(R.id.e2);
        initMenu();
        // MainActivity itself receives avatar clicks, so it has to implement AvatarClickListener.
        clickListener = activity;
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAvatarClick();
                }
            }
        });
        // EventBus finds onEventMainThread by its name and calls it on the main thread for each
        // posted LoginStatus.
        EventBus.getDefault().register(this);
        // Shows the state at init time, since events posted before registration are not delivered
        // to this subscriber.
        updateUserInfo(Account.getInstance().isLoggedIn());
    }

    private void initMenu() {
        menuView.setLayoutManager(new LinearLayoutManager(App.getInstance()));
        menuAdapter = new MenuAdapter(activity);
        menuView.setAdapter(menuAdapter);
    }

    /**
     * The isRegistered check lets this run before init or more than once without unregistering
     * twice.
     */
    public void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Gravity.START is the left edge in left-to-right layouts and the right edge in right-to-left
     * ones.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * When logged in, an empty avatar URL falls back to the bundled vector image, and an empty
     * nickname leaves the current name text unchanged. When logged out, the image URL is cleared
     * before the default drawable is set, and the name returns to defaultName.
     */
    private void updateUserInfo(boolean logged) {
        if (logged) {
            String avatar = Account.getInstance().getAvatar();
            String name = Account.getInstance().getNickname();
            if (!TextUtils.isEmpty(avatar)) {
                avatarView.setImageUrl(avatar);
            } else {
                avatarView.setImageDrawable(VectorDrawableUtil
                        .loadVectorDrawable(App.getInstance(),
                                R.drawable.dc));
            }
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }
        } else {
            avatarView.setImageUrl(null);
            avatarView.setImageDrawable(VectorDrawableUtil
                    .loadVectorDrawable(App.getInstance(),
                            R.drawable.dc));
            nameView.setText(defaultName);
        }
    }

    /**
     * Event 0 shows the account, event 1 clears it, and event 2 clears it and shows a short toast;
     * any other value changes nothing. A login report is sent only for event 0 with that exact
     * extra value.
     */
    public void onEventMainThread(LoginStatus status) {
        if (status.getEvent() == 0) {
            updateUserInfo(true);
            if (status.getExtra() == 100001) {
                LoginReport.report((byte) 3);
            }
        } else if (status.getEvent() == 1) {
            updateUserInfo(false);
        } else if (status.getEvent() == 2) {
            updateUserInfo(false);
            Toast.makeText(App.getInstance(), R.string.d3, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public interface AvatarClickListener {
        void onAvatarClick();
    }

    /**
     * Rows are fixed by menuTitles, and their order must match the cases in bindItem; a new title
     * without a new case gets no icon and no click action.
     */
    class MenuAdapter extends ItemListAdapter<String> {

        /**
         * The same MainActivity the controller holds, passed in by initMenu.
         */
        private Activity activity;
        String[] menuTitles = new String[]{
                App.getInstance().getString(R.string.g6),
                App.getInstance().getString(R.string.g5),
                App.getInstance().getString(R.string.eh),
                App.getInstance().getString(R.string.ej)
        };

        public MenuAdapter(Activity activity) {
            super(R.layout.bp);
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return menuTitles.length;
        }

        public String getTitle(int pos) {
            // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
            return menuTitles[pos];
        }

        @Override
        public void bindItem(final BaseViewHolder holder, int position) {
            String title = getTitle(position);
            // Holders are reused, so the icon and the click listener are both set anew on each
            // bind to match the row now shown.
            ImageView iconView = (ImageView) holder.getView(R.id.io);

            holder.setText(R.id.ip, title);

            // Position 0 opens history, 1 favorites, 2 creation and 3 settings; each handler sends
            // its report code first.
            switch (position) {
                case 0:
                    iconView.setBackground(new FileTimeIcon());
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHistory();
                        }
                    });
                    break;
                case 1:
                    iconView.setBackground(new DownloadIcon());
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFavorites();
                        }
                    });
                    break;
                case 2:
                    iconView.setBackground(new VideoIcon());
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCreation();
                        }
                    });
                    break;
                case 3:
                    iconView.setBackground(new SettingsIcon());
                    holder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openSettings();
                        }
                    });
                    break;

            }
        }

        private void openFavorites() {
            HomepageReport.report((byte) 11);
            Intent favor = new Intent(activity, FavoriteActivity.class);
            // Favorites is started for a result with request code 3, so its result returns to
            // MainActivity's onActivityResult; the other screens go through ActivityLauncher
            // without a result.
            activity.startActivityForResult(favor, 3);
        }

        private void openHistory() {
            HomepageReport.report((byte) 15);

            Intent intent = new Intent(activity, HistoryActivity.class);
            ActivityLauncher.startActivitySafely(activity, intent);
        }

        private void openCreation() {
            HomepageReport.report((byte) 12);

            Intent intent = new Intent(activity, CreationActivity.class);
            ActivityLauncher.startActivitySafely(activity, intent);
        }

        private void openSettings() {
            HomepageReport.report((byte) 19);

            Intent intent = new Intent(activity, SettingsActivity.class);
            ActivityLauncher.startActivitySafely(activity, intent);
        }

    }
}
