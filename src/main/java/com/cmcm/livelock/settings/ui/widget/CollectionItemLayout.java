/*
 * Shows one collection item in a ratio-sized frame: a remote image, an optional tip marker and a
 * badge whose look follows an integer state. Callers set content through setImage, setCurrentTip
 * and applyState and register an ItemClickListener. onClick routes image and badge taps to that
 * listener, and image taps pass only when the state last applied allows them.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.util.helper.DefaultImageHelper;
import com.cmcm.livelock.util.helper.ImageCallback;

public class CollectionItemLayout extends BaseRatioFrameLayout implements View.OnClickListener {
    private ImageView badgeView;

    /**
     * Starts at 0, so image taps reach the listener even before applyState is first called.
     */
    private int state;
    private ItemClickListener listener;
    private ImageView tipView;
    VolleyImageView imageView;

    public CollectionItemLayout(Context context) {
        this(context, null);
    }

    public CollectionItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.ah, this);

        imageView = (VolleyImageView) findViewById(R.id.e2);
        imageView.setOnClickListener(this);
    }

    public void setImage(String urlString) {
        if (imageView != null && !TextUtils.isEmpty(urlString)) {
            // This sentinel name is not loaded directly; the image is set later, from the URL
            // DefaultImageHelper hands to the callback.
            if ("default_video_image.jpg".equals(urlString)) {
                DefaultImageHelper.loadDefaultImage(new ImageCallback() {
                    @Override
                    public void onUrlPicked(String url) {
                        imageView.setImageUrl(url);
                    }
                });
            } else {
                imageView.setImageUrl(urlString);
            }

        }
    }

    public void setCurrentTip(boolean selected) {
        if (tipView == null) {
            tipView = (ImageView) findViewById(R.id.e3);
        }

        tipView.setVisibility(selected ? View.VISIBLE : View.GONE);
        tipView.setImageResource(R.drawable.at);
    }

    public void applyState(int state) {
        this.state = state;

        // Must precede the switch, since badgeView is only looked up here.
        ensureBadgeView();

        // state 0 hides the badge, states 1 and 2 show it with different icons
        switch (state) {
            case 0:
                badgeView.setVisibility(View.GONE);
                badgeView.setImageResource(R.drawable.an);
                break;

            case 1:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.an);
                break;

            case 2:
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(R.drawable.ao);
                break;
            // Any other value is still stored and leaves the badge as it was. Because it is not 0,
            // it also blocks image taps.
            default:

        }
    }

    private void ensureBadgeView() {

        if (badgeView == null) {
            badgeView = (ImageView) findViewById(R.id.e);
            // The listener is attached on first lookup only, so badge taps reach onClick only once
            // applyState has run.
            badgeView.setOnClickListener(this);
        }
    }

    /**
     * Overloads rather than overrides View.setOnClickListener; with no listener set, onClick drops
     * every tap.
     */
    public void setOnClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            // Badge taps go to the listener in every state.
            case R.id.e:
                if (listener != null) {
                    listener.onBadgeClick(v);
                }
                break;

            case R.id.e2:
                if (listener != null) {
                    // the image only reacts to clicks while the item is in state 0
                    if (state == 0) {
                        listener.onItemClick(v);
                    }
                }
                break;
            default:

        }
    }
}
