/*
 * Holds a named group of cloud rules with a priority and a probability. The cacher stores groups
 * by name, searches the rules list in order, and passes the probability to its per-device random
 * check.
 */
package com.cmcm.livelock.message.cloudrule;

import java.util.List;

public class RuleGroup {
    String name;
    List<MsgRule> rules;
    int priority;
    int probability;

    public void setName(String name) {
        this.name = name;
    }

    public List<MsgRule> getRules() {
        return rules;
    }

    public void setRules(List<MsgRule> rules) {
        this.rules = rules;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getProbability() {
        return probability;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

}
