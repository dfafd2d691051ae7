package com.cmcm.livelock.message.model;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alterel.app.util.ActivityStarter;
import com.alterel.app.util.StringUtils;
import com.alterel.notification.NotificationParser;

import java.io.InputStream;

/**
 * The stock SMS app on Samsung devices, parsed like the other stock SMS apps, plus the contact
 * helpers the SMS and chat models share.
 */
public final class AvatarBitmapLoader extends DefaultSmsMessage {

    /**
     * Looks the sender up by contact name or number. On a match the contact's number is appended
     * to outNumber, and the contact photo, if any, is returned. Null without a match, a photo or
     * contacts access.
     */
    public static Bitmap loadAvatar(String nameOrNumber, StringBuilder outNumber) {
        Context context = NotificationParser.getContext();
        if (context == null || StringUtils.isEmpty(nameOrNumber)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ? OR " + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                    new String[]{nameOrNumber, nameOrNumber}, null);
            if (cursor != null && cursor.moveToFirst()) {
                outNumber.append(cursor.getString(1));
                Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                InputStream photo = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contact);
                if (photo != null) {
                    try {
                        return BitmapFactory.decodeStream(photo);
                    } finally {
                        photo.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Opens the SMS thread with number in the app pkg. Returns false when that cannot start.
     */
    public static boolean openConversation(Context context, String pkg, String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));
        intent.setPackage(pkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return ActivityStarter.startActivitySafely(context, intent);
    }
}
