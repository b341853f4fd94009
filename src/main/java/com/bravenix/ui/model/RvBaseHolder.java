package com.bravenix.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Inflates its layout and binds the subclass's ButterKnife fields, so they are set once the
 * constructor returns. Clicks on views that use this holder as listener reach the adapter's
 * item click listener.
 */
public abstract class RvBaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

	RvBaseAdapter<T> adapter;
	private T item;

	protected RvBaseHolder(final LayoutInflater inflater, final ViewGroup parent, @LayoutRes final int layout) {
		super(inflater.inflate(layout, parent, false));
		ButterKnife.bind(this, itemView);
	}

	final void bind(final T item) {
		this.item = item;
		onBindItem(item);
	}

	protected abstract void onBindItem(T item);

	public T getItem() {
		return item;
	}

	public Context getContext() {
		return itemView.getContext();
	}

	public Resources getResources() {
		return itemView.getResources();
	}

	@Override
	public void onClick(final View view) {
		if (adapter != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
			adapter.onItemClicked(this);
		}
	}
}
