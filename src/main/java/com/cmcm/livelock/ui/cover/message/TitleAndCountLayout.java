/*
 * Lays out a title and a count text side by side, each centred vertically. onFinishInflate looks
 * up both children, and onMeasure and onLayout need both to be present. Measuring gives the count
 * its natural width first and lets the title use what is left. It also records whether the title
 * starts with a right-to-left character, and onLayout then mirrors the order: the count goes at
 * the right edge with the title to its left, instead of the title at the left with the count after
 * it.
 */
package com.cmcm.livelock.ui.cover.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.livelock.R;

public class TitleAndCountLayout extends ViewGroup {

    private TextView titleView;
    private TextView countView;
    private boolean isRtl = false;


    public TitleAndCountLayout(Context context) {
        super(context);
    }

    public TitleAndCountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleAndCountLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView)findViewById(R.id.lh);
        countView = (TextView)findViewById(R.id.lj);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The count is measured with no width used, then its width plus both margins is passed as
        // used width for the title. For example, a 40 px count with 4 px margins leaves the title
        // 48 px less.
        measureChildWithMargins(countView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams layoutParams = (MarginLayoutParams)countView.getLayoutParams();
        int countViewWidth = layoutParams.leftMargin + layoutParams.rightMargin + countView.getMeasuredWidth();
        measureChildWithMargins(titleView, widthMeasureSpec, countViewWidth, heightMeasureSpec, 0);

        // Direction is worked out again on each measure from the current text, so a changed title
        // flips sides only after a new layout pass.
        isRtl = isRtlText(titleView.getText().toString());
        // Takes the full width from the spec and the height of the taller child.
        setMeasuredDimension(widthSize, Math.max(titleView.getMeasuredHeight(), countView.getMeasuredHeight()));
    }

    private static boolean isRtlText( String text ){
        if(TextUtils.isEmpty(text))
            return false;

        // Only the first character decides: any of the four right-to-left directionality classes
        // makes the text right-to-left, and empty text counts as left-to-right.
        final byte directionality = Character.getDirectionality(text.charAt(0));
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
            directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC ||
            directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING ||
            directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        if(isRtl){
            MarginLayoutParams layoutParams = (MarginLayoutParams)countView.getLayoutParams();
            int countViewTop = (height - countView.getMeasuredHeight()) / 2;
            // The count is pinned to the right edge minus its right margin. The title ends before
            // it by the count's left margin plus the title's own right margin.
            int countViewLeft = width - layoutParams.rightMargin - countView.getMeasuredWidth();
            countView.layout(countViewLeft, countViewTop,
                countViewLeft + countView.getMeasuredWidth(), countViewTop + countView.getMeasuredHeight());

            int titleRight = countViewLeft - layoutParams.leftMargin;
            layoutParams = (MarginLayoutParams)titleView.getLayoutParams();
            int titleViewTop = (height - titleView.getMeasuredHeight()) / 2;
            int titleViewLeft = titleRight - layoutParams.rightMargin - titleView.getMeasuredWidth();
            titleView.layout(titleViewLeft, titleViewTop,
                titleViewLeft + titleView.getMeasuredWidth(), titleViewTop + titleView.getMeasuredHeight());
        } else {
            MarginLayoutParams layoutParams = (MarginLayoutParams)titleView.getLayoutParams();
            // Left to right, the title starts at its left margin, and the count follows after the
            // title's right margin plus the count's own left margin.
            int titleViewLeft = layoutParams.leftMargin;
            int titleViewTop = (height - titleView.getMeasuredHeight()) / 2;
            titleView.layout(titleViewLeft, titleViewTop,
                titleViewLeft + titleView.getMeasuredWidth(), titleViewTop + titleView.getMeasuredHeight());

            int countViewLeft = titleViewLeft + titleView.getMeasuredWidth() + layoutParams.rightMargin;
            layoutParams = (MarginLayoutParams)countView.getLayoutParams();
            int countViewTop = (height - countView.getMeasuredHeight()) / 2;
            countViewLeft += layoutParams.leftMargin;
            countView.layout(countViewLeft, countViewTop,
                countViewLeft + countView.getMeasuredWidth(), countViewTop + countView.getMeasuredHeight());
        }

    }

    /**
     * All three factory methods produce MarginLayoutParams, because measuring and layout cast the
     * children's params to that type.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
