/*
 * Describes one language and country pair and maps it to a localized display name from string
 * resources, normalizing some codes along the way. The constructor stores the codes and calls
 * resolveDisplayName, which matches the language against a chain of known codes, sets displayName
 * and sometimes localeTag, and may rewrite language and country. The static getLocaleCode reads
 * the stored locale through PrefsStore and turns its language and country into a code string. The
 * context given to the constructor must stay usable, because resolveDisplayName reads every name
 * from it.
 */
package com.cmcm.livelock.settings;

import android.content.Context;

import com.cmcm.livelock.R;
import com.cmcm.livelock.config.PrefsStore;

public class LocaleInfo
{
    private String language = "";
    private String country = "";
    private String displayName = "";
    /**
     * Set only by some branches and never cleared by resolveDisplayName, so a repeated call keeps
     * the earlier tag when the new branch writes none.
     */
    private String localeTag = "";
    private boolean localeResolved = false;

    private Context context = null; /* for resource access */

    public LocaleInfo(Context ctx, String lang, String cty)
    {
        // lang must be non-null, since resolveDisplayName calls equalsIgnoreCase on it and the
        // constructor does not check it.
        this.language = lang;
        // A null country becomes empty so the country comparisons for pt and zh cannot throw.
        this.country = (cty == null) ? "" : cty;
        this.context = ctx;

        resolveDisplayName();
    }

    /**
     * Resolves the display name for this locale and normalizes legacy codes
     * ("he" to "iw", "id" to "in"). Unknown languages fall back to English.
     */
    public void resolveDisplayName() {
        // Each matching branch overwrites this; unmatched languages and zh with a country other
        // than CN, TW or HK keep it.
        displayName = "English";         /* default fallback */

        // Branches are tried in order, case-insensitively, and only the first matching code
        // applies.
        if (language.equalsIgnoreCase("de")) {
            displayName = context.getString(R.string.i8);
        }
        else if (language.equalsIgnoreCase("el")) {
            displayName = context.getString(R.string.i9);
        }
        else if (language.equalsIgnoreCase("es")) {
            displayName = context.getString(R.string.ia);
        }
        else if (language.equalsIgnoreCase("fr")) {
            displayName = context.getString(R.string.id);
        }
        else if (language.equalsIgnoreCase("iw")) {
            displayName = context.getString(R.string.ie);
        }
        else if (language.equalsIgnoreCase("he")) {
            // he is rewritten to iw, so getLanguage reports iw and the name comes from the same
            // resource as iw.
            language = "iw";
            displayName = context.getString(R.string.ie);
        }
        else if (language.equalsIgnoreCase("hu")) {
            displayName = context.getString(R.string.ih);
        }
        else if (language.equalsIgnoreCase("in")) {
            displayName = context.getString(R.string.ii);
        }
        else if (language.equalsIgnoreCase("id")) {
            // id is rewritten to in, with the tag also set to in, and shares the resource of in.
            language = "in";
            localeTag = "in";
            displayName = context.getString(R.string.ii);
        }
        else if (language.equalsIgnoreCase("it")) {
            displayName = context.getString(R.string.ij);
        }
        else if (language.equalsIgnoreCase("ja")) {
            displayName = context.getString(R.string.ik);
        }
        else if (language.equalsIgnoreCase("ko")) {
            displayName = context.getString(R.string.il);
        }
        else if (language.equalsIgnoreCase("pt")) {
            // Only BR gets its own tag and name; any other country, including empty, uses resource
            // it and leaves the tag as it was.
            if (country.equalsIgnoreCase("BR")) {
                localeTag = "pt-BR";
                displayName = context.getString(R.string.is);
            }
            else {
                displayName = context.getString(R.string.it);
            }
        }
        else if (language.equalsIgnoreCase("ro")) {
            displayName = context.getString(R.string.iu);
        }
        else if (language.equalsIgnoreCase("ru")) {
            displayName = context.getString(R.string.iv);
        }
        else if (language.equalsIgnoreCase("sk")) {
            displayName = context.getString(R.string.iw);
        }
        else if (language.equalsIgnoreCase("th")) {
            displayName = context.getString(R.string.j0);
        }
        else if (language.equalsIgnoreCase("tr")) {
            displayName = context.getString(R.string.j1);
        }
        else if (language.equalsIgnoreCase("uk")) {
            displayName = context.getString(R.string.j2);
        }
        else if (language.equalsIgnoreCase("vi")) {
            displayName = context.getString(R.string.j3);
        }
        else if (language.equalsIgnoreCase("zh")) {
            if (country.equalsIgnoreCase("CN")) {
                localeTag = "zh-CN";
                displayName = context.getString(R.string.j4);
            }
            else if (country.equalsIgnoreCase("TW")) {
                localeTag = "zh-TW";
                displayName = context.getString(R.string.j5);
            }
            else if (country.equalsIgnoreCase("HK")) {
                localeTag = "zh-TW";
                displayName = context.getString(R.string.j5);
            }
        }
        else if (language.equalsIgnoreCase("ar")) {
            displayName = context.getString(R.string.i2);
        }
        else if (language.equalsIgnoreCase("nl")) {
            displayName = context.getString(R.string.iq);
        }
        else if (language.equalsIgnoreCase("nb")) {
            displayName = context.getString(R.string.ip);
        }
        else if (language.equalsIgnoreCase("pl")) {
            displayName = context.getString(R.string.ir);
        }
        else if (language.equalsIgnoreCase("hr")) {
            displayName = context.getString(R.string.ig);
        }else if (language.equalsIgnoreCase("cs")) {
            displayName = context.getString(R.string.i5);
        }else if (language.equalsIgnoreCase("hi")) {
            displayName = context.getString(2131165522);
        }else if (language.equalsIgnoreCase("ms")) {
            displayName = context.getString(R.string.io);
        }
        else if (language.equalsIgnoreCase("sr")) {
            displayName = context.getString(R.string.iy);
        }else if (language.equalsIgnoreCase("bg")) {
            displayName = context.getString(R.string.i4);
        }else if (language.equalsIgnoreCase("da")) {
            displayName = context.getString(R.string.i7);
        }
        else if (language.equalsIgnoreCase("sv")) {
            displayName = context.getString(R.string.iz);
        }else if (language.equalsIgnoreCase("fa")) {
            displayName = context.getString(R.string.ib);
        }else if (language.equalsIgnoreCase("fi")) {
            displayName = context.getString(R.string.ic);
        }else if (language.equalsIgnoreCase("fi")) {
            displayName = context.getString(R.string.ic);
        }
        else if (language.equalsIgnoreCase("az")) {
            displayName = context.getString(R.string.i3);
        }else if (language.equalsIgnoreCase("mk")) {
            displayName = context.getString(R.string.in);
        }else if (language.equalsIgnoreCase("sl")) {
            displayName = context.getString(R.string.ix);
        }else if (language.equalsIgnoreCase("lt")) {
            displayName = context.getString(R.string.im);
        }else if (language.equalsIgnoreCase("cy")) {
            displayName = context.getString(R.string.i6);
        }
        else if (language.equalsIgnoreCase("cy")) {
            displayName = context.getString(2131165522);
        }
        else {
            /* no known language matched: use the code itself as the tag */
            localeTag = language;
        }

        // When the resolved name equals the text of resource i_, ignoring case, the locale is
        // reset to language en, tag en and no country; unmatched languages land here too if that
        // text equals the default name.
        if(displayName.equalsIgnoreCase(context.getString(R.string.i_)))
        {
            language = "en";
            localeTag = "en";
            country = "";
        }
    }

    /**
     * Retrieve only the language code for this locale.
     *
     * @return Language portion of locale description.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Retrieve the country code for this locale.
     *
     * @return Country code for this locale.
     */
    public String getCountry() {
        return country;
    }


    @Override
    public String toString() {
        // Formats as language@country, for example pt@BR, or en@ after the reset.
        return language + '@' + country;
    }

    /**
     * Builds a code from the locale PrefsStore returns: zh with CN gives zh_cn, pt with BR gives
     * pt-br, any es gives es-es whatever the country, and other languages return just the
     * language. An empty country yields zh_ or pt-.
     */
    public static String getLocaleCode(Context context) {
        LocaleInfo locale = PrefsStore.getInstance(context).buildLocaleSettings(context);
        String localeCode = locale.getLanguage();
        String localeMarket = locale.getCountry();
        if(localeCode.equalsIgnoreCase("zh")) {
            localeCode = localeCode + "_" + localeMarket.toLowerCase();
        }else if(localeCode.equalsIgnoreCase("pt")) {
            localeCode = localeCode + "-" + localeMarket.toLowerCase();
        }else if(localeCode.equalsIgnoreCase("es")){
            localeCode = localeCode + "-es";
        }
        
        return localeCode;
    }
}
