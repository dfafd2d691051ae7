/*
 * List cell with a cover image, an action button and two tip icons, inflated into a frame whose
 * height is its width divided by 0.57. Clicks on the cover and the action button, and long clicks
 * on the cover, go to one ItemActionListener; the button and tips are looked up on first use and
 * cached.
 */
package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.extra.VolleyImageView;
import com.cmcm.livelock.R;
import com.cmcm.livelock.util.image.DefaultImageHelper;

public class ListItemLayout extends BaseRatioFrameLayout implements View.OnClickListener,
        View.OnLongClickListener {
    private ImageView actionButton;
    private ItemActionListener listener;
    private VolleyImageView coverImage;
    private ImageView postedTip;
    private ImageView currentTip;

    /**
     * Callbacks get the view that was clicked; none fire while no listener is set.
     */
    public interface ItemActionListener {
        void onActionClick(View view);

        void onImageClick(View view);
        void onImageLongClick(View view);
    }

    public ListItemLayout(Context context) {
        this(context, null);
    }

    public ListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initViews runs exactly once per instance.
     */
    public ListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.bj, this);
        coverImage = (VolleyImageView)findViewById(R.id.ih);
        coverImage.setOnClickListener(this);
        coverImage.setOnLongClickListener(this);

        adjustLayoutMargins();
    }

    /**
     * Writes 5 dp left and top margins into the params object of R.id.ig; this runs from the
     * constructor, before the first layout reads them.
     */
    private void adjustLayoutMargins() {
        View customBottomLayout = findViewById(R.id.ig);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)customBottomLayout
                .getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        params.leftMargin = dpToPx(5);
        params.topMargin = dpToPx(5);
    }

    public void setImage(String url) {
        DefaultImageHelper.loadImage(coverImage, url);
    }

    /**
     * The view is found once and cached; the image resource is set again on every call.
     */
    public void setPostedTip(boolean isVisibility) {
        if (this.postedTip == null) {
            this.postedTip = (ImageView)findViewById(R.id.ii);
        }
        this.postedTip.setVisibility(isVisibility ? View.VISIBLE:View.GONE);
        this.postedTip.setImageResource(R.drawable.ev);
    }

    public void setCurrentTip(boolean isVisibility) {
        if (this.currentTip == null) {
            this.currentTip = (ImageView)findViewById(R.id.ij);
        }
        this.currentTip.setVisibility(isVisibility ? View.VISIBLE:View.GONE);
        this.currentTip.setImageResource(R.drawable.d3);
    }

    /**
     * 0 hides the button, 1 shows the j8 image, 2 shows the cy image; any other value leaves it as
     * it was.
     */
    public void setStatus(int state) {
        ensureActionButton();
        switch (state) {
            case 0:
                actionButton.setVisibility(View.GONE);
                actionButton.setImageResource(R.drawable.j8);
                break;
            case 1:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.j8);
                break;
            case 2:
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.cy);
                break;
        }
    }

    /**
     * The click listener is attached only here, so action clicks reach the listener only after
     * setStatus has run once.
     */
    private void ensureActionButton() {
        if (actionButton == null) {
            actionButton = (ImageView)findViewById(R.id.e);
            actionButton.setOnClickListener(this);
        }
    }

    /**
     * An overload, not View.setOnClickListener; a second call replaces the listener.
     */
    public void setOnClickListener(ItemActionListener listener) {
        this.listener = listener;
    }

    private int dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 = 8
        // px.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e:
                if (listener != null) {
                    listener.onActionClick(v);
                }
                break;
            case R.id.ih:
                if (listener != null) {
                    listener.onImageClick(v);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.ih:
                if (listener != null) {
                    listener.onImageLongClick(v);
                    // The long press is consumed only when a listener handled it; otherwise false
                    // leaves it unconsumed.
                    return true;
                }
        }
        return false;
    }
}
