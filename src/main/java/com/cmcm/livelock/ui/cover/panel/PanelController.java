/*
 * Shows one panel at a time over a parent view, behind a blur layer and a dim overlay. In one mode
 * it builds its own wrapper holding the blur and dim views; in the other it looks up existing ones
 * in the parent. show picks, by the full-width flag, the panel to display and hides the rest,
 * creating a panel on first use; hide hides every panel and the overlays. A newly created panel
 * gets the listener set at that moment and has the blur clip height set after layout to the height
 * of its content.
 */
package com.cmcm.livelock.ui.cover.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;
import com.cmcm.livelock.ui.cover.widget.PartialBlurLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理面板的展示
 */
public class PanelController {
    private final ViewGroup parent;
    private final PartialBlurLayout blurLayout;
    private final View dimView;
    /**
     * Filled lazily by addPanel; since show only adds when no panel has the requested flag, it
     * holds at most one full-width and one non-full-width panel.
     */
    private List<CoverPanel> panels;
    private Bitmap blurBitmap;
    private BasePanel.Listener listener;
    private boolean shown = false;
    /**
     * Non-null only in the includePanels mode; the other mode has no wrapper to toggle.
     */
    private FrameLayout wrapper;

    public PanelController(ViewGroup parent, boolean includePanels) {
        this.parent = parent;
        this.panels = new ArrayList<>();
        // True builds the blur and dim views inside a new wrapper; false expects them in the
        // parent's layout, and either may then be null.
        if (includePanels) {
            Context context = parent.getContext();
            blurLayout = new PartialBlurLayout(context);
            dimView = new View(context);
            wrapper = new FrameLayout(context);
            wrapper.addView(blurLayout, createLayoutParams());
            wrapper.addView(dimView, createLayoutParams());
            // Panels are later added to the same parent after this wrapper, so they sit above the
            // blur and dim layers.
            parent.addView(wrapper, createLayoutParams());
        } else {
            blurLayout = (PartialBlurLayout) parent.findViewById(R.id.lc);
            dimView = parent.findViewById(R.id.fh);
        }
        if (dimView != null) {
            // The dim view is drawn at 30% opacity.
            dimView.setAlpha(0.3f);
        }
    }

    private ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Returns true only when a blur layout exists and the bitmap is non-null and not recycled;
     * otherwise the blur layout, if present, is hidden and false is returned.
     */
    public boolean setBlurBitmap(Bitmap blurBitmap) {
        boolean applied = false;

        if (blurLayout != null) {
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                this.blurBitmap = blurBitmap;
                blurLayout.setVisibility(View.VISIBLE);
                blurLayout.setBackground(new BitmapDrawable(
                        blurLayout.getResources(), this.blurBitmap));
                applied = true;
            } else {
                blurLayout.setVisibility(View.GONE);
            }
        }

        return applied;
    }

    public void setListener(BasePanel.Listener listener) {
        this.listener = listener;
    }

    /**
     * Example: show(v, false) first creates an AppShortcutPanel; show(v, true) then hides it and
     * creates an ActionGridPanel; a later show(v, false) hides the grid and reuses the shortcut
     * panel.
     */
    public void show(VideoInfo videoInfo, boolean isFullWidth) {
        shown = true;

        setDimVisible(true);

        boolean hasShown = false;
        for (int i = 0; i < panels.size(); i++) {
            CoverPanel panel = panels.get(i);
            if (panel.isFullWidth() == isFullWidth) {
                panel.setVideo(videoInfo);
                panel.show();
                hasShown = true;
            } else {
                // 要么 show 要么 hide
                panel.hide();
            }
        }

        // No panel of this kind exists yet; the new one is added already visible, so no show call
        // is needed.
        if (!hasShown) {
            addPanel(videoInfo, isFullWidth);
        }
    }

    public void hide() {
        shown = false;
        for (CoverPanel panel : panels) {
            panel.hide();
        }

        setDimVisible(false);
    }

    /**
     * The wrapper exists only in includePanels mode; in the other mode the blur and dim views are
     * toggled directly.
     */
    private void setDimVisible(boolean visible) {
        if (blurLayout != null) {
            blurLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (dimView != null) {
            dimView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (wrapper != null) {
            wrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Panels keep the listener given here; a later setListener on the controller does not reach
     * panels already created.
     */
    private void addPanel(VideoInfo videoInfo, boolean isFullWidth) {
        BasePanel panel;
        if (isFullWidth) {
            panel = new ActionGridPanel(parent.getContext());
        } else {
            panel = new AppShortcutPanel(parent.getContext());
        }
        // setVideo and setListener must run before createView: the shortcut panel reads the
        // video's URL and the grid panel hands the listener to its adapter there.
        panel.setVideo(videoInfo);
        panel.setListener(listener);
        View view = panel.createView();
        // A click listener makes the root clickable, so taps on empty panel areas are consumed
        // instead of reaching the views behind it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ignore
            }
        });
        parent.addView(view);
        panels.add(panel);

        // The panel's layout is expected to contain this id, since its height sets the blur clip.
        final View content = view.findViewById(R.id.ps);
        // Posted so the height is read after layout; read at once it would still be zero.
        content.post(new Runnable() {
            @Override
            public void run() {
                if (blurLayout != null) {
                    blurLayout.setClipHeight(content.getHeight());
                    blurLayout.invalidate();
                }
            }
        });
    }
}
