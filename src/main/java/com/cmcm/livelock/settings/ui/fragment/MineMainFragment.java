/*
 * Profile page showing the signed-in account's avatar and nickname above a vertical card menu
 * whose entries open the history, favorite, creation and settings screens. The menu is built only
 * once the view exists and setData has been called, in whichever order those happen, using the
 * viewReady and dataPending flags. Login changes arrive as EventBus events on the main thread and
 * redraw the profile; the subscription starts when the view is created and ends in onDestroy.
 * Avatar taps go to the hosting activity when it implements AvatarClickListener.
 */
package com.cmcm.livelock.settings.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.login.model.Account;
import com.cmcm.livelock.login.state.LoginStatus;
import com.cmcm.livelock.report.HomepageReport;
import com.cmcm.livelock.report.LoginReport;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.settings.ui.activity.CreationActivity;
import com.cmcm.livelock.settings.ui.activity.FavoriteActivity;
import com.cmcm.livelock.settings.ui.activity.HistoryActivity;
import com.cmcm.livelock.settings.ui.activity.SettingsActivity;
import com.cmcm.livelock.settings.ui.adapter.CardListAdapter;
import com.cmcm.livelock.settings.ui.widget.icon.DownloadIcon;
import com.cmcm.livelock.settings.ui.widget.icon.FileTimeIcon;
import com.cmcm.livelock.settings.ui.widget.icon.SettingsIcon;
import com.cmcm.livelock.settings.ui.widget.icon.VideoIcon;
import com.cmcm.livelock.util.VectorDrawableUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MineMainFragment extends BaseMainFragment {
    /**
     * Resolved once, when the class is first loaded, from the application's resources rather than
     * the fragment's context.
     */
    private static final String defaultName = App.getInstance().getResources().getString(R.string.c0);
    private CardListAdapter adapter;
    private SpacingDecoration spacingDecoration;
    @Nullable
    private AvatarClickListener listener;
    private VolleyImageView avatarView;
    private TextView nameView;
    private boolean viewReady;
    private boolean dataPending;
    private final String tag = "MineMainFragment";

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // A host that does not implement AvatarClickListener leaves listener null, and avatar taps
        // are then ignored.
        try{
            listener = (AvatarClickListener) activity;
        }catch (Throwable ignore){

        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.bz, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadAccount();
        // onViewCreated runs again whenever the view is recreated while the fragment lives, and
        // this check keeps the same object from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void loadAccount() {
        boolean isLoggedIn = Account.getInstance().isLoggedIn();
		updateProfile(isLoggedIn);
    }

    private void initViews(View view){
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.k9);
		avatarView = (VolleyImageView) view.findViewById(R.id.k7);
		nameView = (TextView) view.findViewById(R.id.k8);

        adapter = new CardListAdapter();

        final int spacing = getResources().getDimensionPixelSize(R.dimen.ee);
        spacingDecoration = new SpacingDecoration(spacing);
        recyclerView.addItemDecoration(spacingDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

		bindAvatarClick();

        adapter.setClickListener(new CardListAdapter.CardClickListener(){
            @Override
            public void onCardClick(View view, CardListAdapter.CardItem item){
                onMenuSelected(item.type);
            }
        });
        // Set here so that a later setData builds the menu at once; if setData came first,
        // dataPending makes the menu load right here.
        viewReady = true;
        if (dataPending){
            loadMenu();
        }

    }

	private void bindAvatarClick() {
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAvatarClick();
				}
			}
		});
	}

    /**
     * Type codes 3 to 6 match the cards built in loadMenu. Each logs its own report code, then
     * starts its screen; any other type does nothing.
     */
    public void onMenuSelected(int type) {
        Intent intent;
        switch (type) {
            case 3:
                {
                    HomepageReport.report((byte) 15);
                    intent = new Intent(getContext(), HistoryActivity.class);
                    ActivityLauncher.startActivitySafely(getContext(), intent);
                }
                break;
            case 4:
                {
                    HomepageReport.report((byte) 11);
                    intent = new Intent(getContext(), FavoriteActivity.class);
                    ActivityLauncher.startActivitySafely(getContext(), intent);
                }
                break;
            case 5: {
                HomepageReport.report((byte) 12);
                intent = new Intent(getContext(), CreationActivity.class);
                ActivityLauncher.startActivitySafely(getContext(), intent);
                break;
            }
            case 6: {
                HomepageReport.report((byte) 19);
                intent = new Intent(getContext(), SettingsActivity.class);
                ActivityLauncher.startActivitySafely(getContext(), intent);
                break;
            }
        }
    }

    private void loadMenu() {
        List<CardListAdapter.CardItem> items = new ArrayList<>();
        items.add(new CardListAdapter.CardItem(3, new FileTimeIcon(), getContext().getString(R.string.g6)));
        items.add(new CardListAdapter.CardItem(4, new DownloadIcon(), getContext().getString(R.string.g5)));
        items.add(new CardListAdapter.CardItem(5, new VideoIcon(), getContext().getString(R.string.eh)));
        items.add(new CardListAdapter.CardItem(6, new SettingsIcon(), getContext().getString(R.string.ej)));

		// Set before the items reach the adapter so the first layout already knows which card to
		// space; with four cards lastPosition is 3.
		spacingDecoration.setLastPosition(items.size() - 1);
        adapter.setItems(items);
    }

    @Override
    public Fragment getFragment(){
        return this;
    }

    @Override
    public void setData(Object obj){
        // Marks the menu as wanted even before the view is ready, so initViews can build it later;
        // obj is not read.
        dataPending = true;
        if (viewReady){
            loadMenu();
        }
    }

    // Adds top spacing above the last card only
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int lastPosition;
        private int spacing;

        private SpacingDecoration(int spacing){
            this.spacing = spacing;
        }

		public void setLastPosition(int lastPosition) {
			this.lastPosition = lastPosition;
		}

		@Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the card at lastPosition gets top spacing; the others keep the zero offsets
            // RecyclerView resets outRect to before each call.
            final int pos = parent.getChildAdapterPosition(view);
			if (pos == lastPosition) {
                outRect.set(0, spacing, 0, 0);
            }
        }

    }

    public interface AvatarClickListener{
        void onAvatarClick();
    }

    @Override
    public boolean handleBackPressed(){
        return false;
    }

	/**
	 * true shows the account's avatar, or the placeholder drawable when the URL is empty, and its
	 * nickname, keeping the current text when the nickname is empty. false resets to the
	 * placeholder and defaultName.
	 */
	private void updateProfile(boolean expired) {
		if(expired){
			String avatarUrl = Account.getInstance().getAvatar();
            String name = Account.getInstance().getNickname();
            if (!TextUtils.isEmpty(avatarUrl)){
                avatarView.setImageUrl(avatarUrl);
            }else {
                avatarView.setImageDrawable(VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.dc));
            }
			if (!TextUtils.isEmpty(name)) {
				nameView.setText(name);
			}
		}else{
			avatarView.setImageUrl(null);
			avatarView.setImageDrawable(VectorDrawableUtil.loadVectorDrawable(App.getInstance(), R.drawable.dc));
			nameView.setText(defaultName);
		}
	}



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the register in onViewCreated; unregistering here keeps the subscription
        // alive across view recreation.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Event 0 redraws the profile from the account, and extra 100001 also logs report code 3.
     * Events 1 and 2 reset to the default profile, and 2 also shows a short toast; other event
     * values change nothing.
     */
    public void onEventMainThread(LoginStatus event) {
		if (event.getEvent()== 0) {
			updateProfile(true);
			if (event.getExtra()== 100001) {
				LoginReport.report((byte) 3);
			}
		}else if(event.getEvent()== 1){
			updateProfile(false);
		}else if(event.getEvent()== 2){
			updateProfile(false);
			Toast.makeText(App.getInstance(), R.string.d3, Toast.LENGTH_SHORT).show();
		}
	}

}
