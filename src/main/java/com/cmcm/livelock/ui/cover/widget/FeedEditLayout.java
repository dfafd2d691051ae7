/*
 * Shows a horizontal strip of square thumbnail items, each under a string key, with an "add" tile
 * that stays the last child. addItem inflates an item and inserts it just before the add tile. It
 * can also grow the item from 1 pixel to a quarter of the strip's width. removeItem tells the
 * callback the item's index, stops any grow animation stored in the item's tag, shrinks the item
 * and detaches it when the shrink ends. onMeasure gives each tile a quarter of the width, and
 * onLayout places the visible children left to right, centred vertically.
 */
package com.cmcm.livelock.ui.cover.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.cmcm.livelock.R;

import java.util.HashMap;

public class FeedEditLayout extends ViewGroup {
    private EditCallback callback;
    /**
     * Maps a key to its item view, so a repeated addItem for the same key does nothing. removeItem
     * drops the entry at once, while the view itself stays attached until its shrink animation
     * ends.
     */
    private HashMap<String, View> itemViews = new HashMap<String, View>(5);

    public FeedEditLayout(Context context) {
        this(context, null);
    }

    public FeedEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        // The add tile uses the same layout as an item but shows a fixed drawable. It is added
        // first, and every item is later inserted at getChildCount() - 1, so it always stays last.
        View addView = LayoutInflater.from(getContext()).inflate(R.layout.b_, this, false);
        ImageView thumbnailImageView = (ImageView) addView.findViewById(R.id.h6);
        thumbnailImageView.setImageResource(R.drawable.im);
        thumbnailImageView.setScaleType(ImageView.ScaleType.CENTER);
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddClicked(v);
                }
            }
        });
        addView(addView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The layout's own height, so children are centred relative to this view and not the
        // parent.
        int layoutTop = 0;
        int layoutBottom = b - t;
        int left = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                int width = child.getMeasuredWidth();

                final int mLeft = left;
                final int mRight = left + width;

                // For example, a layout 100 tall and a child 60 tall give a top of 20. A child
                // taller than the layout is clamped to top 0 and overflows downward.
                int childTop = Math.max(layoutTop, (layoutBottom - child.getMeasuredHeight()) / 2);
                final int mTop = childTop;
                final int mBottom = childTop + child.getMeasuredHeight();

                child.layout(mLeft, mTop, mRight, mBottom);
                // Children follow each other with no gaps or wrapping, so any beyond the right
                // edge are placed off the visible area.
                left += width;
            }
        }
    }

    private Animation createScaleAnimation(boolean isShown) {
        float startScale = isShown ? 0f : 1f;
        float endScale = isShown ? 1f : 0f;
        Animation scaleAnimation = new ScaleAnimation(
                startScale, endScale,
                startScale, endScale,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        BounceInterpolator interpolator = new BounceInterpolator();
        scaleAnimation.setInterpolator(interpolator);

        return scaleAnimation;
    }

    private void showItem(View v) {
        if (v != null) {
            v.setAnimation(createScaleAnimation(true));
            v.setVisibility(VISIBLE);
        }
    }

    public void addItem(final String key, Bitmap bitmap, boolean immediate) {
        // A duplicate key is ignored entirely, so the new bitmap is not applied to the existing
        // item.
        if (!itemViews.containsKey(key)) {
            final View item = createItemView();
            itemViews.put(key, item);

            ImageView thumbnailImageView = (ImageView) item.findViewById(R.id.h6);
            thumbnailImageView.setImageBitmap(bitmap);

            View removeView = item.findViewById(R.id.h7);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeItem(key);
                }
            });

            // Inserting before the last index keeps the add tile at the end.
            addView(item, getChildCount() - 1);

            int width = getWidth();
            // When the add is not immediate, or the strip has not been laid out (width 0 or 1), no
            // animation runs. The item keeps its WRAP_CONTENT/MATCH_PARENT params, and onMeasure
            // sizes it as a normal quarter-width tile.
            if (!immediate || width <= 1) {
                return;
            }

            // The animated width runs from 1 to width / 4. radio is the fraction reached; for a
            // strip 800 wide, width2 is 200, and a value of 100 gives radio 0.5, half the strip
            // height and alpha 0.5.
            final int width2 = getWidth() / 4;
            final int height = getHeight();
            ValueAnimator animator = ValueAnimator.ofInt(1, this.getWidth() / 4);
            animator.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    float radio = currentValue * 1.0f / width2;
                    ViewGroup.LayoutParams params1 = item.getLayoutParams();
                    params1.width = currentValue;
                    params1.height = (int) (height * radio);
                    // Setting concrete width and height params triggers a relayout each frame.
                    // onMeasure then measures the item at exactly these sizes.
                    item.setLayoutParams(params1);
                    item.setAlpha(radio);
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // The remove button is revealed with the bounce scale animation only after the
                    // item has fully grown.
                    View removeView = item.findViewById(R.id.h7);
                    showItem(removeView);
                }
            });
            animator.start();
            // The tag keeps the grow animator so that removeItem can cancel it if the item is
            // removed mid-grow.
            item.setTag(animator);
        }
    }

    public void removeItem(String key) {
        // The callback runs before the map lookup removes the key. For an unknown key,
        // itemViews.get returns null, no child matches, and the index passed is -1.
        if (callback != null) {
            callback.onItemRemoving(key, indexOfItem(itemViews.get(key)));
        }

        final View item = itemViews.remove(key);
        if (item == null) {
            return;
        }

        // A grow still running would keep rewriting the params, so it is cancelled before the
        // shrink starts.
        Animator animator = (Animator) item.getTag();
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        final int height = item.getHeight();
        final int width = item.getWidth();
        // The shrink starts from the item's current laid-out size and scales height and alpha by
        // value / width. An item 200 wide at value 50 is a quarter of its starting height at alpha
        // 0.25.
        ValueAnimator a = ValueAnimator.ofInt(width, 1);
        a.setDuration(500).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float radio = (Integer) animation.getAnimatedValue() * 1.0f / width;
                ViewGroup.LayoutParams params1 = item.getLayoutParams();
                params1.width = (Integer) animation.getAnimatedValue();
                params1.height = (int) (height * radio);
                item.setLayoutParams(params1);
                item.setAlpha(radio);
            }
        });

        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Marks the item view disabled while it shrinks.
                item.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is only detached here, after the shrink. Until then it is still counted
                // among the children.
                removeView(item);
            }
        });
        a.start();
    }

    private View createItemView() {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.b_, this, false);
        // Both sizes are negative constants, so onMeasure's exact-size branch skips the item until
        // an animator writes concrete pixel sizes.
        MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        item.setLayoutParams(params);
        item.setOnLongClickListener(longClickListener);

        return item;
    }

    private int indexOfItem(View v) {
        // The loop stops before the last child, so the add tile is never reported and the index
        // counts items only.
        for (int i = 0, length = getChildCount() - 1; i < length; i++) {
            final View childAt = getChildAt(i);
            if (childAt == v) {
                return i;
            }
        }

        return -1;
    }

    public void setEditCallback(EditCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 800 gives tiles of 200. The same value becomes this view's
        // measured height further down, so every tile is square.
        int itemWidth = width / 4;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Width and height use the same spec, built with the parent's width mode.
                int makeMeasureSpec = MeasureSpec.makeMeasureSpec(itemWidth, mode);
                LayoutParams lp = child.getLayoutParams();
                // Items sized by the grow and shrink animators keep their animated width and height.
                if (i < count - 1 && lp != null && lp.width >= 0 && lp.height >= 0) {
                    child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
                } else {
                    child.measure(makeMeasureSpec, makeMeasureSpec);
                }
            }
        }
        // The height spec is ignored; the strip is always one tile high.
        setMeasuredDimension(width, itemWidth);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /**
     * Shared by every item. When no callback is set it returns false, so the long press is not
     * consumed.
     */
    OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return callback != null && callback.onLongPressed();
        }
    };

    /**
     * Receives the add-tile click, the key and index of an item about to be removed, and item long
     * presses. onLongPressed returns whether the long press was handled.
     */
    public interface EditCallback {
        void onAddClicked(View v);

        void onItemRemoving(String feedId, int index);

        boolean onLongPressed();
    }
}
