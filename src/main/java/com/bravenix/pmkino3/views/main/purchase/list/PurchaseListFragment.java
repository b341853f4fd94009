/*
 * Shows the user's purchases in a swipe-to-refresh list and passes user actions to the presenter,
 * which answers through the view callbacks below. Setup is requested on each start and on each
 * swipe. A row click asks the presenter for actions, which come back as a PurchaseActions and open
 * a popup menu on that row. Deleting takes one of two routes: a cancel activity started with
 * request code 160, whose result reaches deletePurchase, or a confirmation dialog for Tickets. The
 * dialog field tracks the account-not-verified dialog so that it can be replaced and dismissed.
 */
package com.bravenix.pmkino3.views.main.purchase.list;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.battlelancer.seriesguide.widgets.EmptyViewSwipeRefreshLayout;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.shortcuts.ShortcutsManager;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.MvpFragment;
import com.bravenix.pmkino3.views.cancelres.CancelResActivity;
import com.bravenix.pmkino3.views.main.booking.BookingActivity;
import com.bravenix.pmkino3.views.main.purchase.overview.PurchaseOverviewActivity;
import com.bravenix.ui.Rv;
import com.bravenix.ui.model.RvBaseHolder;

import de.drivein.android.R;

import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

public class PurchaseListFragment
    extends MvpFragment<PurchaseListMvp.View, PurchaseListMvp.Presenter>
    implements PurchaseListMvp.View {


    @Override
    public PurchaseListMvp.Presenter createPresenter() {
        return new PurchaseListPresenter();
    }

    @BindView(R.id.progress_bar) ProgressBar progressBar;
    @BindView(R.id.swipe_layout) EmptyViewSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rv_items) Rv recyclerView;
    @BindView(R.id.tv_empty_list) TextView tvEmptyList;

    @Inject ShortcutsManager shortcutsManager;

    private RvPurchaseAdapter adapter;
    /**
     * Only the account-not-verified dialog is kept here, so that a newer one can replace it and
     * onDestroy can dismiss it.
     */
    private Dialog dialog;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_list_purchases;
    }

    @Override
    protected void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        // Injection must come first, because shortcutsManager is used just below.
        appComponent.inject(this);

        //region Shortcuts
        // If starting from App Shortcut a key property in the @action
        // identifies *a shortcut has been used*.
        final String action = getActivity().getIntent().getAction();
        // An intent action of "mypurchases" marks a launch from that app shortcut, which is then
        // reported as used.
        if("mypurchases".equals(action)) {
            Timber.w("Started PurchaseList from App Shortcut");
            shortcutsManager.reportUsed("mypurchases");
        }
        //endregion
    }

    @Override
    public void onUserIsGuest() {
        // nothing required
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        final Resources resources = getResources();

        //region RV/ Swipe layout
        swipeRefreshLayout.setColorSchemeColors(resources.getIntArray(R.array.progress_colors));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once, and the refresh is the same setup request that
            // onStart makes.
            swipeRefreshLayout.setRefreshing(false);
            getPresenter().requestSetup();
        });
        swipeRefreshLayout.setDistanceToTriggerSync(
            resources.getDimensionPixelSize(R.dimen.swiperefresh_distance));
        //endregion

        //region Tickets Adapter
        (adapter = new RvPurchaseAdapter())
            .setOnItemClickListener(this::onTicketsClicked);
        //endregion

        recyclerView.setEmptyView(tvEmptyList);
        // With no item animator, list changes from setItems appear without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
            RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from the overview, booking or cancel screens reloads
        // the list.
        getPresenter().requestSetup();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent dataIntent) {
        super.onActivityResult(requestCode, responseCode, dataIntent);

        // request code of the cancel reservation activity and its success result
        if(requestCode == 160 &&
            responseCode == 200) {
            // Reached only for request code 160, used in onHandleDeletePurchaseWithCancelUrl,
            // together with result 200; the extras must then hold a "tickets" parcelable, which is
            // deleted through the presenter.
            Tickets fromActivityResult = dataIntent.getExtras()
                .getParcelable("tickets");
            getPresenter().deletePurchase(fromActivityResult);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog, so that its window does not outlive the screen, and drops it.
        if(dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    private void onTicketsClicked(RvBaseHolder<Purchase> holder, Purchase item) {
        // The holder's adapter position is sent so that the resulting PurchaseActions can find
        // this row again.
        getPresenter().handleItemClick(holder.getAdapterPosition(), item);
    }

    @Override
    public void onErrorNotSignedIn() {
        // The first callback repeats the setup request and the second closes the activity.
        Dialogs.login(getContext(),
            () -> getPresenter().requestSetup(),
            () -> getActivity().finish())
            .show();
    }

    @Override
    public void onErrorEmailNotValidated() {
        //region Cleanup previously shown dialog
        if(dialog != null)
            dialog.dismiss();
        //endregion
        (dialog = Dialogs.accountNotVerified(getContext(),
            R.string.dialog_account_notverified_ticketsync_text))
            .show();
    }

    @Override
    public void onPurchaseListUpdated(List<Purchase> purchases) {
        adapter.setItems(purchases);
    }

    @Override
    public void onPurchaseCanceled() {
        LibraryUtil.longToast(this, R.string.toast_cancelres_success);
    }

    @Override
    public void onErrorPurchase(Throwable e) {
        // The error is only logged; nothing is shown to the user.
        Timber.e(e);
    }

    @Override
    public void onErrorPurchaseDelete() {
        LibraryUtil.longToast(this, R.string.toast_deleteres_failed);
    }

    @Override
    public void onErrorPurchaseCancel() {
        LibraryUtil.longToast(this, R.string.toast_cancelres_failed);
    }

    @Override
    public void onHandlePurchaseActions(PurchaseActions purchaseActions) {
        final RecyclerView.ViewHolder holder = recyclerView
            .findViewHolderForAdapterPosition(purchaseActions.position());
        // The holder is null when the row at that position is not laid out, for example after it
        // scrolled off screen, and then no menu appears.
        if(holder != null)
            adapter.showPopupMenuWithActions(holder, purchaseActions);
    }

    @Override
    public void onExecuteShowPurchase(Purchase purchase) {
        // Both execute callbacks open a screen for the purchase without waiting for a result.
        startActivity(PurchaseOverviewActivity.newIntent(getContext(), purchase));
    }

    @Override
    public void onExecuteViewSeats(Purchase purchase) {
        startActivity(BookingActivity.newIntent(getContext(), purchase));
    }

    @Override
    public void onHandleDeletePurchaseWithCancelUrl(Purchase tickets) {
        final Intent cancelResIntent = CancelResActivity.newIntent(getContext(), tickets);
        // Request code 160 is checked in onActivityResult to finish the deletion.
        startActivityForResult(cancelResIntent, 160);
    }

    @Override
    public void onHandleDeletePurchaseWithPrompt(Purchase tickets) {
        // Only Tickets purchases get the prompt, and other Purchase types are ignored; confirming
        // asks the presenter to delete.
        if(tickets instanceof Tickets) {
            Dialogs.deletePurchase(getContext(), tickets,
                () -> getPresenter().deletePurchase(tickets))
                .show();
        }
    }


    @Override
    public void onErrorNetworkRequiredToSynchronize() {
        LibraryUtil.longToast(this, R.string.toast_tickets_sync_networkrequired);
    }

    @Override
    public void onErrorNetworkRequiredToProceed() {
        LibraryUtil.longToast(this, R.string.toast_info_networkrequired);
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }
}
