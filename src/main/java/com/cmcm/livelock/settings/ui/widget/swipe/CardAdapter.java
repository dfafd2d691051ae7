/*
 * Supplies VideoInfo items to an AdapterView as inflated card views. Each card's VolleyImageView
 * receives the item's video frame URL along with the parent's current width and height. getItem
 * and getVideo share one lookup, and the position doubles as the item id.
 */
package com.cmcm.livelock.settings.ui.widget.swipe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.extra.VolleyImageView;
import com.android.volley.extra.h;
import com.cmcm.livelock.R;
import com.cmcm.livelock.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 and isEmpty returns true before any data
     * arrives.
     */
    private List<VideoInfo> videos = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    @Override
    public boolean isEmpty() {
        return videos.isEmpty();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    public VideoInfo getVideo(int i) {
        // Returns null for an empty list; any other index goes straight to List.get.
        return (videos == null || videos.size() == 0) ? null : videos.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        // attachToRoot is false so that the AdapterView adds the view itself, while parent still
        // supplies the layout params.
        convertView = inflater.inflate(R.layout.e0, parent, false);
        viewHolder = new ViewHolder();
        convertView.setTag(viewHolder);
        viewHolder.image = (VolleyImageView) convertView.findViewById(R.id.q8);
        viewHolder.badge = (ImageView) convertView.findViewById(R.id.q9);
        viewHolder.position = position;
        VideoInfo video =  getVideo(position);
        // Passes the image view, the item's frame URL and the parent's current width and height to
        // h.a.
        h.a(convertView.getContext()).a(viewHolder.image, video.getVideoFrameUrl(), parent.getWidth(), parent.getHeight());
        return convertView;
    }

    /**
     * Holds a card's view references and position and is attached to the card view as its tag.
     */
    private static class ViewHolder {
        VolleyImageView image;
        ImageView badge;
        int position;
    }
}
