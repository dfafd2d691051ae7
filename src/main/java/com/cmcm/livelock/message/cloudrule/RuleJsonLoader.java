/*
 * Parses one JSON rule document from a stream into a MsgRuleCacher. load reads the whole stream as
 * UTF-8 text and sets the top-level probability. It then builds a RuleGroup for each entry of
 * "groups", and a MsgRule for each entry of that group's "rules" through readRule. readRule fills
 * the rule's own region arrays and string lists in place with readRegion and readStrings. Each
 * group goes to the cacher as soon as it is complete, so a parse failure part-way leaves the
 * earlier groups stored.
 */
package com.cmcm.livelock.message.cloudrule;

import com.cmcm.kinfoc2.KinfocUtils;
import com.cmcm.livelock.util.SystemInfoLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads notify_show.json into a MsgRuleCacher:
 * {"probability":n, "groups":[{"name":key, "priority":n, "probability":n, "rules":[{"level":n,
 * "tag":expr, "summary":expr, "condition":expr, "sdk":[min,max], "version":[min,max],
 * "tags":[source...], "names":[expr...]}]}]}. Missing fields keep the defaults.
 */
public class RuleJsonLoader {

    /**
     * A malformed file is logged; groups read before the fault stay in the cacher. The stream is
     * closed.
     */
    public void load(MsgRuleCacher target, InputStream input) {
        try {
            JSONObject root = new JSONObject(readAll(input));
            // optInt yields 0 when the key is absent or not numeric, so a file without
            // "probability" sets it to 0.
            target.setProbability(root.optInt("probability"));
            JSONArray groups = root.optJSONArray("groups");
            // The null check in the loop condition makes a missing "groups" array read as no
            // groups.
            for (int i = 0; groups != null && i < groups.length(); i++) {
                JSONObject item = groups.getJSONObject(i);
                RuleGroup group = new RuleGroup();
                // getString throws JSONException when "name" is missing, which ends the whole
                // load, not just this group.
                group.setName(item.getString("name"));
                group.setPriority(item.optInt("priority"));
                group.setProbability(item.optInt("probability"));
                List<MsgRule> rules = new ArrayList<MsgRule>();
                JSONArray ruleArray = item.optJSONArray("rules");
                for (int j = 0; ruleArray != null && j < ruleArray.length(); j++) {
                    rules.add(readRule(ruleArray.getJSONObject(j)));
                }
                group.setRules(rules);
                // The group is stored only after its rules are set, so a failure inside one of its
                // rules leaves this group out.
                target.putGroup(item.getString("name"), group);
            }
        } catch (IOException | JSONException e) {
            SystemInfoLogger.writeLog("MsgCloudRuleCacher", "load rules error: " + e);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
            }
        }
    }

    private MsgRule readRule(JSONObject item) throws JSONException {
        MsgRule rule = new MsgRule();
        // The rule's own default level is the fallback, so an absent "level" keeps it.
        rule.setLevel(item.optInt("level", rule.getLevel()));
        // An absent string field gives null rather than an empty string.
        rule.setTag(item.optString("tag", null));
        rule.setSummary(item.optString("summary", null));
        rule.setCondition(item.optString("condition", null));
        // readRegion writes into the array the rule returns, so the rule changes in place without
        // a setter.
        readRegion(item.optJSONArray("sdk"), rule.getSdkRegion());
        readRegion(item.optJSONArray("version"), rule.getVersionRegion());
        readStrings(item.optJSONArray("tags"), rule.getTags());
        readStrings(item.optJSONArray("names"), rule.getNames());
        return rule;
    }

    private void readRegion(JSONArray array, int[] region) throws JSONException {
        // Any length other than exactly 2, such as [3] or [3,5,7], leaves both bounds at their
        // defaults; non-integer elements throw.
        if (array != null && array.length() == 2) {
            region[0] = array.getInt(0);
            region[1] = array.getInt(1);
        }
    }

    private void readStrings(JSONArray array, List<String> out) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            // Entries are appended, so values already in the list stay in front.
            out.add(array.getString(i));
        }
    }

    private String readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        KinfocUtils.copyStream(input, out);
        // Decoding after every byte is buffered means a multi-byte UTF-8 character is never split
        // between reads.
        return out.toString("UTF-8");
    }
}
