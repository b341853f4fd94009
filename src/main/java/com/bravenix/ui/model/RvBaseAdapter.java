/*
 * Holds the item list for a RecyclerView and leaves holder creation to subclasses.
 * onCreateViewHolder links each holder back to this adapter, and onBindViewHolder hands the holder
 * its item. A click on the item view comes back through onItemClicked to the registered listener,
 * together with the holder's stored item.
 */
package com.bravenix.ui.model;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; subclasses only create the holders.
 */
public abstract class RvBaseAdapter<T> extends RecyclerView.Adapter<RvBaseHolder<T>> {

	public interface OnItemClickListener<T> {
		void onItemClick(RvBaseHolder<T> holder, T item);
	}

	private List<T> items = new ArrayList<>();
	private OnItemClickListener<T> onItemClickListener;

	protected abstract RvBaseHolder<T> createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

	@NonNull
	@Override
	public RvBaseHolder<T> onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
		final RvBaseHolder<T> holder = createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
		// The holder's onClick needs this reference to reach onItemClicked; without it the click
		// is ignored.
		holder.adapter = this;
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull final RvBaseHolder<T> holder, final int position) {
		// The click listener is attached only if a listener exists at bind time; a listener set
		// later reaches only holders bound after that.
		if (onItemClickListener != null) {
			holder.itemView.setOnClickListener(holder);
		}
		holder.bind(items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public List<T> getItems() {
		return items;
	}

	/**
	 * Replaces all items and redraws the list; null clears it.
	 */
	public void setItems(final List<T> items) {
		// The given list is kept, not copied; if the caller changes it afterwards, the adapter
		// must be notified of the change.
		this.items = items != null ? items : new ArrayList<>();
		notifyDataSetChanged();
	}

	public T getItemAt(final int position) {
		return items.get(position);
	}

	public void setOnItemClickListener(final OnItemClickListener<T> onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	void onItemClicked(final RvBaseHolder<T> holder) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(holder, holder.getItem());
		}
	}
}
