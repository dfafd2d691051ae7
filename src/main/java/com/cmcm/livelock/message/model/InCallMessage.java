/*
 * Detects call notifications. For a key in a fixed set of dialer packages it raises the priority
 * to 1, and when the lowercased title or content equals one of a fixed set of call-status texts it
 * marks the message shown and clears both fields. Both sets are built once in the static
 * initializer and wrapped as unmodifiable. rebuild also clears the icon for every message, and
 * getIconSize returns a larger size for one package key.
 */
package com.cmcm.livelock.message.model;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class InCallMessage extends AbstractNotificationMessage {

   /**
    * Matched against the lowercased key, so every entry has to be written in lowercase to be
    * found.
    */
   private static final  Set<String> DIALER_PACKAGES;
   /**
    * Matched by exact, whole-string lookup of the lowercased title or content, so a status text
    * with more words around it does not count.
    */
   private static final Set<String> CALL_STATUS_TEXTS;
    static {

        // Packages of dialer and in-call screens on various devices
        HashSet packages = new HashSet();
        packages.add("com.android.dialer");
        packages.add("com.google.android.dialer");
        packages.add("com.android.phone");
        packages.add("com.android.incallui");
        packages.add("com.asus.asusincallui");
        packages.add("com.lge.ltecall");
        packages.add("com.pantech.app.vt");
        packages.add("com.sec.imsphone.ui");
        packages.add("com.sec.imsphone");
        packages.add("com.amazon.uhura");
        // rebuild reads only this read-only view; the local HashSet is not kept.
        DIALER_PACKAGES = Collections.unmodifiableSet(packages);

        // Localized texts shown for incoming or ongoing calls
        HashSet totalSet = new HashSet();
        // Because of this entry, a listed package whose title or content is empty is treated as a
        // call status and blanked.
        totalSet.add("");
        totalSet.add("incoming call");
        totalSet.add("ongoing call");
        totalSet.add("\u901a\u8bdd\u4e2d");
        totalSet.add("\u6765\u7535\u4e2d");
        totalSet.add("\u6765\u7535");
        totalSet.add("\u5f53\u524d\u901a\u8bdd");
        totalSet.add("\u4f86\u96fb");
        totalSet.add("\u901a\u8a71\u4e2d");
        totalSet.add("\u901a\u8a71\u7740\u4fe1");
        totalSet.add("\uc218\uc2e0 \uc804\ud654");
        totalSet.add("\u0412\u0445\u043e\u0434\u044f\u0449\u0438\u0439 \u0432\u044b\u0437\u043e\u0432");
        totalSet.add("\u0432\u0445\u043e\u0434\u044f\u0449\u0438\u0439 \u0432\u044b\u0437\u043e\u0432");
        totalSet.add("\u0410\u043a\u0442\u0438\u0432\u043d\u044b\u0439 \u0432\u044b\u0437\u043e\u0432");
        totalSet.add("\u0430\u043a\u0442\u0438\u0432\u043d\u044b\u0439 \u0432\u044b\u0437\u043e\u0432");
        totalSet.add("\u0395\u03b9\u03c3\u03b5\u03c1\u03c7\u03cc\u03bc\u03b5\u03bd\u03b7 \u03ba\u03bb\u03ae\u03c3\u03b7");
        totalSet.add("\u03b5\u03b9\u03c3\u03b5\u03c1\u03c7\u03cc\u03bc\u03b5\u03bd\u03b7 \u03ba\u03bb\u03ae\u03c3\u03b7");
        totalSet.add("\u039a\u03bb\u03ae\u03c3\u03b7 \u03c3\u03b5 \u03b5\u03be\u03ad\u03bb\u03b9\u03be\u03b7");
        totalSet.add("\u03ba\u03bb\u03ae\u03c3\u03b7 \u03c3\u03b5 \u03b5\u03be\u03ad\u03bb\u03b9\u03be\u03b7");
        totalSet.add("\u0645\u0643\u0627\u0644\u0645\u0629 \u0648\u0627\u0631\u062f\u0629");
        totalSet.add("\u0645\u0643\u0627\u0644\u0645\u0629 \u062c\u0627\u0631\u064a\u0629");
        totalSet.add("Eingehender Anruf");
        totalSet.add("eingehender anruf");
        totalSet.add("Rufaufbau");
        totalSet.add("rufaufbau");
        totalSet.add("Appel entrant");
        totalSet.add("appel entrant");
        totalSet.add("Appel en cours");
        totalSet.add("appel en cours");
        totalSet.add("Llamada entrante");
        totalSet.add("llamada entrante");
        totalSet.add("Llamada en curso");
        totalSet.add("llamada en curso");
        totalSet.add("Chamada em andamento");
        totalSet.add("chamada em andamento");
        totalSet.add("Recebendo chamada");
        totalSet.add("recebendo chamada");
        totalSet.add("Chiamata ricevuta");
        totalSet.add("chiamata ricevuta");
        totalSet.add("Inkomende oproep");
        totalSet.add("inkomende oproep");
        totalSet.add("Gesprek bezig");
        totalSet.add("gesprek bezig");
        totalSet.add("Cu\u1ed9c g\u1ecdi \u0111\u1ebfn");
        totalSet.add("cu\u1ed9c g\u1ecdi \u0111\u1ebfn");
        totalSet.add("Cu\u1ed9c \u0111ang g\u1ecdi");
        totalSet.add("cu\u1ed9c \u0111ang g\u1ecdi");
        totalSet.add("Cu\u1ed9c g\u1ecdi hi\u1ec7n th\u1eddi");
        totalSet.add("cu\u1ed9c g\u1ecdi hi\u1ec7n th\u1eddi");
        totalSet.add("\u0e2a\u0e32\u0e22\u0e42\u0e17\u0e23\u0e40\u0e02\u0e49\u0e32");
        totalSet.add("\u0e2a\u0e32\u0e22\u0e40\u0e23\u0e35\u0e22\u0e01\u0e40\u0e02\u0e49\u0e32");
        totalSet.add("Po\u0142\u0105czenie przychodz\u0105ce");
        totalSet.add("po\u0142\u0105czenie przychodz\u0105ce");
        totalSet.add("Trwa po\u0142\u0105czenie");
        totalSet.add("trwa po\u0142\u0105czenie");
        totalSet.add("Devam eden \u00e7a\u011fr\u0131");
        totalSet.add("devam eden \u00e7a\u011fr\u0131");
        totalSet.add("Gelen \u00e7a\u011fr\u0131");
        totalSet.add("gelen \u00e7a\u011fr\u0131");
        totalSet.add("Bej\u00f6v\u0151 h\u00edv\u00e1s");
        totalSet.add("bej\u00f6v\u0151 h\u00edv\u00e1s");
        totalSet.add("H\u00edv\u00e1s folyamatban");
        totalSet.add("h\u00edv\u00e1s folyamatban");
        totalSet.add("Dolazni poziv");
        totalSet.add("dolazni poziv");
        totalSet.add("Poziv u tijeku");
        totalSet.add("poziv u tijeku");
        totalSet.add("\u0414\u043e\u043b\u0430\u0437\u043d\u0438 \u043f\u043e\u0437\u0438\u0432");
        totalSet.add("\u0434\u043e\u043b\u0430\u0437\u043d\u0438 \u043f\u043e\u0437\u0438\u0432");
        totalSet.add("\u0422\u0440\u0435\u043d\u0443\u0442\u043d\u0438 \u043f\u043e\u0437\u0438\u0432");
        totalSet.add("\u0442\u0440\u0435\u043d\u0443\u0442\u043d\u0438 \u043f\u043e\u0437\u0438\u0432");
        totalSet.add("Apel de intrare");
        totalSet.add("apel de intrare");
        totalSet.add("Apel \u00een desf\u0103\u015furare");
        totalSet.add("apel \u00een desf\u0103\u015furare");
        totalSet.add("P\u0159\u00edchoz\u00ed hovor");
        totalSet.add("p\u0159\u00edchoz\u00ed hovor");
        totalSet.add("Prob\u00edhaj\u00edc\u00ed hovor");
        totalSet.add("prob\u00edhaj\u00edc\u00ed hovor");
        totalSet.add("Prich\u00e1dzaj\u00faci hovor");
        totalSet.add("prich\u00e1dzaj\u00faci hovor");
        totalSet.add("Aktu\u00e1lny hovor");
        totalSet.add("aktu\u00e1lny hovor");
        totalSet.add("Gaunamas skambutis");
        totalSet.add("gaunamas skambutis");
        // Wrapped once all entries are in; adding through the returned set throws
        // UnsupportedOperationException.
        CALL_STATUS_TEXTS = Collections.unmodifiableSet(totalSet);
    }

    public InCallMessage() {
        super(0);
    }

    @Override
    protected final void rebuild(List<AbstractNotificationMessage> merged) {
        // getKey() must be non-null here since it is lowercased directly; keys outside the set
        // skip every change except the icon reset.
        if(DIALER_PACKAGES.contains(this.getKey().toLowerCase())) {
            // Priority is raised for every dialer package, whether or not its text is a call
            // status.
            this.setPriority(1);

            // Title and content are both lowercased without null checks, so a dialer notification
            // needs both set.
            String content=getContent().toLowerCase();
            String title = getTitle().toLowerCase();

            // A match in either field is enough; clearing both leaves the message shown with no
            // title or content text.
            if(CALL_STATUS_TEXTS.contains(content)||CALL_STATUS_TEXTS.contains(title)){
                setShouldShow(true);
                this.setTitle((String)null);
                this.setContent((String)null);
            }
        }

        // Runs for every message, dialer package or not.
        this.setIcon((Bitmap)null);
	}

	@Override
	protected final int getIconSize() {
		// Calling equalsIgnoreCase on the literal returns false for a null key instead of
		// throwing, so only this one key gets size 96 and every other key uses the base size.
		if ("com.tencent.mobileqq".equalsIgnoreCase(getKey())) {
			return 96;
		} else {
			return super.getIconSize();
		}
	}
}
