/*
 * Holds one emotion entry: an int id, its titles both as a String list and as EmotionTitle
 * key/value entries, a titles string, an icon string and a display order. Sorting uses order
 * alone, highest first, with compareTo handing off to compareOrder.
 */
package com.cmcm.livelock.bean;

import android.support.annotation.NonNull;

import java.util.List;

public class Emotion implements Comparable {

    private int id;
    private List<String> titles;//视频的一些标题
    private List<EmotionTitle> entries;//视频的一些标题

    private String titlesStr;//视频的一些标题
    private String iconStr;//显示图片
    private int order;// 展示的优先级

    @Override
    public int compareTo(@NonNull Object another) {
        // Casts the argument to Emotion, so comparing against any other type throws
        // ClassCastException.
        return compareOrder((Emotion) another);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public List<EmotionTitle> getEntries() {
        return entries;
    }

    public void setEntries(List<EmotionTitle> entries) {
        this.entries = entries;
    }

    public String getTitlesStr() {
        return titlesStr;
    }

    public void setTitlesStr(String titlesStr) {
        this.titlesStr = titlesStr;
    }

    public String getIconStr() {
        return iconStr;
    }

    public void setIconStr(String iconStr) {
        this.iconStr = iconStr;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "Emotion{" +
                "id=" + id +
                ", titlesStr=" + titlesStr +
                ", iconStr='" + iconStr + '\'' +
                '}';
    }

    /**
     * Returns another.order minus this.order, so a larger order sorts earlier: this=3 and
     * another=5 give 2, which puts this after another; equal orders give 0.
     */
    public int compareOrder(@NonNull Emotion another) {
        return another.order - this.order;
    }
}
