/*
 * Extends the base row with a stack of ten bordered text views, a count badge, a "more" label and
 * a second time label. The constructor looks up these views, records touch coordinates, handles
 * long clicks and gives every border view except the first a top line. bind runs the base bind,
 * then fills the first border view with a group's first item or with the single message, and sets
 * the badge from the message count. recycle clears the badge, the "more" text and the leading
 * visible border views so a reused row starts empty.
 */
package com.cmcm.livelock.ui.cover.message;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.message.model.GroupedNotification;
import com.cmcm.livelock.message.model.NotificationItem;
import com.cmcm.livelock.ui.common.LineStyle;
import com.cmcm.livelock.ui.widget.BorderTextView;
import com.cmcm.livelock.util.DateTimeUtils;

import java.util.List;

public class NormalMessageHolder extends BaseMessageHolder implements View.OnClickListener {

    /**
     * Order matters: index 0 is the only view bind fills and the only one without a top divider.
     */
    static int[] borderViewIds = new int[]{R.id.ll, R.id.ln, R.id.lo, R.id.lp,
            R.id.lq, R.id.lr, R.id.ls, R.id.lt,
            R.id.lu, R.id.lv};

    /**
     * Raw screen coordinates of the last down or move event on the row; this class only writes
     * them.
     */
    private float lastRawX;
    private float lastRawY;

    public boolean selected;

    private FrameLayout countContainer;
    private TextView countView;
    private TextView moreCountView;
    private TextView titleView2;

    private BorderTextView[] borderViews;
    /**
     * Key of the bound message, kept for the long-click handler.
     */
    private String senderPackage;

    public NormalMessageHolder(View view, MessageAdapter adapter) {
        super(view);

        bindView(itemView);

        itemView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the row's click and long-click handling;
                // this listener only records the position.
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                return false;
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // When the key is null or lacks the com.cmcm.livelock prefix, an empty anonymous
                // object is posted to the default EventBus and true consumes the long press. Keys
                // with the prefix return false and let the press pass on.
                if (senderPackage == null || !senderPackage.startsWith("com.cmcm.livelock")) {
                    de.greenrobot.event.EventBus.getDefault().post(new Object() {
                    });
                    return  true;
                }
                return false;

            }
        });

        borderViews = new BorderTextView[borderViewIds.length];
        int color = Color.parseColor("#8cffffff");
        LineStyle style = new LineStyle(color, 2, 0,
                ActivityLauncher.dpToPx(context, 6));
        for (int i = 0, size = borderViews.length; i < size; i++) {
            BorderTextView view1 = (BorderTextView) itemView
                    .findViewById(borderViewIds[i]);
            // The first view is skipped so dividers fall only between stacked entries; bind later
            // reapplies the same style with setTopLine.
            if (i != 0) {
                view1.getBorderHelper().setTopLineWithPadding(style);
            }
            borderViews[i] = view1;
        }

    }

    private void bindView(View itemView) {
        countContainer = (FrameLayout) itemView.findViewById(R.id.li);
        countView = (TextView) itemView.findViewById(R.id.lj);
        moreCountView = (TextView) itemView.findViewById(R.id.lw);
        titleView2 = (TextView) itemView.findViewById(R.id.lk);
    }

    @Override
    public void bind(final GroupedNotification message) {
        super.bind(message);
        // Reset variables
        int count = 1;
        senderPackage = message.getKey();

        int color = Color.parseColor("#8cffffff");
        LineStyle style = new LineStyle(color, 2, 0,
                ActivityLauncher.dpToPx(context, 6));
        for (int i = 0, size = borderViews.length; i < size; i++) {
            BorderTextView view = borderViews[i];
            if (i != 0) {
                view.getBorderHelper().setTopLine(style);
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onMessageClick(message);
            }
        });

        // For a group, count comes from the message and only the first NotificationItem is shown;
        // its timestamp feeds both the border text and titleView2. A null or empty item list
        // leaves the count set but border view 0 untouched.
        if (message.isGroup()) {
            count = message.getCount();
            List<NotificationItem> messageList = message.getMessages();
            if (messageList != null && messageList.size() > 0) {
                NotificationItem item = messageList.get(0);
                String time = DateTimeUtils.formatTimestamp(context,
                        item.getTimestamp());
                BorderTextView holder = borderViews[0];
                holder.setMaxLines(Integer.MAX_VALUE);
                bindBorderText(holder, item.getContent(), time);
                holder.setVisibility(View.VISIBLE);
                titleView2.setText(time);
            }
        } else {
            // A single message uses its own content and timestamp, and views 1 to 9 are hidden.
            String time = DateTimeUtils.formatTimestamp(context,
                    message.getTimestamp());

            borderViews[0].setVisibility(View.VISIBLE);
            borderViews[0].setMaxLines(Integer.MAX_VALUE);
            titleView2.setText(time);

            bindBorderText(borderViews[0], message.getContent(), time);

            // Hide redundant border views
            for (int i = 1, size = borderViews.length; i < size; i++) {
                borderViews[i].setVisibility(View.GONE);
            }
        }

        // count stays 1 for a non-group, so the badge and the "more" label are hidden; a group
        // count of 0 or 1 hides them too.
        if (count <= 1) {
            countContainer.setVisibility(View.GONE);
            moreCountView.setVisibility(View.GONE);
        } else {
            countContainer.setVisibility(View.VISIBLE);
            // The badge background changes at two digits: 9 uses jy and 10 uses jx.
            if (count >= 10) {
                countContainer.setBackgroundResource(R.drawable.jx);
            } else {
                countContainer.setBackgroundResource(R.drawable.jy);
            }

            // Messages beyond the one filled border view go to the "more" text. For example, a
            // count of 14 gives moreCount 13.
            int moreCount = count - 1;
            if (moreCount > 0) {
                moreCountView.setVisibility(View.VISIBLE);
                moreCountView.setText(context.getString(R.string.ep,
                        moreCount));
                // The text is half-transparent black in a right-to-left layout and
                // half-transparent white otherwise.
                moreCountView.setTextColor(isRtlLayout() ? 0x80000000
                        : 0x80ffffff);
            } else {
                moreCountView.setVisibility(View.GONE);
            }

            // Values above 99 are capped: 150 shows "99+" while 99 shows "99".
            String countString = count > 99 ? "99+" : String.valueOf(count);
            countView.setText(countString);
        }

    }

    @Override
    public void recycle() {
        super.recycle();

        // Reset state
        countView.setText(null);

        // Replaces the background resource set in bind with a transparent colour.
        countContainer.setBackgroundColor(Color.TRANSPARENT);

        selected = false;

        moreCountView.setText(null);
        for (BorderTextView view : borderViews) {
            if (view == null) {
                continue;
            }

            // The loop stops at the first view that is not visible, so only the leading run of
            // visible views is cleared and hidden. bind in this class only ever makes view 0
            // visible.
            if (view.getVisibility() != View.VISIBLE) {
                break;
            }

            view.setText(null);
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

}
