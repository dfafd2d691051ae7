/*
 * Debug overlay for the lock cover: a text view centred in the container shows the marked current
 * video's id, file MD5, frame URL and current flag. The text is refreshed when state 1001 or 1004
 * comes in. Tapping the text copies it to the clipboard and shows a short confirmation tip. The
 * lifecycle callbacks are left empty.
 */
package com.cmcm.livelock.ui.cover;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.cache.VideoInfoModel;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.widget.IntValueListener;
import com.cmcm.livelock.ui.cover.widget.WidgetListener;
import com.cmcm.livelock.ui.dialog.TipHelper;
import com.cmcm.livelock.util.StorageCheckUtil;

/**
 * Debug模式控制
 */
public class DebugModeControl implements View.OnClickListener,
		WidgetListener, IntValueListener {
    private ViewGroup container;
    private TextView infoText;
    private static final CharSequence CLIP_LABEL = "LiveLock_DebugMode";

    private Context context;

    public DebugModeControl(ViewGroup parent) {
        // The view found under R.id.kt is cast to RelativeLayout, so the overlay's centring rule
        // relies on that layout type.
        this.container = (RelativeLayout) parent
                .findViewById(R.id.kt);
        this.context = container.getContext();

        createInfoView();
    }

    private void createInfoView() {
        this.infoText = new TextView(this.context);
        this.infoText.setTextColor(Color.WHITE);
        this.infoText.setBackgroundColor(0x50000000);
        this.infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        this.infoText.setPadding(20, 10, 10, 20);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // A failure while adding the view is swallowed, so the constructor still finishes and the
        // click listener is still set.
        try {
            this.container.addView(this.infoText, params);
        } catch (Exception ex) {

        }

        this.infoText.setOnClickListener(this);
    }

    @Override
    public void onIntentReceived(Intent intent) {

    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onIndexSelected(int index) {

    }

    @Override
    public void onValueChanged(int state) {
        // Only states 1001 and 1004 refresh the text; all other codes are ignored.
        switch (state) {
			case 1001:
            case 1004:
                showVideoInfo();
                break;
        }
    }

    private void showVideoInfo() {
        // These defaults are shown when no marked video exists, for example "videoId = 0;" with an
        // empty MD5 and URL and isCurrent 0.
        String videoId = "0";
        String md5 = "";
        String url = "";
        int current = 0;

        VideoInfo markedVideo = VideoInfoModel.getInstance().getMarkedCurrentVideo();
        if (markedVideo != null) {
            md5 = markedVideo.getVideoFileMd5();
            url = markedVideo.getVideoFrameUrl();
            videoId = markedVideo.getVideoId();
            current = markedVideo.getCurrent();
        }

        // Four lines, each "name = value"; the same text goes to the on-screen view and to the
        // log.
        StringBuilder builder = new StringBuilder();
        builder.append("videoId = ").append(videoId).append(";\n");
        builder.append("fileMd5 = ").append(md5).append(";\n");
        builder.append("frameUrl = ").append(url).append("\n");
        builder.append("isCurrent = ").append(current);
        infoText.setText(builder.toString());

        StorageCheckUtil.logIfEnabled("DebugModeControl", "当前视频信息 : \n" + builder.toString());
    }

    @Override
    public void onClick(View v) {
        // The visible text is copied as plain text under CLIP_LABEL, and a centred tip is shown
        // for 1000 ms.
        if (infoText != null) {
            ClipboardManager cmb = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(CLIP_LABEL, infoText.getText());
            cmb.setPrimaryClip(clipData);

            TipHelper.show(container, "复制成功！", 1000, Gravity.CENTER);
            StorageCheckUtil.logIfEnabled("DebugModeControl", "复制成功 ！");
        }
    }
}
