/*
 * Screen where the user types a feedback message and an optional contact and sends them. The
 * sending is handed to KLocalService, and the result comes back over the default EventBus as an
 * ExpiringString delivered on the main thread. The activity is registered with the bus from
 * onCreate until onDestroy.
 */
package com.cmcm.livelock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.holder.ExpiringString;
import com.cmcm.livelock.service.KLocalService;
import com.cmcm.livelock.settings.ui.activity.FixedAppCompatActivity;

import de.greenrobot.event.EventBus;

/**
 * Feedback screen: the user writes a message (and optionally a contact) and sends it; the upload
 * with the logs runs in KLocalService, whose result arrives as an ExpiringString event.
 */
public class FeedbackActivity extends FixedAppCompatActivity implements View.OnClickListener {

    private EditText contentView;
    private EditText contactView;
    private Button sendButton;

    public static void start(Activity activity) {
        ActivityLauncher.startActivitySafely(activity, new Intent(activity, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        contentView = (EditText) findViewById(R.id.feedback_content);
        contactView = (EditText) findViewById(R.id.feedback_contact);
        sendButton = (Button) findViewById(R.id.feedback_send);
        sendButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering results to an
        // activity that is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        String content = contentView.getText().toString().trim();
        // The message is trimmed, so input made only of whitespace counts as empty and just shows
        // a toast.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled while the upload runs, so repeated taps do not send again;
        // only a failed result enables it again.
        sendButton.setEnabled(false);
        sendButton.setText(R.string.feedback_sending);
        // The contact is trimmed as well, and an empty contact is allowed.
        KLocalService.startFeedbackUpload(this, content, contactView.getText().toString().trim(),
                null, 0, null, null);
    }

    /**
     * Any ExpiringString posted on the default bus reaches this method, not only the reply to this
     * screen's request. A result with non-null text counts as success and closes the screen; a
     * null result or null text restores the button.
     */
    public void onEventMainThread(ExpiringString result) {
        if (result != null && result.getText() != null) {
            Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, R.string.feedback_failed, Toast.LENGTH_SHORT).show();
            sendButton.setEnabled(true);
            sendButton.setText(R.string.feedback_send);
        }
    }
}
