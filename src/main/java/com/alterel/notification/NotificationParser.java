/*
 * Turns a posted status-bar notification into a list of message objects by picking a parser class
 * and letting a fresh instance of it read the notification. createParser supplies the class:
 * InCallMessage when the caller flags the dialer, otherwise PackageClassMap's lookup by package
 * name, or by device brand for the stock MMS package. The class is built through its no-argument
 * constructor, and its createMessages does the reading. Runtime failures on this path are printed
 * and become an empty list. A shared application context and package filter sit in static fields
 * for other code to set and read.
 */
package com.alterel.notification;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.cmcm.livelock.message.model.AbstractNotificationMessage;
import com.cmcm.livelock.message.model.AsusChatMessage;
import com.cmcm.livelock.message.model.AtPrefixNotificationModel;
import com.cmcm.livelock.message.model.AvatarBitmapLoader;
import com.cmcm.livelock.message.model.AzarMessage;
import com.cmcm.livelock.message.model.BandMessage;
import com.cmcm.livelock.message.model.BbmMessage;
import com.cmcm.livelock.message.model.BeetalkMessage;
import com.cmcm.livelock.message.model.BracketPrefixNotificationModel;
import com.cmcm.livelock.message.model.CallingMessage;
import com.cmcm.livelock.message.model.ChaatzMessage;
import com.cmcm.livelock.message.model.ChatMessage;
import com.cmcm.livelock.message.model.ChatousMessage;
import com.cmcm.livelock.message.model.ChatSummaryMessage;
import com.cmcm.livelock.message.model.ColonSeparatedNotificationModel;
import com.cmcm.livelock.message.model.DefaultSmsMessage;
import com.cmcm.livelock.message.model.GenericSocialMessage;
import com.cmcm.livelock.message.model.GmailMessage;
import com.cmcm.livelock.message.model.GroupedPackagesMessage;
import com.cmcm.livelock.message.model.InCallMessage;
import com.cmcm.livelock.message.model.InlineReplyMessage;
import com.cmcm.livelock.message.model.InstaMessage;
import com.cmcm.livelock.message.model.KateMobileMessage;
import com.cmcm.livelock.message.model.LineMessage;
import com.cmcm.livelock.message.model.MailRuMessage;
import com.cmcm.livelock.message.model.MeetMeMessage;
import com.cmcm.livelock.message.model.MeowChatMessage;
import com.cmcm.livelock.message.model.MentionNotificationModel;
import com.cmcm.livelock.message.model.MessageSenderModel;
import com.cmcm.livelock.message.model.MessagesAppModel;
import com.cmcm.livelock.message.model.MissedCallMessage;
import com.cmcm.livelock.message.model.MultiLineMessage;
import com.cmcm.livelock.message.model.MyWorldMessage;
import com.cmcm.livelock.message.model.NamedSenderMessage;
import com.cmcm.livelock.message.model.NotificationTextModel;
import com.cmcm.livelock.message.model.OoVooMessage;
import com.cmcm.livelock.message.model.OutlookMessage;
import com.cmcm.livelock.message.model.PaymentLinkMessage;
import com.cmcm.livelock.message.model.PinterestMessage;
import com.cmcm.livelock.message.model.PlainTextMessage;
import com.cmcm.livelock.message.model.ProtectedAppMessage;
import com.cmcm.livelock.message.model.RecentMessagesModel;
import com.cmcm.livelock.message.model.SayHiMessage;
import com.cmcm.livelock.message.model.SenderColonNotificationModel;
import com.cmcm.livelock.message.model.SenderTextMessage;
import com.cmcm.livelock.message.model.SmsNotification;
import com.cmcm.livelock.message.model.SosMessage;
import com.cmcm.livelock.message.model.SystemNotice;
import com.cmcm.livelock.message.model.TalkrayMessage;
import com.cmcm.livelock.message.model.TangoMessage;
import com.cmcm.livelock.message.model.TapatalkMessage;
import com.cmcm.livelock.message.model.TaggedMessage;
import com.cmcm.livelock.message.model.TelegramNotificationModel;
import com.cmcm.livelock.message.model.TextraNotificationModel;
import com.cmcm.livelock.message.model.ThirdLineMessage;
import com.cmcm.livelock.message.model.TicTocNotificationModel;
import com.cmcm.livelock.message.model.ViberNotificationModel;
import com.cmcm.livelock.message.model.VkNotificationModel;
import com.cmcm.livelock.message.model.VoxerNotificationModel;
import com.cmcm.livelock.message.model.WhatsAppNotificationModel;
import com.cmcm.livelock.message.model.YoutubeNotificationModel;
import com.cmcm.livelock.message.model.ZapZapNotificationModel;
import com.cmcm.livelock.message.model.ZelloMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NotificationParser {

	/**
	 * Shared by all callers. It is null until setContext is first called, and each later call
	 * replaces it.
	 */
	private static Context appContext = null;
	/**
	 * Until setPackageFilter installs another filter, this default rejects every package name.
	 */
	private static PackageFilter packageFilter = new PackageFilter() {
		@Override
		public boolean accept(String packageName) {
			return false;
		}
	};

    public static Context getContext() {
        return appContext;
    }

    public static void setContext( Context context ) {
        appContext = context;
    }

    public static PackageFilter getPackageFilter() {
        return packageFilter;
    }

    /**
     * The change applies to every caller because the field is static. The class-qualified
     * assignment is needed because the parameter shadows the field.
     */
    public static void setPackageFilter( PackageFilter packageFilter ) {
        NotificationParser.packageFilter = packageFilter;
    }
	
	/**
	 * TargetApi only silences lint for the API 18 StatusBarNotification calls and adds no runtime
	 * check, so callers must run on API 18 or later. The returned list is never null. Missing
	 * input, a RuntimeException while choosing or running the parser, or a parser that returns
	 * null each give an empty ArrayList.
	 */
	@TargetApi( Build.VERSION_CODES.JELLY_BEAN_MR2 )
	public static List<AbstractNotificationMessage> parseNotification( StatusBarNotification sbn, boolean fromDialer) {
		AbstractNotificationMessage parser = null;
		List<AbstractNotificationMessage> messages = null;

		// A notification without a payload leaves a parser nothing to read, so the method returns
		// early.
		if (sbn == null || sbn.getNotification() == null) {
			return new ArrayList<AbstractNotificationMessage>();
		}

		// A null package name makes getClassFor throw NullPointerException, and Class.newInstance
		// passes on whatever the parser constructor throws. In both cases the exception is caught
		// and parser stays null.
		try {
			parser = createParser( sbn.getPackageName(), fromDialer );
		} catch (RuntimeException exp) {
			exp.printStackTrace();
		}

		if ( parser == null ) {
			messages = new ArrayList<AbstractNotificationMessage>();
		} else {
			// Catching here means one badly formed notification yields an empty list instead of an
			// exception reaching the caller.
			try {
				messages = parser.createMessages( sbn );
			} catch (RuntimeException exp) {
				exp.printStackTrace();
			}

			// This covers both a parser that returned null and one that threw, since messages is
			// still null after the catch.
			if ( messages == null ) {
				messages = new ArrayList<AbstractNotificationMessage>();
			}		
		}
		return messages;
	}

    /**
     * Returns null only when instantiation fails with InstantiationException or
     * IllegalAccessException. getClassFor never returns null, so every other path yields an
     * instance. Other exceptions from the constructor pass through to parseNotification.
     */
    private static AbstractNotificationMessage createParser( String packageName, boolean fromDialer ) {
        Class<? extends AbstractNotificationMessage> cls;
        AbstractNotificationMessage message = null;

        if (fromDialer) {
            cls = InCallMessage.class;
        } else {
            cls = PackageClassMap.getClassFor( packageName );
        }
        if (cls != null) {
            try {
                // Every mapped class needs an accessible no-argument constructor. A new instance
                // is made per notification, so no parser object is reused between notifications.
                message = cls.newInstance();
            } catch ( InstantiationException e ) {
                e.printStackTrace();
                return null;
            } catch ( IllegalAccessException e ) {
                e.printStackTrace();
            }
        }
        
        return(message);
    }

	/**
	 * Both lookup tables are filled once during class initialization and published only as
	 * unmodifiable views. After that they never change.
	 */
	public static final class PackageClassMap {
		/**
		 * Callers can read this public map but cannot add or remove entries through it. Keys are
		 * matched exactly and are case-sensitive.
		 */
		public static final Map<String, Class<? extends AbstractNotificationMessage>> classByPackage;
		/**
		 * Keys are lower-case brand names, compared against the lowercased Build.BRAND in
		 * getClassFor.
		 */
		private static final Map<String, Class<? extends AbstractNotificationMessage>> classByBrand;

		static {
			// The table is filled in a local HashMap that is published only after wrapping, so no
			// mutable reference escapes. A later put for the same key replaces the earlier one.
			Map<String, Class<? extends AbstractNotificationMessage>> packageMap =
					new HashMap<String, Class<? extends AbstractNotificationMessage>>();

            packageMap.put( "com.alterel.security", ProtectedAppMessage.class );

			packageMap.put("com.tencent.mm", BracketPrefixNotificationModel.class);
			packageMap.put("com.whatsapp", WhatsAppNotificationModel.class);
            packageMap.put("com.facebook.orca", InlineReplyMessage.class);

            packageMap.put( "jp.naver.line.android", LineMessage.class );
            // All listed packages share one parser class. Any of these names that is also put
            // further down takes that later class instead.
            for ( String apk : GroupedPackagesMessage.PACKAGE_NAMES ) {
                packageMap.put( apk, GroupedPackagesMessage.class);
            }
			packageMap.put( "com.google.android.talk", SenderTextMessage.class );

			packageMap.put( "com.linkedin.android", GenericSocialMessage.class );
			packageMap.put( "com.oovoo", OoVooMessage.class );

			packageMap.put( "com.perm.kate_new_2", KateMobileMessage.class );
			packageMap.put( "kik.android", ChatSummaryMessage.class );
			packageMap.put( "com.bbm", BbmMessage.class );
			packageMap.put( "com.kakao.talk", CallingMessage.class );
			packageMap.put( "com.igg.android.im", PaymentLinkMessage.class );

			packageMap.put( "org.telegram.messenger", TelegramNotificationModel.class );
			packageMap.put( "com.quoord.tapatalkpro.activity", TapatalkMessage.class);
			packageMap.put("com.bsb.hike", NotificationTextModel.class );
			packageMap.put("com.imo.android.imoim", SystemNotice.class );

			packageMap.put( "io.avocado.android", ThirdLineMessage.class );
			packageMap.put( "com.sgiggle.production", TangoMessage.class );
			packageMap.put( "com.icq.mobile.client", RecentMessagesModel.class );
			packageMap.put( "com.rebelvox.voxer", VoxerNotificationModel.class );
			packageMap.put( "com.talkray.client", TalkrayMessage.class );
			packageMap.put( "com.nhn.android.band", BandMessage.class );
			packageMap.put( "com.azarlive.android", AzarMessage.class );
			// Lookups are exact, so this package needs its own entry and does not inherit the
			// org.telegram.messenger one. The same holds for ru.mail, ru.mail.my and
			// ru.mail.mailapp.
			packageMap.put( "org.telegram.messenger.erick", ZapZapNotificationModel.class );
			packageMap.put( "kr.co.tictocplus", TicTocNotificationModel.class );
			packageMap.put("com.chaatz", ChaatzMessage.class);
			packageMap.put("com.chatous.chatous", ChatousMessage.class);
			packageMap.put("com.browan.freeppmobile.android",
					NamedSenderMessage.class);
			packageMap.put("com.telcentris.voxox",
                    ColonSeparatedNotificationModel.class);
			packageMap.put( "ru.mail", MultiLineMessage.class );

			packageMap.put( "com.path.paperboy", GenericSocialMessage.class );
			packageMap.put( "com.monkeyinferno.bebo", GenericSocialMessage.class );
			packageMap.put( "com.instagram.android", GenericSocialMessage.class );

			packageMap.put( "com.jaumo", PlainTextMessage.class );
			packageMap.put("com.sina.weibo", AtPrefixNotificationModel.class);

			packageMap.put( "com.futurebits.instamessage.free", InstaMessage.class );
			packageMap.put( "com.unearby.sayhi", SayHiMessage.class );

			packageMap.put( "com.twitter.android", MentionNotificationModel.class );
			packageMap.put("com.viber.voip", ViberNotificationModel.class);
			
			packageMap.put( "com.gowiper.android", GenericSocialMessage.class );
			packageMap.put( "com.myyearbook.m", MeetMeMessage.class );

			packageMap.put( "com.pinterest", PinterestMessage.class);
			packageMap.put( "com.textmeinc.textme", GenericSocialMessage.class);

			packageMap.put( "com.taggedapp", TaggedMessage.class );
			packageMap.put( "com.minus.android", MeowChatMessage.class );
			packageMap.put( "com.beetalk", BeetalkMessage.class );
			packageMap.put( "com.loudtalks", ZelloMessage.class );
			packageMap.put( "com.vkontakte.android", VkNotificationModel.class );
			packageMap.put( "com.zing.zalo", SenderColonNotificationModel.class );
			packageMap.put( "ru.mail.my", MyWorldMessage.class );
			packageMap.put( "com.fring", MissedCallMessage.class );
			packageMap.put ( "com.textra", TextraNotificationModel.class );
			
			packageMap.put( "com.google.android.gm", GmailMessage.class );
			packageMap.put( "com.outlook.Z7", OutlookMessage.class );
			packageMap.put( "ru.mail.mailapp", MailRuMessage.class );

            // These stock messaging packages are registered only below API 21. On newer releases
            // they are absent, and getClassFor returns InCallMessage for them.
            if (Build.VERSION.SDK_INT < 21) {
                // A brand of HUAWEI or Huawei both lowercase to huawei and match. A null brand
                // skips this entry.
                if (Build.BRAND != null && "huawei".equals(Build.BRAND.toLowerCase())) {
                    packageMap.put("com.android.contacts", DefaultSmsMessage.class);
                }

                packageMap.put("com.sonyericsson.conversations", DefaultSmsMessage.class);
                packageMap.put("com.lenovo.ideafriend", DefaultSmsMessage.class);
                packageMap.put("com.asus.message", AsusChatMessage.class);
            }
			// Unlike the block above, this entry is registered on every API level. The same class
			// also serves com.android.mms on HTC devices through the brand table.
			packageMap.put("com.htc.sense.mms",MessageSenderModel.class);

			packageMap.put("com.jb.gosms", SmsNotification.class);
			packageMap.put("com.verizon.messaging.vzmsgs", DefaultSmsMessage.class);
			packageMap.put("com.google.android.apps.messaging", MessagesAppModel.class);

			packageMap.put("com.google.android.youtube", YoutubeNotificationModel.class);

			packageMap.put("com.dietcoacher.sos", SosMessage.class);

			// The brand table built next is consulted only for the package com.android.mms, never
			// for names in this table.
			classByPackage = Collections.unmodifiableMap(packageMap);


			// Parsers for the stock "com.android.mms" app, chosen by device brand
			Map<String, Class<? extends AbstractNotificationMessage>> brandMap =
					new HashMap<String, Class<? extends AbstractNotificationMessage>>();

			// Only these brands get a brand-specific parser. On any other brand, com.android.mms
			// falls back to InCallMessage.
			brandMap.put( "samsung", AvatarBitmapLoader.class );
            // lenovo and tct are mapped only below API 21. On newer devices of those brands, the
            // stock MMS app also gets InCallMessage.
            if ( Build.VERSION.SDK_INT < 21) {
                brandMap.put("lenovo", DefaultSmsMessage.class);
                brandMap.put("tct", DefaultSmsMessage.class);
            }
			brandMap.put("htc", MessageSenderModel.class);
			brandMap.put("lge", ChatMessage.class);
			brandMap.put("xiaomi", DefaultSmsMessage.class);
			brandMap.put("sony", DefaultSmsMessage.class);

			classByBrand = Collections.unmodifiableMap(brandMap);
		}

        /**
         * com.android.mms is matched case-insensitively and resolved through the lowercased device
         * brand. For example, BRAND "Samsung" becomes "samsung", which gives AvatarBitmapLoader.
         * Any other name is looked up exactly in classByPackage. A null pkg throws
         * NullPointerException at the first comparison.
         */
        public static Class<? extends AbstractNotificationMessage> getClassFor(String pkg) {
            if (pkg.equalsIgnoreCase("com.android.mms")) {
                if ( Build.BRAND != null ) {
                    String brand = Build.BRAND.toLowerCase();
                    // Checking containsKey first sends an unmapped brand to the final fallback
                    // instead of returning null.
                    if ( classByBrand.containsKey( brand ) ) {
                        return classByBrand.get( brand );
                    }
                }
            } else if (classByPackage.containsKey(pkg)) {
                return classByPackage.get(pkg);
            }
            // The shared fallback for unknown packages and for unmapped or null brands, so
            // createParser always receives a class.
            return InCallMessage.class;
        }
    }
}
