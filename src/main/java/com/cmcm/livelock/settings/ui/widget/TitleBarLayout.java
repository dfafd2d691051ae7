package com.cmcm.livelock.settings.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.livelock.R;

/**
 * Title bar of the settings screens. The children come from the screen's layout and are found by
 * id: back (R.id.mf), title (R.id.ch), add (R.id.ak), favorite icon (R.id.mt), delete (R.id.mr)
 * and the action button (R.id.ms, cancel or confirm). Children a layout leaves out are skipped.
 */
public class TitleBarLayout extends RelativeLayout {

    public static final int FLAG_BACK = 1;
    public static final int FLAG_ADD = 8;
    public static final int FLAG_ACTION = 32;
    public static final int FLAG_DELETE = 64;
    public static final int FLAG_DELETE_ENABLED = 256;

    private static final int[] CLICKABLE_IDS = {R.id.mf, R.id.ch, R.id.ak, R.id.mt, R.id.mr, R.id.ms};
    // Icons addressed by setIconChecked, by index
    private static final int[] ICON_IDS = {R.id.mt};

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title) {
        View view = findViewById(R.id.ch);
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }

    /**
     * Style 0 is light text and icons on the bar's own backdrop, style 1 dark ones on a light bar.
     */
    public void setStyle(int style) {
        int color = style == 1 ? 0xFF333333 : Color.WHITE;
        if (style == 1) {
            setBackgroundColor(Color.WHITE);
        }
        for (int id : CLICKABLE_IDS) {
            View view = findViewById(id);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
        }
    }

    /**
     * Shows the children that the flags name (FLAG_*) and hides the others.
     */
    public void setDisplayFlags(int flags) {
        setChildVisible(R.id.mf, (flags & FLAG_BACK) != 0);
        setChildVisible(R.id.ak, (flags & FLAG_ADD) != 0);
        setChildVisible(R.id.ms, (flags & FLAG_ACTION) != 0);
        setChildVisible(R.id.mr, (flags & FLAG_DELETE) != 0);
        View delete = findViewById(R.id.mr);
        if (delete != null) {
            delete.setEnabled((flags & FLAG_DELETE_ENABLED) != 0);
        }
    }

    public void setBackVisibility(int visibility) {
        setChildVisibility(R.id.mf, visibility);
    }

    public void setActionVisibility(int visibility) {
        setChildVisibility(R.id.ms, visibility);
    }

    public void setIconChecked(int index, boolean checked) {
        if (index >= 0 && index < ICON_IDS.length) {
            View icon = findViewById(ICON_IDS[index]);
            if (icon != null) {
                icon.setSelected(checked);
            }
        }
    }

    /**
     * The listener gets taps on the bar and on each of its buttons (told apart by view id).
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        for (int id : CLICKABLE_IDS) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    private void setChildVisible(int id, boolean visible) {
        setChildVisibility(id, visible ? View.VISIBLE : View.GONE);
    }

    private void setChildVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
