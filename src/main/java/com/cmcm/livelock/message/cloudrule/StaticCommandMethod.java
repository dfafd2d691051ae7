/*
 * Implements the type 0 commands of the rule grammar; the parser calls them by name through
 * reflection, passing constants as String, Boolean or null.
 */
package com.cmcm.livelock.message.cloudrule;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StaticCommandMethod {

    /**
     * OUT and IN test whether keyword occurs as a substring of aimString, == and != compare the
     * two strings ignoring case, and any other condition yields false.
     */
    public boolean checkCondition(String keyword, String aimString, String condition) {
        if(condition.equals("OUT")){
            if(aimString.contains(keyword)){
                return false;
            }
            return true;
        }

        if(condition.equals("IN")){
            return aimString.contains(keyword);
        }

        if(condition.equals("==")){
            return aimString.equalsIgnoreCase(keyword);
        }

        if(condition.equals("!=")){
            if(aimString.equalsIgnoreCase(keyword)){
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * The sign is a regular expression, as String.split takes it. For example, content a,b,c with
     * sign , and index 1 yields b, while an index past the last piece throws.
     */
    public String getContentBySign(String content, String sign, String index) {
        String[] contents = content.split(sign);
        int start = Integer.parseInt(index);
        return contents[start];
    }

    public String CombinContentBySign(String part1, String part2, String sign) {
        return part1 + sign + part2;
    }

    /**
     * Removes the first occurrence of each listed entry from msg itself, then returns msg's last
     * remaining element.
     */
    public String RemoveDuplicateMsg(List<String> list_removed, List<String> msg) {

        for (String str : list_removed) {
            msg.remove(str);
        }
        return msg.get(msg.size() - 1);

    }

    public List<String> getContentForList(List<String> rawList, String index1, String index2){

        if(Integer.parseInt(index2) >= 0) {
            return rawList.subList(Integer.parseInt(index1), Integer.parseInt(index2));
        }else{
            // A negative end index counts back from the end of the list; -1 means up to the end.
            String primaryCount = index2;
            // With a rawList of size 5, index2 -1 gives an end of 5 and index2 -2 gives an end of
            // 4, so index1 1 with index2 -1 returns elements 1 through 4 as a view of rawList.
            String realCount = String.valueOf(rawList.size() + Integer.parseInt(primaryCount) + 1);
            return rawList.subList(Integer.parseInt(index1), Integer.parseInt(realCount));
        }
    }

    public boolean isNull(String content){
        return TextUtils.isEmpty(content);
    }

    public boolean isNotNull(String content){
        return !TextUtils.isEmpty(content);
    }

    public boolean OR(boolean b1, boolean b2){
        return b1 || b2;
    }

    public boolean AND(boolean b1, boolean b2){
        return b1 && b2;
    }

    public boolean NOT(boolean b){
        return !b;
    }

    /**
     * The regex must match the whole source, not just part of it, and it is compiled anew on every
     * call.
     */
    public boolean match(String source, String regex){
        if(source == null || regex == null){
            return false;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        return matcher.matches();
    }
}
