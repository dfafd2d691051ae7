/*
 * Offers two choices, recording a video or choosing music, each opened with the "extra_source"
 * value taken from this activity's intent.
 */
package com.cmcm.livelock.settings.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cmcm.livelock.R;
import com.cmcm.livelock.media.ui.NewRecordActivity;
import com.cmcm.livelock.settings.ui.widget.TitleBarLayout;
import com.cmcm.livelock.ui.MusicListActivity;
import com.cmcm.livelock.ui.widget.swipeback.SwipeBackActivity;

public class VideoGuideActivity extends SwipeBackActivity implements View.OnClickListener {
    private TitleBarLayout titleBar;
    private View musicView;
    private View recordView;

    /**
     * Read from the intent in bindViews and again on each onResume; onStop sets it to 0.
     */
    private int source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ad);

        bindViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            source = intent.getIntExtra("extra_source", 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onResume sets this again from the intent.
        source = 0;
    }

    private void bindViews() {
        titleBar = (TitleBarLayout) findViewById(R.id.e9);
        musicView = findViewById(R.id.ez);
        recordView = findViewById(R.id.f0);

        // One listener serves the title bar and both choices; onClick tells them apart by view id.
        titleBar.setOnClickListener(this);
        recordView.setOnClickListener(this);
        musicView.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            source = intent.getIntExtra("extra_source", 0);
        }
    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {

        // mf closes the screen, f0 opens the recorder, ez opens the music list; other ids do
        // nothing.
        switch (view.getId()) {
            case R.id.mf: {
                finish();
                break;
            }
            case R.id.f0: {
                openRecorder();
                break;
            }
            case R.id.ez: {
                openMusicList();
                break;
            }

            default:
                break;
        }
    }

    private void openRecorder() {
        Intent intent = new Intent(this, NewRecordActivity.class);
        intent.putExtra("extra_source", source);
        // The recorder gets the current source and the "extra_only_video" extra set to false.
        intent.putExtra("extra_only_video", false);
        startActivity(intent);
    }

    private void openMusicList() {
        Intent intent = new Intent(this, MusicListActivity.class);
        intent.putExtra("extra_source", source);
        startActivity(intent);
    }

}
