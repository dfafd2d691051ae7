/*
 * ListView adapter in which each list row draws one AppGroup across four cells, so up to four app
 * entries fit in a row. Only the first cell has an extra subtitle and sub-icon slot. Locked
 * entries, the expanded flag and the entry title decide whether that first cell shows the app or a
 * subtitle instead. Each cell owns a RowClickHandler that getView rebinds to the group's sort key
 * and the cell's entry. A tap goes to the listener, then redraws the list, then sends the entry as
 * a notify filter through CoverIpcBinder.
 */
package com.cmcm.livelock.settings.ui.appdrawer;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.extra.VolleyImageView;
import com.android.volley.extra.g;
import com.cmcm.livelock.R;
import com.cmcm.livelock.message.ipc.AppNotifyFilterModel;
import com.cmcm.livelock.message.ipc.CoverIpcBinder;

import java.util.ArrayList;
import java.util.List;

public class AppDrawerAdapter extends BaseAdapter {
    /**
     * Overwritten with the position of each row that getView binds with a non-null group.
     */
    private int selectedPosition=-1;
    private Context context;
    private AppDrawerListener listener;
    private List<AppGroup> groups;
    private CoverIpcBinder ipcBinder;

    List<AppGroup.AppEntry> items=new ArrayList<>();
    /**
     * Read only by getView. While true, a locked first cell still shows its icon and title instead
     * of the subtitle slot.
     */
    boolean expanded=false;

    @Override
    public Object getItem(int i) {
        // Returns the group at the position, or null when the position is out of range.
        return getGroup(i);
    }

    public interface AppDrawerListener{
        void onItemClick(char sortKey, AppGroup.AppEntry item);
        boolean onItemLongClick(AppGroup.AppEntry item);
    }

    public AppDrawerAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setGroups(List<AppGroup> groups) {
        // The list is kept by reference and nothing is redrawn here. Callers need
        // notifyDataSetChanged for the change to appear.
        this.groups = groups;
    }

    public List<AppGroup> getGroups() {
        return groups;
    }

    public  void setIpcBinder(CoverIpcBinder ipcBinder){
        this.ipcBinder = ipcBinder;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    public AppGroup getGroup(int i) {
        // Negative or too-large positions, or a null list, give null. getView then returns the row
        // without touching its cells.
        return i > -1 && groups != null && i < groups.size() ? groups.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Views of one cell plus its click handler, kept with the row and reused when the row is
     * recycled.
     */
    static final class RowHolder{
        ViewGroup container;
        VolleyImageView iconView;
        TextView titleView;
        TextView subtitleView;
        ImageView subIcon;
        ImageView checkMark;
        View divider;
        RowClickHandler clickHandler;
    }

    /**
     * Click and long click on the container both go to the same handler. A subtitle id or sub-icon
     * id of -1 means the cell has no subtitle slot, and both ids must be real for either view to
     * be looked up.
     */
    private RowHolder createHolder(View parent, int containerId, int iconId, int checkMarkId, int titleId, int subtitleId, int subIconId){
        RowHolder holder = new RowHolder();
        holder.container = (ViewGroup) parent.findViewById(containerId);
        holder.iconView = (VolleyImageView) parent.findViewById(iconId);
        holder.checkMark = (ImageView) parent.findViewById(checkMarkId);
        holder.titleView = (TextView) parent.findViewById(titleId);
        holder.divider = parent.findViewById(R.id.nt);
        holder.clickHandler = new RowClickHandler();
        holder.container.setOnClickListener(holder.clickHandler);
        holder.container.setOnLongClickListener(holder.clickHandler);

        if(subtitleId!=-1 && subIconId!=-1) {
            holder.subtitleView = (TextView) parent.findViewById(subtitleId);
            holder.subIcon = (ImageView) parent.findViewById(subIconId);
        }
        return holder;
    }

    private RowHolder createHolder(View parent, int containerId, int iconId, int checkMarkId, int titleId){
        return createHolder(parent, containerId, iconId, checkMarkId, titleId, -1, -1);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        List<RowHolder> holders;
        if(view==null){
            // A new row gets four holders in a fixed order, so holder j always shows entry j of
            // the group. Only the first holder gets the subtitle and sub-icon views.
            view=View.inflate(context,R.layout.cl,null);
            holders=new ArrayList<>();


            holders.add(createHolder(view, R.id.nb, R.id.nc, R.id.ne, R.id.nd, R.id.nf, R.id.ng));
            holders.add(createHolder(view, R.id.nh, R.id.ni, R.id.nk, R.id.nj));
            holders.add(createHolder(view, R.id.nl, R.id.nm, R.id.no, R.id.nn));
            holders.add(createHolder(view, R.id.np, R.id.nq, R.id.ns, R.id.nr));

            // Tag u holds the row position and tag t holds the holder list. The position tag is
            // refreshed on reuse as well.
            view.setTag(R.id.u, i);
            view.setTag(R.id.t, holders);
        }else{
            holders=(List<RowHolder>)view.getTag(R.id.t);
            view.setTag(R.id.u,i);
        }

        RowHolder row;
        View divider=null;
        boolean expandable=false;
        AppGroup appGroup=getGroup(i);
        if(appGroup!=null){
            List<AppGroup.AppEntry> appEntries=appGroup.getApps();

            for(int j=0;j<holders.size();j++){
                if(j>=appEntries.size()){
                    // INVISIBLE keeps the cell's space, so a group with fewer than four entries
                    // still lines up with full rows.
                    holders.get(j).container.setVisibility(View.INVISIBLE);
                }else{
                    AppGroup.AppEntry entry=appEntries.get(j);
                    // A null entry leaves that cell exactly as it was last bound.
                    if(entry!=null){
                        row=holders.get(j);
                        row.container.setVisibility(View.VISIBLE);
                        row.clickHandler.bind(appGroup.getSortKey(),appEntries.get(j));
                        // Set again on every bind because the locked first-cell branch can clear
                        // it. setEnabled(true) likewise undoes the disabling applied to empty-icon
                        // entries.
                        row.container.setOnClickListener(row.clickHandler);
                        row.container.setEnabled(true);

                        if(j==0){
                            divider=row.divider;
                            // A locked or expanded first cell first drops its background, press
                            // state and visible content. What it shows next depends on the
                            // subtitle slot and the expanded flag.
                            if(entry.isLocked() || expanded){
                                row.container.setBackgroundDrawable(null);
                                row.container.setClickable(false);
                                row.container.setPressed(false);
                                row.iconView.setVisibility(View.INVISIBLE);
                                row.checkMark.setVisibility(View.INVISIBLE);
                                row.titleView.setVisibility(View.INVISIBLE);

                                if(row.subtitleView!=null && row.subIcon!=null){
                                    if(!expanded)
                                        row.container.setOnClickListener(null);

                                    if(expanded){
                                        row.container.setClickable(true);
                                        row.iconView.setImageUrl(g.c(entry.getIconUrl()).toString());
                                        row.titleView.setText(entry.getTitle());

                                        if(row.subtitleView!=null && row.subIcon!=null) {
                                            row.subIcon.setVisibility(View.INVISIBLE);
                                            row.subtitleView.setVisibility(View.INVISIBLE);
                                        }

                                        row.iconView.setVisibility(View.VISIBLE);
                                        row.titleView.setVisibility(View.VISIBLE);
                                    }else{
                                        // The first character of the title picks what the slot
                                        // shows. For example, a title of "Mail" appears as
                                        // subtitle text, while a title starting with '@' or '}'
                                        // shows an image in the sub-icon view instead.
                                        if(entry.getTitle().charAt(0) == '@'){
                                            row.subtitleView.setVisibility(View.INVISIBLE);
                                            row.subIcon.setVisibility(View.VISIBLE);
                                            row.subIcon.setImageResource(2130837833);
                                        }else if(entry.getTitle().charAt(0) == '}'){
                                            row.subtitleView.setVisibility(View.INVISIBLE);
                                            row.subIcon.setVisibility(View.VISIBLE);
                                            row.subIcon.setImageResource(R.drawable.ig);
                                        }else{
                                            row.subtitleView.setText(entry.getTitle());
                                            row.subtitleView.setVisibility(View.VISIBLE);
                                            row.subIcon.setVisibility(View.INVISIBLE);
                                        }
                                    }


                                }
                            }
                            else{
                                // The normal case for an unlocked first cell when expanded is
                                // false: icon, title and a pressable background, with the subtitle
                                // slot hidden.
                                row.container.setClickable(true);
                                row.container.setBackgroundResource(R.drawable.a8);
                                row.iconView.setImageUrl(g.c(entry.getIconUrl()).toString());
                                row.titleView.setText(entry.getTitle());

                                if(row.subtitleView!=null && row.subIcon!=null) {
                                    row.subIcon.setVisibility(View.INVISIBLE);
                                    row.subtitleView.setVisibility(View.INVISIBLE);
                                }

                                row.iconView.setVisibility(View.VISIBLE);
                                row.titleView.setVisibility(View.VISIBLE);
                            }

                        }else {
                            // Cells after the first always show their icon and title, whatever the
                            // locked state.
                            row.container.setBackgroundResource(R.drawable.a8);
                            row.iconView.setImageUrl(g.c(entry.getIconUrl()).toString());
                            row.titleView.setText(entry.getTitle());
                            row.iconView.setVisibility(View.VISIBLE);
                            row.titleView.setVisibility(View.VISIBLE);
                        }

                        if(appGroup.isExpandable())
                            expandable=true;

                        // This runs after the locked branch, so the marked flag decides the check
                        // mark even in a cell whose content was hidden.
                        if(entry.isMarked()){
                            row.checkMark.setVisibility(View.VISIBLE);
                        }
                        else{
                            row.checkMark.setVisibility(View.INVISIBLE);
                        }

                        // An unlocked entry with an empty icon url is drawn as a blank, disabled
                        // cell with no background.
                        if(!entry.isLocked() && "".equals(entry.getIconUrl())){
                            row.iconView.setVisibility(View.INVISIBLE);
                            row.titleView.setVisibility(View.INVISIBLE);
                            row.container.setClickable(false);
                            row.container.setPressed(false);
                            row.container.setEnabled(false);
                            row.container.setBackgroundResource(0);
                        }

                    }
                }
            }

            // The first cell's divider shows only when the group is expandable and the row is not
            // at position 0. If that cell's entry was null, divider stays null and the old divider
            // visibility is kept.
            if(!expandable || i<=0){
                if(divider!=null)
                    divider.setVisibility(View.GONE);
            }else{
                if(divider!=null)
                    divider.setVisibility(View.VISIBLE);
            }
            selectedPosition = i;
        }
        return view;
    }

    /**
     * Sends the entry's title, its marked flag and its icon url (as the package name) to the IPC
     * binder. Nothing is sent without an entry or a binder. A RemoteException is printed and not
     * rethrown.
     */
    public void notifyFilterChanged(AppGroup.AppEntry entry){
        if(entry != null && ipcBinder != null){
            AppNotifyFilterModel filterModel = new AppNotifyFilterModel();
            filterModel.setLabel(entry.getTitle());
            filterModel.setEnabled(entry.isMarked());
            filterModel.setPackageName(entry.getIconUrl());
            try {
                ipcBinder.addNotifyFilter(filterModel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * index holds the group sort key that getView last bound, passed to onItemClick as is.
     */
    private class RowClickHandler implements View.OnClickListener, View.OnLongClickListener{
        private char index;
        private AppGroup.AppEntry item;

        public void bind(char sortKey,AppGroup.AppEntry item){
            index=sortKey;
            this.item=item;
        }

        @Override
        public void onClick(View view) {
            // Without a listener a tap does nothing at all. The listener runs before the redraw
            // and the filter update, so the filter reads the marked flag after the listener has
            // returned.
            if(listener!=null){
                listener.onItemClick(index, item);
                refresh();
                notifyFilterChanged(item);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            boolean consumed=false;
            // With no listener the long press is not consumed, and the view's normal long-press
            // handling continues.
            if(listener!=null)
                consumed=listener.onItemLongClick(item);
            return consumed;
        }
    }

    private void refresh(){
        notifyDataSetChanged();
    }

    public void setActionListener(AppDrawerListener listener) {
        this.listener = listener;
    }
}
