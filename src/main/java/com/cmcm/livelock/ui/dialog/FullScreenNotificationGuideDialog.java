/*
 * Full-screen notification guide held in a ViewStub that is inflated on first show. show fills the
 * image, makes the guide visible, applies an optional bitmap background and stores the callback. A
 * click on the title view dismisses the guide and fires the callback. A click on the close button
 * clears the first-show flag and opens the agency page. hide releases the background and image, so
 * each show sets them again.
 */
package com.cmcm.livelock.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.config.LockerSettings;
import com.cmcm.livelock.report.MessageNotiReport;
import com.cmcm.livelock.ui.dialog.action.ActionCallback;
import com.cmcm.livelock.util.LogUtil;

public class FullScreenNotificationGuideDialog extends BaseGuideDialog implements View.OnClickListener {

    private ImageView imageView;
    private Button closeButton;
    private TextView titleView;
    private ViewStub stubView;
    private View guideView;

    public FullScreenNotificationGuideDialog(ViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    public void init() {
        // Only the stub is looked up here; the real views do not exist until inflateViews runs.
        stubView = (ViewStub) container.findViewById(R.id.ek);
    }

    protected void inflateViews() {
        // A ViewStub can be inflated only once, so guideView serves as the inflated flag and later
        // shows reuse the same views.
        if (guideView == null) {
            guideView = stubView.inflate();
            this.titleView = (TextView) this.container.findViewById(R.id.ly);
            this.closeButton = (Button) this.container.findViewById(R.id.m2);
            this.imageView = (ImageView) this.container.findViewById(R.id.m0);

            guideView.setOnClickListener(this);
            this.closeButton.setOnClickListener(this);
            this.titleView.setOnClickListener(this);
        }
        this.imageView.setImageResource(R.drawable.k0);
    }

    @Override
    public void show(Bitmap background, ActionCallback callback) {
        inflateViews();
        MessageNotiReport.report((byte) 4, (byte) 12);

        LogUtil.info("FullScreenNotificationGuideDialog", "is background null:" + (background == null));
        this.imageView.setImageResource(R.drawable.k0);
        imageView.setVisibility(View.VISIBLE);
        guideView.setVisibility(View.VISIBLE);
        applyBackground(background);
        setListener(callback);
    }

    private void applyBackground(Bitmap background) {
        // A recycled bitmap cannot be drawn, so a null or recycled background keeps whatever
        // background the guide view already has, which is none after hide.
        if (background != null && !background.isRecycled()) {
            guideView.setBackground(new BitmapDrawable(guideView.getResources(), background));
        }
    }

    private void dismissGuide() {
        MessageNotiReport.report((byte) 4, (byte) 14);
        hide();
        // The callback is optional; hide has already run, so the listener sees the guide gone.
        if (listener != null) {
            listener.onAction();
        }
    }

    @Override
    public void hide() {
        LogUtil.info("FullScreenNotificationGuideDialog", "hide guide page");
        // These null checks let hide run before the first show, when neither view exists yet.
        if (guideView != null) {
            guideView.setBackground(null);
            guideView.setVisibility(View.GONE);
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        // False before inflation and after hide, which sets the guide to GONE.
        return guideView != null && guideView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly:
                dismissGuide();
                break;
            case R.id.m2:
                onEnableClicked();
                break;
        }
    }

    private void onEnableClicked() {
        MessageNotiReport.report((byte) 4, (byte) 13);
        LockerSettings.getInstance().setFirstTimeShowCover(false);
        openAgencyPage();
    }
}
