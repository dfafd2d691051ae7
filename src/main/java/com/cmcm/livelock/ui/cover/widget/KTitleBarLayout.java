/*
 * A title bar that inflates its own layout and draws a TitleIconDrawable in its icon view. Callers
 * can set the title text and wire a back button that finishes a given Activity.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.ui.widget.TitleIconDrawable;

public class KTitleBarLayout extends RelativeLayout {

    public KTitleBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(getContext(), R.layout.as, this);

        ((ImageView) findViewById(R.id.fj)).setImageDrawable(new TitleIconDrawable(getResources()));
    }

    public KTitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KTitleBarLayout(Context context) {
        this(context, null);
    }

    public void setTitle(CharSequence title) {
        TextView textView = (TextView) findViewById(R.id.fi);

        // A null or empty title keeps the text already shown; non-empty titles are ellipsized at
        // the end.
        if (!TextUtils.isEmpty(title)) {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(title);
        }
    }

    public void setTitle(int textResourceId) {
        // Resolves the string resource and then takes the same path, so an empty string resource
        // is ignored too.
        setTitle(getResources().getString(textResourceId));
    }

    public void bindBackButton(final Activity activity) {
        ImageButton backButton = (ImageButton) findViewById(R.id.fh);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Binding again replaces the previous listener, since a view keeps one click
                // listener.
                activity.finish();
            }
        });
    }
}
