/*
 * Holds a fixed set of package names and answers whether a given name belongs to it;
 * BrightAppManager uses it as a default bright list. The set is built once in the static
 * initializer when the class is first used and then wrapped read-only, so isMessagingApp only
 * reads it. Besides chat and SMS clients, the entries include calendar packages.
 */
package com.cmcm.livelock.message.filter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 默认的消息APP包名白名单
 */
public class MessagingAppList {

    /**
     * Null gives false. The name is tried lowercased and then as given. "COM.ANDROID.MMS" matches
     * through its lowercased form, while an entry stored with capital letters can only match
     * through the exact-case lookup, because lowercasing the query never produces capitals.
     */
    public static boolean isMessagingApp(String packageName) {
        return packageName != null && (messagingPackages.contains(packageName.toLowerCase())
                || messagingPackages.contains(packageName));
    }
    /**
     * Declared after the method but assigned in the static block, which runs at class
     * initialization before any call to isMessagingApp can read it.
     */
    private final static Set<String> messagingPackages;
    static {
        // A HashSet collapses names listed more than once, so repeated entries below have no
        // effect and the order of the list does not matter.
        Set<String> set = new HashSet<String>();
        // Matching is exact string equality rather than by prefix, so a package that merely starts
        // with a listed name is not included.
        Collections.addAll(set,
                "com.android.mms",
                "com.asus.message",
                "com.htc.mms",
                "com.htc.sense.mms",

                // Google
                "com.google.android.apps.messaging",

                // Sony
                "com.sonyericsson.conversations",

                // Asus
                "com.asus.message",

                // Motorola
                "com.motorola.messaging",

                //verizon
                "com.verizon.messaging.vzmsgs",

                "com.jb.gosms",
                "com.p1.chompsms",
                "com.textmeinc.textme",
                "com.handcent.nextsms",
                "com.jb.zerosms",
                "com.textra",

                "com.whatsapp",
                "com.google.android.talk",

                //skype
                "com.skype.raider",
                "com.skype.polaris",
                "com.skype.rover",

                "com.facebook.orca",
                "com.viber.voip",
                "com.bbm",
                "com.kakao.talk",
                "com.tencent.mm",
                "com.sgiggle.production",
                "jp.naver.line.android",
                "kik.android",
                "com.imo.android.imoim",

                "org.telegram.messenger",
                "com.quoord.tapatalkpro.activity",
                "com.browan.freeppmobile.android",
                "io.avocado.android",
                "com.path.paperboy",
                "org.telegram.messenger.erick",
                "com.chaatz",
                "com.chatous.chatous",
                "com.telcentris.voxox",
                "com.perm.kate_new_2",
                "com.monkeyinferno.bebo",
                "com.bsb.hike",
                "com.linkedin.android",
                "com.oovoo",

                "com.icq.mobile.client",
                "com.rebelvox.voxer",
                "com.talkray.client",
                "com.nhn.android.band",

                "com.azarlive.android",
                "kr.co.tictocplus",
                "ru.mail",
                "com.igg.android.im",
                "com.gowiper.android",
                "com.taggedapp",
                "com.minus.android",
                "com.beetalk",
                "com.zoosk.zoosk",
                "com.waze",
                "com.okcupid.okcupid",
                "kr.co.vcnc.android.couple",
                "com.loudtalks",
                "com.vkontakte.android",
                "com.zing.zalo",
                "ru.mail.my",
                "com.foursquare.robin",
                "com.chatous.pointblank",
                "com.att.android.mobile.attmessages",
                "com.badoo.mobile",
                "com.enflick.android.TextNow",
                "com.futurebits.instamessage.free",
                "com.groupme.android",
                "com.hellotext.hello",
                "com.immomo.momo",
                "com.instagram.android",
                "com.ipart.android",
                "com.lenovo.ideafriend",
                "com.loudtalks",
                "com.machipopo.machi2",
                "com.modoohut.dialer",
                "com.nimbuzz",
                "com.pinger.ppa",
                "com.pinger.textfree",
                "com.skout.android",
                "com.snapchat.android",
                "com.talkatone.android",
                "com.unearby.sayhi",
                "com.verizon.messaging.vzmsgs",
                "com.vkontakte.android",
                "com.zing.zalo",
                "lifeisbetteron.com",
                "me.dingtone.app.im",
                "org.withouthat.acalendar",
                "ru.mail",
                "ru.mamba.client",
                "ru.ok.android",
                "sg.bigo",
                "younow.live",

                "com.jaumo",
                "kr.co.vcnc.android.couple",
                "com.waplog.social",
                "com.weheartit",

                "com.fring",

                "com.mysms.android.sms",

                // 日历
                "am.sunrise.android.calendar",
                "com.anod.calendar",
                "com.anydo.cal",
                "com.byagowi.persiancalendar",
                "com.cfinc.calendar",
                "com.cfinc.coletto",
                "com.digibites.calendar",
                "com.google.android.calendar",
                "com.htc.calendar",
                "com.itbenefit.android.calendar",
                "com.kfactormedia.mycalendarmobile",
                "com.popularapp.periodcalendar",
                "com.timleg.egoTimerLight",
                "jp.co.johospace.jorte");
        // The unmodifiable view makes any add or remove through messagingPackages throw
        // UnsupportedOperationException, and the local set is not referenced anywhere else.
        messagingPackages = Collections.unmodifiableSet(set);
    }
}
