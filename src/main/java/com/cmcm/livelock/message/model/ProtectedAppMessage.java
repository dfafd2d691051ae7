/*
 * Handling depends on the icon level: levels other than 1000 and 9000 are blanked but shown, and
 * level 9000 also looks up a package whose app icon replaces the message icon. Any two of these
 * messages count as the same sender, so they merge unless the key is in a rule group. The default
 * change type is 0.
 */
package com.cmcm.livelock.message.model;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import com.alterel.notification.parser.core.PendingAction;
import com.alterel.app.util.PackageUtils;
import com.alterel.app.util.StringUtils;

import java.util.List;

public final class ProtectedAppMessage extends AbstractNotificationMessage {

    public ProtectedAppMessage() {
        super(12);
    }

    @Override
    @TargetApi(12)
    protected final void rebuild(List<AbstractNotificationMessage> group) {
        String pkg = null;
        int icon_level = getIconLevel();
        // Levels 1000 and 9000 keep the parsed title and content; level 0, for example, clears
        // them and forces visibility.
        if (!(icon_level == 1000 || icon_level == 9000)) {
            setTitle(null);
            setContent(null);
            setShouldShow(true);
        }

        if (icon_level == 9000) {
            // From API 19 the package name comes from the "CMS_PROTECTED_PACKAGE_NAME" extra;
            // earlier it comes from the content intent, and an empty name counts as none.
            if (Build.VERSION.SDK_INT >= 19) {
                Bundle bundle = getNotificationData().getExtras();
                if (bundle != null) {
                    pkg = bundle.getString("CMS_PROTECTED_PACKAGE_NAME", null);
                }
            } else {
                PendingAction action = getNotificationData().getContentAction();
                if (action != null) {
                    Intent intent = action.getIntent();
                    if (intent != null) {
                        pkg = intent.getPackage();
                        if (StringUtils.isEmpty(pkg)) {
                            pkg = null;
                        }
                    }
                }
            }
        }

        if (pkg != null) {
            Drawable icon = PackageUtils.getAppIcon(pkg);
            // Other drawables leave the large icon set by createMessages.
            if (icon instanceof BitmapDrawable) {
                setIcon(((BitmapDrawable) icon).getBitmap());
            }
        }
    }

    @Override
    protected final boolean hasSameSender(AbstractNotificationMessage msg) {
        return true;
    }

    @Override
    public final int getDefaultChangeType() {
        return 0;
    }

}
