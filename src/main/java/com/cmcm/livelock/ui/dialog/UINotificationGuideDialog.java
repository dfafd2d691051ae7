/*
 * Variant of the full-screen guide that sets a different message text and, on enable, only starts
 * the agency page.
 */
package com.cmcm.livelock.ui.dialog;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.AgencyActivity;

public class UINotificationGuideDialog extends FullScreenNotificationGuideDialog {

    public UINotificationGuideDialog(ViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    protected void inflateViews() {
        super.inflateViews();
        // Runs after super so the text view exists; the text is set again on every show.
        TextView tv = (TextView) container.findViewById(R.id.m1);
        tv.setText(R.string.ft);
    }

    /**
     * Unlike the base version, this neither hides the guide nor sends the cover manager's default
     * message, so the guide stays visible.
     */
    @Override
    protected void openAgencyPage() {
        Intent intent = new Intent(App.getInstance(), AgencyActivity.class);
        intent.putExtra("extra_msg_guide_from_type", 4);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(App.getInstance(), intent);
    }
}
