/*
 * Orders app entries and letter headers for an indexed list. An entry built from a package name
 * takes its label from AppLabelManager and derives an index letter from it; a header is built from
 * a letter and a pinned flag. compareTo orders by index letter, then puts pinned items first, then
 * compares collation sort keys of the labels. One Collator is shared by all instances and chosen
 * from the stored locale when the first instance is created.
 */
package com.cmcm.livelock.settings;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.helper.ActivityLauncher;
import com.cmcm.livelock.settings.func.AppLabelManager;
import com.cmcm.livelock.util.PinyinUtil;

import java.text.Collator;
import java.util.Locale;

public class SortableIndexItem implements Comparable {

    public String name;
    public String phonetic;
    public boolean pinnedToTop;
    public char indexLetter;

    private Context context;
    /**
     * Created once and never reset, so a later locale change does not alter collation until the
     * process restarts.
     */
    private static Collator collator;

    @Override
    public int compareTo(Object another) {
        return compareEntries((SortableIndexItem) another);
    }

    public SortableIndexItem(String pckName, Context context) {
        name = pckName;
        this.context = context;
        phonetic = AppLabelManager.getInstance().getAppLabel(name, null);
        indexLetter = getIndexLetter(phonetic, this.context);
        initCollator();
    }

    public SortableIndexItem(String letter, boolean stick, Context context) {
        // letter must be non-empty, since its first char becomes the index.
        indexLetter = letter.charAt(0);
        pinnedToTop = stick;
        this.context = context;
        initCollator();
    }

    private void initCollator() {
        if(collator == null) {
            LocaleInfo info = PrefsStore.getInstance(context).createLocaleSettings(context);
            if(info.getLanguage().equals("zh")) {
                collator = Collator.getInstance(Locale.CHINA);
            }else {
                collator = Collator.getInstance(Locale.ENGLISH);
            }
        }

    }

    /**
     * Compares by index letter, then pinned state, then the collated sort key.
     *
     * @param other entry to compare with
     * @return negative, zero or positive comparison result
     */
    public int compareEntries(SortableIndexItem other) {
        // Starts at -1 so the case where this letter is smaller falls through unchanged.
        int re = -1;
        if(indexLetter == other.indexLetter) {
            // Within one letter, pinned items sort before unpinned ones and two pinned items
            // compare equal.
            if(pinnedToTop) {
                re = other.pinnedToTop ? 0 : -1;
            }else if(other.pinnedToTop) {
                re = 1;
            }else {
                String p1 = other.phonetic.trim();
                String p2 = phonetic.trim();
                String l = ActivityLauncher.getSortKey(p1);
                String r = ActivityLauncher.getSortKey(p2);
                // Arguments are this then other, giving ascending order by sort key.
                re = collator.compare(r, l);
            }
        }else if(indexLetter > other.indexLetter) {
            re = 1;
        }
        return re;
    }

    public static char getIndexLetter(String phonetic, Context context) {
        // '{' is the char right after 'z', so labels with no usable letter sort after A to Z when
        // letters are compared.
        char re = '{';
        if(!TextUtils.isEmpty(phonetic)) {
            phonetic = phonetic.replace('\u00A0', ' ').trim();
            phonetic = phonetic.toUpperCase();
            if(!TextUtils.isEmpty(phonetic)){
                char index = phonetic.charAt(0);
                // Chars above 0x80 get their letter from PinyinUtil; 0x80 itself goes to the else
                // branch and keeps '{'.
                if(index > 0x80) {
                    re = PinyinUtil.getFirstLetter(context, phonetic);
                }else if(index <= '/' || index >= ':') {
                    if(index >= 'A' && index <='Z') {
                        re = index;
                    }
                }
            }
        }
        return re;
    }
}
