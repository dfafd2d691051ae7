/*
 * Binds one grouped notification into a list row: it finds the icon, secondary icon and title
 * views inside an inner container, fills the title, sends row clicks to the shared click listener
 * and picks the icons. bind calls the superclass first, then styles and fills the title, then
 * calls bindIcon. bindIcon either shows the notification's own bitmap with an app icon as a
 * secondary badge, or, when there is no bitmap, loads one icon chosen from the notification key.
 * recycle clears the listener, the images and the title so the view can be reused.
 */
package com.cmcm.livelock.ui.cover.message;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.extra.g;
import com.android.volley.extra.h;
import com.cmcm.livelock.R;
import com.cmcm.livelock.message.model.GroupedNotification;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.ui.cover.RoundedImageView;
import com.cmcm.livelock.util.ActivityResolver;
import com.cmcm.livelock.util.DisplayUtil;
import com.cmcm.livelock.util.StringUtils;

public class BaseMessageHolder extends MessageHolder {

    public enum IconType {
        INSTALLED_APK,
        GUIDE_CUSTOM,
        GCM_ICON,
        WEATHER_ICON
    }

    /**
     * Holds the inner R.id.ld container, not the root view passed to the constructor; the child
     * lookups, the click listener and the translation reset all use it.
     */
    protected View itemView;

    protected RoundedImageView iconView;
    protected RoundedImageView secondaryIconView;
    protected TextView titleView;
    protected TextView subtitleView;
    /**
     * Bitmap of the last bound message, set to null when that bitmap was already recycled, so at
     * bind time it is non-null only when the bitmap is usable.
     */
    private Bitmap iconBitmap;

    private float cornerRadius = DisplayUtil.dpToPx(2);

    public BaseMessageHolder(View itemView) {
        super(itemView);

        this.itemView = itemView.findViewById(R.id.ld);
        iconView = (RoundedImageView) this.itemView.findViewById(R.id.lf);
        secondaryIconView = (RoundedImageView) this.itemView.findViewById(R.id.lg);
        titleView = (TextView) this.itemView.findViewById(R.id.lh);
        subtitleView = (TextView) this.itemView.findViewById(R.id.lh);
    }

    /**
     * There are two paths. With a usable bitmap, the main icon shows it and the secondary view
     * carries an app icon. Without one, the secondary view is hidden and the main icon is loaded
     * through h.a(App.getInstance()).a, using a string from g.c(package) or g.a(resources, id).
     */
    private void bindIcon(GroupedNotification message) {
        iconBitmap = message.getIcon();
        if (iconBitmap != null) {
            if (iconBitmap.isRecycled()) {
                iconBitmap = null;
            }
        }

        IconType type = null;
        final String pkg = message.getKey();
        if (iconBitmap == null) {

            // Clearing and hiding the secondary view first stops a reused row from showing the
            // badge of its previous message.
            secondaryIconView.setImageDrawable(null);
            secondaryIconView.setVisibility(View.GONE);

            int iconId = iconResourceFor(pkg);
            if ("com.cmcm.livelock:gcm_icon".equals(pkg)) {
                iconView.setCornerRadius(cornerRadius);
                iconView.setStrokewidth(0);
                type = IconType.GCM_ICON;
            } else if ("com.cmcm.livelock:weather_guider".equals(pkg)) {
                iconView.setCornerRadius(cornerRadius);
                iconView.setStrokewidth(0);
                type = IconType.WEATHER_ICON;
            } else if (!StringUtils.isEmpty(pkg) && pkg.startsWith("com.cmcm.livelock")) {
                type = IconType.GUIDE_CUSTOM;
            } else {
                iconView.setCornerRadius(cornerRadius);
                iconView.setStrokewidth(0);
                type = IconType.INSTALLED_APK;
            }
            // Type 1 overrides the key-based choice: the icon comes from the package of the
            // activity resolved for the call button.
            if (message.getType() == 1) {
                // 展示拨号器图标
                ActivityInfo call = ActivityResolver.resolveCallButtonActivity(context);

                String imageUrl = g.c(call.packageName).toString();
                h.a(App.getInstance()).a(iconView, imageUrl);
            } else {
                switch (type) {
                    case INSTALLED_APK:
                        String package_url = g.c(pkg).toString();
                        h.a(App.getInstance()).a(iconView, package_url);
                        break;
                    // All three internal types load the same drawable, because iconResourceFor
                    // returns R.drawable.jw for any key.
                    case GUIDE_CUSTOM:
                    case GCM_ICON:
                    case WEATHER_ICON:
                        String res_url = g.a(hostContext.getResources(), iconId).toString();
                        h.a(App.getInstance()).a(iconView, res_url);
                        break;
                    default:
                        h.a(App.getInstance()).a(iconView, g.c(pkg).toString());
                        break;
                }
            }


        } else {
            iconView.setCornerRadius(cornerRadius);
            iconView.setStrokewidth(0);
            iconView.setImageBitmap(iconBitmap);

            if (message.getType() == 1) {
                // 展示拨号器图标
                secondaryIconView.setVisibility(View.VISIBLE);
                secondaryIconView.setCornerRadius(0);
                secondaryIconView.setStrokewidth(0);
                ActivityInfo dialerInfo = ActivityResolver.resolveCallButtonActivity(context);

                String package_url = g.c(dialerInfo.packageName).toString();
                h.a(App.getInstance()).a(secondaryIconView, package_url);
            } else if (!TextUtils.isEmpty(pkg)) {
                secondaryIconView.setVisibility(View.VISIBLE);
                secondaryIconView.setCornerRadius(0);
                secondaryIconView.setStrokewidth(0);
                String package_url = g.c(pkg).toString();
                h.a(App.getInstance()).a(secondaryIconView, package_url);
            } else {
                secondaryIconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bind(final GroupedNotification message) {
        super.bind(message);

        // A reused row may still carry a horizontal offset, so it is reset to 0 and each bind
        // starts from the resting position.
        if (itemView.getTranslationX() != 0) {
            itemView.setTranslationX(0);
        }
        applyTitleStyle(titleView);

        // A new listener is made on each bind and captures this message, so a reused row reports
        // the notification it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onMessageClick(message);
            }
        });

        // If parsing the title as HTML fails in any way, the raw title string is used instead.
        try {
            titleView.setText(Html.fromHtml(message.getTitle()));
        } catch (Throwable t) {
            titleView.setText(message.getTitle());
        }
        bindIcon(message);
    }

    @Override
    public void recycle() {
        itemView.setOnClickListener(null);
        iconView.setImageDrawable(null);
        secondaryIconView.setImageDrawable(null);
        titleView.setText(null);
        if (iconBitmap != null && iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
    }

    private int iconResourceFor(String selector) {
        return R.drawable.jw;
    }

}
