/*
 * Keeps the cloud notification rules in memory as a singleton, keyed by group name, and picks the
 * rule that applies to a given notification. loadRules fills the groups once, from a downloaded
 * rule file in the app's files directory if one exists and otherwise from the bundled asset. It
 * also registers a receiver, so a later download of the same file triggers refresh. findRule walks
 * a group's rules in order, checking source tags, SDK and app version ranges, and a condition that
 * the grammar parser evaluates against the notification; reset clears everything so the next load
 * starts over.
 */
package com.cmcm.livelock.message.cloudrule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.cmcm.livelock.sysutil.RandomUtil;
import com.cmcm.livelock.config.PrefsStore;
import com.cmcm.livelock.message.model.AbstractNotificationMessage;
import com.cmcm.livelock.message.service.DefaultNotificationManager;
import com.cmcm.livelock.security.App;
import com.cmcm.livelock.util.PackageUtils;
import com.cmcm.livelock.util.SystemInfoLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MsgRuleCacher {
    private static volatile MsgRuleCacher instance;
    private static Object lock = new Object();
    private Map<String, RuleGroup> groups = new HashMap<>();
    /**
     * loadRules sets this only when at least one group was parsed, refresh sets it whenever
     * parsing did not throw, and reset clears it.
     */
    private boolean loaded = false;
    private RuleFileReceiver receiver;
    private int probability;

    private MsgRuleCacher() {
    }

    public static MsgRuleCacher getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MsgRuleCacher();
                }
            }

        }

        return instance;
    }

    /**
     * Does nothing while any group is loaded, so repeated calls are cheap; call reset first to
     * force a reload. Parse errors are printed and swallowed, which leaves loaded false if no
     * group was added.
     */
    public void loadRules() {
        if (groups == null || groups.size() == 0) {
            // The receiver is registered even if parsing later fails, so a newly downloaded rule
            // file can still fill the groups through refresh.
            registerReceiver2();
            File file = new File(App.getInstance().getFilesDir(), "notify_show.json");

            long start = System.currentTimeMillis();
            if (file.exists()) {
                SystemInfoLogger.writeLog("MsgCloudRuleCacher","load data/data...notify_show.json,init begin------");
                try {
                    // Parsing targets the singleton field rather than this; both are the same
                    // object once getInstance has run.
                    parseInto(new FileInputStream(file), instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                AssetManager asset = App.getInstance().getApplicationContext().getResources().getAssets();
                SystemInfoLogger.writeLog("MsgCloudRuleCacher","load assets/...notify_show.json,init begin------");
                try {
                    parseInto(asset.open("notify_show.json"), instance);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (instance.groups != null && instance.groups.size() > 0) {
                loaded = true;
                SystemInfoLogger.writeLog("MsgCloudRuleCacher","init finish ------cost：[ " + (System.currentTimeMillis() - start) + " ms]");
            }
        }

    }

    public boolean isLoaded(){
        return loaded;
    }

    private void parseInto(InputStream input, MsgRuleCacher target) {
        RuleJsonLoader loader = new RuleJsonLoader();
        loader.load(target, input);
    }

    /**
     * Synchronized on the instance, so two refreshes cannot interleave clearing and reparsing. If
     * the file is missing, nothing happens and the groups already loaded stay in place.
     */
    public synchronized void refresh() {
        File file = new File(App.getInstance().getFilesDir(), "notify_show.json");
        if (file.exists()) {
            try {
                // Clearing first means groups that are absent from the new file disappear instead
                // of lingering from the old one.
                if (groups != null)
                    groups.clear();
                SystemInfoLogger.writeLog("MsgCloudRuleCacher","refreshMsgRuleCloudCacher ---> mInstance.map1 size　：" + instance.groups.size());
                parseInto(new FileInputStream(file), instance);
                loaded = true;
                SystemInfoLogger.writeLog("MsgCloudRuleCacher","refreshMsgRuleCloudCacher ---> mInstance.map2 size　：" + instance.groups.size() + ", refreshMsgRuleCloudCacher done!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }


    public void putGroup(String group, RuleGroup rules) {
        groups.put(group, rules);
    }

    /**
     * Returns false for a null or empty name and whenever no group is loaded, so callers do not
     * need to check isLoaded first.
     */
    public boolean hasGroup(String group) {
        return !TextUtils.isEmpty(group) && groups != null && groups.size() != 0 ? groups.containsKey(group) : false;
    }

    /**
     * A group counts as hit only if it exists and its own probability passes the per-device random
     * check; a probability of 0 or below disables the group.
     */
    public boolean isGroupHit(String group) {
        return hasGroup(group) && isHitProbability2(groups.get(group).getProbability());
    }

    public RuleGroup getGroup(String name) {
        return groups.get(name);
    }

    /**
     * Looks up the group by the notification's key and returns the first rule, in list order, that
     * matches. Returns null for a null item, an unknown group or when no rule matches.
     */
    public MsgRule findRule(AbstractNotificationMessage item) {
        if (item == null)
            return null;

        String key = item.getKey();
        if (!hasGroup(key))
            return null;


        RuleGroup rules = groups.get(key);
        if (rules == null || rules.getRules() == null)
            return null;

        for (MsgRule rule : rules.getRules()) {
            if (rule != null && matchesRule(rule, item))
                return rule;
        }

        return null;
    }

    /**
     * Checks the source tag first, then the SDK and installed app version ranges, then the
     * condition. An empty condition accepts the message; a condition that throws while parsing is
     * logged and rejects it.
     */
    private boolean matchesRule(MsgRule target, AbstractNotificationMessage msg) {
        boolean match = false;

        if (target == null || msg == null)
            return false;

        if (target.getTags() == null || !target.getTags().contains(msg.getSource())) {
            return false;
        }

        if (!isSuitableRegion2(Build.VERSION.SDK_INT, target.getSdkRegion())
                || !isSuitableRegion2(getPackageVersion(msg.getKey()), target.getVersionRegion()))
            return false;

        if (TextUtils.isEmpty(target.getCondition())) {
            match = true;
        } else {
            try {
                // Must run before parseRule, because the type 1 commands read the notification set
                // here through a static field.
                MsgRuleGrammerParser.initNotification(msg);
                match = (Boolean) MsgRuleGrammerParser.parseRule(target.getCondition(), MsgRuleGrammerParser.RETURN_TYPE_BOOLEAN);
            } catch (Exception e) {
                SystemInfoLogger.writeLog("MsgCloudRuleCacher","parse condition error：" + e.toString());
            }
        }

        return match;
    }

    /**
     * Falls back to 0 when no package info is found. A {0, -1} or {0, 10} version range still
     * accepts that value, but any range whose lower bound is above 0 rejects it.
     */
    private int getPackageVersion(String packageName) {
        PackageInfo pi = PackageUtils.getPackageInfo3(packageName);
        return pi == null ? 0 : pi.versionCode;
    }

    /**
     * Returns true when the device's stored random value is below the given probability. For
     * example, a stored 42 hits at probability 50 and misses at 30.
     */
    public boolean isHitProbability2(int probability) {
        if (probability <= 0) {
            SystemInfoLogger.writeLog("MsgCloudRuleCacher","isHitProbability() probability closed , probability is :" + probability);
            return false;
        }

        // The random value is generated once and persisted, so the same device keeps the same outcome.
        PrefsStore store = PrefsStore.getInstance(App.getInstance());
        int nRandom;
        int oldRandom = store.getInt2("msg_rule_probability_random", -1);
        // -1 is the marker for a value not yet generated; after the first call the same stored
        // value is reused for every group and every later check.
        if(oldRandom == -1){
            nRandom = RandomUtil.randomInt();
            store.putInt("msg_rule_probability_random", nRandom);
        }else{
            nRandom = oldRandom;
        }

        SystemInfoLogger.debug("MsgCloudRuleCacher","isHitProbability():nRandom = "
                + nRandom + ",oldRandom = " + oldRandom
                + ",probability = " + probability);

        return nRandom < probability;
    }

    // A region of {0, -1} accepts any value; an upper bound of -1 means no upper limit.
    private boolean isSuitableRegion2(int to, int[] region) {
        if (region == null || region.length != 2) {
            SystemInfoLogger.writeLog("MsgCloudRuleCacher","isSuitableRegion() not correct：region: " + (region == null ? "null" : Arrays.toString(region)));
            return false;
        }

        return ((region[0] == 0 && region[1] == -1) || (region[0] == region[1] && to == region[0]) || (region[0] <= to && (region[1] == -1 || region[1] >= to)));
    }

    /**
     * Registers at most once per receiver instance. A failed registration is swallowed and the
     * receiver field stays set, so no retry happens until reset.
     */
    private void registerReceiver2() {
        if (receiver != null) {
            return;
        }
        receiver = new RuleFileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cmcm.locker.broadcast_file_download_complete");

        try {
            App.getInstance().registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }

    private void unregisterReceiver2() {
        if (receiver != null) {
            try {
                App.getInstance().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the rules and the loaded flag and drops the receiver, so the next loadRules reparses
     * and registers a new receiver.
     */
    public void reset() {
        if (groups != null)
            groups.clear();
        loaded = false;
        unregisterReceiver2();
        receiver = null;
    }

    /**
     * Reacts only to the download-complete action whose filename extra equals the rule file name,
     * ignoring case. It hands the reparse to the notification manager's postToWorker instead of
     * running it inside onReceive.
     */
    class RuleFileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "com.cmcm.locker.broadcast_file_download_complete") && "notify_show.json".equalsIgnoreCase(intent.getStringExtra("com.cmcm.locker.broadcast_extra_filename"))) {
                DefaultNotificationManager.getInstance().postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        SystemInfoLogger.writeLog("MsgCloudRuleCacher","MsgCloudRuleCache received the broadcast,refresh caches...");
                        MsgRuleCacher.getInstance().refresh();
                    }
                });
            }
        }
    }

}
