/*
 * Keeps an optional empty view in step with the adapter. An observer on the current adapter calls
 * updateEmptyView on change, insert and remove events, and setAdapter and setEmptyView call it
 * directly. The empty view is VISIBLE with no adapter or zero items and GONE otherwise.
 */
package com.bravenix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows an empty view while its adapter is missing or has no items.
 */
public class Rv extends RecyclerView {

	private View emptyView;

	/**
	 * Only full changes, inserts and removals are observed; item changes and moves leave the count
	 * as it was.
	 */
	private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			updateEmptyView();
		}

		@Override
		public void onItemRangeInserted(final int positionStart, final int itemCount) {
			updateEmptyView();
		}

		@Override
		public void onItemRangeRemoved(final int positionStart, final int itemCount) {
			updateEmptyView();
		}
	};

	public Rv(final Context context) {
		super(context);
	}

	public Rv(final Context context, @Nullable final AttributeSet attrs) {
		super(context, attrs);
	}

	public Rv(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * May be called before or after setAdapter; null removes the empty view handling.
	 */
	public void setEmptyView(@Nullable final View emptyView) {
		this.emptyView = emptyView;
		updateEmptyView();
	}

	@Override
	public void setAdapter(@Nullable final Adapter adapter) {
		// The old adapter is read before super.setAdapter replaces it, so the observer is removed
		// from that adapter and stays registered on one adapter at a time.
		final Adapter<?> oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterAdapterDataObserver(emptyObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(emptyObserver);
		}
		updateEmptyView();
	}

	private void updateEmptyView() {
		if (emptyView == null) {
			return;
		}
		final Adapter<?> adapter = getAdapter();
		// A null adapter counts as empty, so an empty view set before setAdapter shows at once.
		final boolean empty = adapter == null || adapter.getItemCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
