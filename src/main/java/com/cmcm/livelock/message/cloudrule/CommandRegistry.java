/*
 * Maps short command keys used in cloud rule conditions to the reflective call each one stands
 * for: a target type, a method name and parameter types. The map is built once in the static
 * initializer and wrapped as unmodifiable, so lookups never change it. The grammar parser looks
 * keys up here, chooses the target object from the type, and invokes the named method with as many
 * constants from its stack as there are parameter types.
 */
package com.cmcm.livelock.message.cloudrule;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandRegistry {
    /**
     * Keys are case-sensitive, and a null parameter-type array means the method takes no
     * arguments, so the parser pops no constants for that key.
     */
    private final static Map<String, ReflectInfo> commands;

    // Type 0 commands run on StaticCommandMethod, type 1 on NotificationMethod.
    static {
        Map<String, ReflectInfo> map = new HashMap<String, ReflectInfo>();
        map.put("C0", new ReflectInfo(0, "checkCondition", new Class[]{String.class, String.class, String.class}));
        map.put("C1", new ReflectInfo(0, "getContentBySign", new Class[]{String.class, String.class, String.class}));
        map.put("C2", new ReflectInfo(0, "CombinContentBySign", new Class[]{String.class, String.class, String.class}));
        map.put("C3", new ReflectInfo(0, "RemoveDuplicateMsg", new Class[]{List.class, List.class}));
        map.put("C4", new ReflectInfo(0, "getContentForList", new Class[]{List.class, String.class, String.class}));
        map.put("C5", new ReflectInfo(0, "isNull", new Class[]{String.class}));
        map.put("C6", new ReflectInfo(0, "isNotNull", new Class[]{String.class}));
        map.put("C7", new ReflectInfo(0, "OR", new Class[]{boolean.class, boolean.class}));
        map.put("C8", new ReflectInfo(0, "AND", new Class[]{boolean.class, boolean.class}));
        map.put("C9", new ReflectInfo(0, "NOT", new Class[]{boolean.class}));
        map.put("C10", new ReflectInfo(0, "match", new Class[]{String.class, String.class}));

        map.put("B1", new ReflectInfo(1, "getId", null));
        map.put("B2", new ReflectInfo(1, "getTag", null));
        map.put("B3", new ReflectInfo(1, "getTitle", null));
        map.put("B4", new ReflectInfo(1, "getContent", null));
        map.put("B5", new ReflectInfo(1, "getContentSize", null));
        map.put("B6", new ReflectInfo(1, "getBigContentSize", null));
        map.put("B7", new ReflectInfo(1, "getBigContent", new Class[]{String.class}));
        map.put("B8", new ReflectInfo(1, "getTicker", null));
        map.put("B9", new ReflectInfo(1, "getExtraData", new Class[]{String.class}));
        map.put("B10", new ReflectInfo(1, "hasWearAction", null));

        commands = Collections.unmodifiableMap(map);
    }

    /**
     * Returns false for a null or empty key without touching the map, so getCommand returns null
     * for such keys as well.
     */
    public static boolean hasCommand(final String key) {
        return TextUtils.isEmpty(key) ? false : commands.containsKey(key);
    }

    /**
     * Null means the key is empty or not registered.
     */
    public static ReflectInfo getCommand(final String key) {
        return hasCommand(key) ? commands.get(key) : null;
    }
}
