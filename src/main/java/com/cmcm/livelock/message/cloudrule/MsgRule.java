/*
 * Holds one cloud rule for a notification group: the notification sources it applies to, the SDK
 * and app version ranges it accepts, an optional condition expression, and output fields such as
 * tag, summary and level.
 */
package com.cmcm.livelock.message.cloudrule;

import java.util.ArrayList;
import java.util.List;

public class MsgRule {

    /**
     * Both regions default to {0, -1}, which the cacher's range check accepts for any value, so a
     * rule without explicit ranges matches every SDK level and app version.
     */
    private int[] sdkRegion = new int[]{0, -1};
    private int[] versionRegion = new int[]{0, -1};
    private List<String> tags = new ArrayList<String>();
    List<String> names = new ArrayList<String>();
    private String condition;
    private String tag;
    private String summary;
    private int level = -100;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The getters return the live list and array objects rather than copies, so changes made
     * through them alter the rule.
     */
    public List<String> getNames() {
        return names;
    }

    public int[] getSdkRegion() {
        return sdkRegion;
    }

    public int[] getVersionRegion() {
        return versionRegion;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

}
