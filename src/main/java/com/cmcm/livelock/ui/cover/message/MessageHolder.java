package com.cmcm.livelock.ui.cover.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.message.model.GroupedNotification;

import java.util.Locale;

/**
 * Base of the cover list's row holders.
 */
public abstract class MessageHolder extends RecyclerView.ViewHolder {

    protected Context context;
    /**
     * The context whose resources the row's icons come from.
     */
    protected Context hostContext;
    protected MessageClickListener clickListener;

    public MessageHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        hostContext = context;
    }

    public void setClickListener(MessageClickListener listener) {
        clickListener = listener;
    }

    public void bind(GroupedNotification message) {
    }

    public void recycle() {
    }

    /**
     * Applies the user's message style: the colour when one is set, and the alpha.
     */
    protected void applyTitleStyle(TextView view) {
        PrefsStore prefs = PrefsStore.getInstance(context);
        int color = prefs.getMessageStyleColor();
        if (color != 0) {
            view.setTextColor(color);
        }
        view.setAlpha(prefs.getMessageStyleAlpha() / 255f);
    }

    protected boolean isRtlLayout() {
        return ActivityLauncher.isRtlLocale(Locale.getDefault());
    }

    /**
     * Shows the message text. The row shows the time in its own view.
     */
    protected void bindBorderText(TextView view, String content, String time) {
        view.setText(content);
    }
}
