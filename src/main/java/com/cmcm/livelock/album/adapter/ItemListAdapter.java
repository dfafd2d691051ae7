/*
 * Generic RecyclerView adapter base: every view type inflates the single layoutResId into a plain
 * BaseViewHolder, and binding is left to the subclass's bindItem. The item list is private and
 * starts empty, so getItemCount reports only its size.
 */
package com.cmcm.livelock.album.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.livelock.ui.widget.listView.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
	protected int layoutResId;
	private List<T> items;

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public ItemListAdapter(int layoutResId) {
		this.layoutResId = layoutResId;
		// Starts empty, so getItemCount() reports 0 rather than failing before any items exist.
		items = new ArrayList<>();
	}

	/**
	 * viewType is ignored here, so a subclass that needs different layouts must override this
	 * method.
	 */
	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
		BaseViewHolder holder = new BaseViewHolder(itemView);
		return holder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		bindItem(holder, position);
	}

	public abstract void bindItem(BaseViewHolder holder, int position);
}
