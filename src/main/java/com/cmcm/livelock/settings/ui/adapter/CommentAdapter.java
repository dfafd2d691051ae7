/*
 * Binds comment rows (avatar, nickname and text) for BaseListAdapter using layout R.layout.bh. A
 * comment longer than collapsedLines is cut to that many lines, and a toggle view is shown that
 * expands it. Line counts can only be read after layout, so the first bind for a position measures
 * the text in a pre-draw callback. The result is stored in expandedStates, keyed by position, so
 * later binds of that position apply the stored state without measuring again.
 */
package com.cmcm.livelock.settings.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.CommentInfo;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.widget.CircleVolleyImageView;
import com.cmcm.livelock.ui.widget.listView.adapter.BaseListAdapter;
import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;
import com.cmcm.livelock.util.VectorDrawableUtil;

public class CommentAdapter extends BaseListAdapter<CommentInfo> {

    //where collapsed text should end, measured in lines.
    private final int collapsedLines = 3;

    //per position: -1 not measured yet, 1 fits, 2 collapsed, 3 expanded
    private SparseArray<Integer> expandedStates = new SparseArray<>();
    private Drawable defaultDrawable;

    public CommentAdapter(Context context) {
        super(context, R.layout.bh);
        // Loaded once for each adapter from the application context and shared by every row's
        // avatar view as its default image.
        defaultDrawable = VectorDrawableUtil.loadVectorDrawable(App.getInstance(),
                R.drawable.dc);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        CommentInfo item = getItem(position);
        CircleVolleyImageView imageView = (CircleVolleyImageView) holder.getView(R.id.i_);
        imageView.setDefaultImageDrawable(defaultDrawable);
        imageView.setImageUrl(item.getAvatar());
        ((TextView) holder.getView(R.id.ia)).setText(item.getNickname());
        final TextView contentView = (TextView) holder.getView(R.id.ib);
        final String content = item.getComment();
        final TextView toggleView = (TextView) holder.getView(R.id.ic);
        // A position with no stored state yet reads as -1, which sends this bind down the
        // measuring path.
        int mode = expandedStates.get(position, -1);

        if (mode == -1) {
            contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself first so it runs only once for this bind.
                    contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                    // For example, a comment that lays out in 5 lines gives 5 > 3, so it is cut to
                    // 3 lines, the toggle is shown and state 2 is stored. A 2-line comment stores
                    // state 1 and the toggle stays hidden.
                    if (contentView.getLineCount() > collapsedLines) {
                        contentView.setMaxLines(collapsedLines);
                        toggleView.setVisibility(View.VISIBLE);
                        expandedStates.put(position, 2);
                    } else {
                        toggleView.setVisibility(View.GONE);
                        expandedStates.put(position, 1);
                    }
                    // Returning true lets the current frame draw. The setMaxLines change then
                    // causes another layout pass.
                    return true;
                }
            });
            // Max lines must be unlimited before measuring so that getLineCount reflects the full
            // text and not a limit left over from a recycled view.
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentView.setText(content);
        } else {
            // States 1 and 3 render the same way. They differ only in that state 3 was reached
            // through a tap.
            switch (mode) {
                case 1:
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    toggleView.setVisibility(View.GONE);
                    break;
                case 2:
                    contentView.setMaxLines(collapsedLines);
                    toggleView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    toggleView.setVisibility(View.GONE);
                    break;
            }
            contentView.setText(content);
        }

        // The toggle acts only on state 2, so expanding happens once and there is no path back to
        // collapsed. The state stays attached to the position, not to the comment shown there.
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expandedStates.get(position, -1) == 2) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    toggleView.setVisibility(View.GONE);
                    expandedStates.put(position, 3);
                }
            }
        });
    }

}
