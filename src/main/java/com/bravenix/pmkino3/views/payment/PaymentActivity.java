/*
 * Drives the payment of a cart from the choice of option to the web payment page. onCreate starts
 * the chain only when no page fragment exists: requestPaymentOptions, then choosePaymentOption
 * (none, one, or a dialog), then fillInFields for the option's extra fields. Next,
 * requestPaymentLink builds a CheckoutCart from the injected extras, and showPaymentPage hands the
 * link's url, token and request id to the web fragment. Every failure, dialog cancel or fragment
 * result goes through cancel, and all requests share one CompositeDisposable that is disposed on
 * destroy.
 */
package com.bravenix.pmkino3.views.payment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravenix.PMBaseFragment;
import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.models.Cart;
import com.bravenix.pmkino3.models.CartType;
import com.bravenix.pmkino3.models.PaymentOption;
import com.bravenix.pmkino3.models.Voucher;
import com.bravenix.pmkino3.models.api.CheckoutCart;
import com.bravenix.pmkino3.models.api.PaymentLink;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.ui.dialog.DialogsBase;
import com.bravenix.pmkino3.utils.ErrorMessages;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.BaseActivity;
import com.bravenix.pmkino3.views.payment.webview.WebViewPaymentFragment;
import com.f2prateek.dart.InjectExtra;

import de.drivein.android.R;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * External payment of a cart: the user picks one of the cinema's payment options (and fills in
 * its fields), the server returns the payment link, and the payment page runs in
 * {@link WebViewPaymentFragment}, which ends this screen with the result (see
 * {@link PaymentReturnValues}). Anything else ends it with RESULT_CANCELED.
 */
public class PaymentActivity extends BaseActivity {

    /**
     * Required: supplies the items and, when no reservation method is passed, the cart type for
     * the CheckoutCart.
     */
    @InjectExtra("payment_cart")
    Cart cart;

    @InjectExtra("payment_deadline") @Nullable
    PaymentDeadline deadline;

    @InjectExtra("reservation_method") @Nullable
    CartType method;

    @InjectExtra("contact_info") @Nullable
    String contactInfo;

    /**
     * Only its voucher id is sent; null sends no voucher.
     */
    @InjectExtra("voucher_id") @Nullable
    Voucher voucher;

    private ApiManager apiManager;
    private RxSchedulers schedulers;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Set by showProgress and cleared by hideProgress, so it is non-null only while the spinner is
     * attached.
     */
    @Nullable private ProgressBar progressBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_back_base;
    }

    @Override
    protected void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        apiManager = appComponent.apiManager();
        schedulers = appComponent.schedulers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.button_header_menu).setOnClickListener(v -> onHeaderBackClicked());
        // A recreated screen keeps its payment page; without one the payment starts over.
        if (getBottomFragment() == null) {
            showProgress();
            requestPaymentOptions();
        }
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        subscriptions.dispose();
    }

    /**
     * The payment page handles back itself (it asks whether to cancel the payment).
     */
    private void onHeaderBackClicked() {
        final PMBaseFragment topFragment = getTopFragment();
        if (topFragment != null) {
            // Sends a synthetic back key-down to the top fragment instead of finishing, so the
            // page decides; while no fragment is shown yet, the screen cancels directly.
            topFragment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            cancel();
        }
    }

    /**
     * The payment fragment finishing itself means the payment was cancelled.
     */
    @Override
    protected void onFragmentResult(Class<? extends PMBaseFragment> cl, int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(cl, requestCode, resultCode, data);
        // Any result from any fragment leads to cancel, whatever its request or result code.
        cancel();
    }

    private void requestPaymentOptions() {
        // Options are fetched only on a fresh start; errors go to onPaymentError, which ends the
        // screen.
        subscriptions.add(apiManager.getPaymentOptions()
                .compose(schedulers.applySingle())
                .subscribe(this::choosePaymentOption, this::onPaymentError));
    }

    /**
     * Without options (the server has none) the link is requested right away; a single option
     * needs no choice.
     */
    private void choosePaymentOption(List<PaymentOption> options) {
        if (options.isEmpty()) {
            requestPaymentLink(null, Collections.emptyMap());
        } else if (options.size() == 1) {
            fillInFields(options.get(0));
        } else {
            final List<String> names = Stream.of(options).map(PaymentOption::getName).collect(Collectors.toList());
            DialogsBase.newBuilder(this)
                    .title(R.string.dialog_paymentoptions_choose_title)
                    .items(names)
                    .alwaysCallSingleChoiceCallback()
                    .itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> {
                        // -1 is the preselection given above and stands for no item, so only a
                        // real pick dismisses the dialog and continues with that option.
                        if (which >= 0) {
                            dialog.dismiss();
                            fillInFields(options.get(which));
                        }
                        return true;
                    })
                    .negativeText(R.string.button_cancel)
                    .onNegative((dialog, which) -> cancel())
                    .cancelable(false)
                    .show();
        }
    }

    private void fillInFields(PaymentOption option) {
        if (!option.hasFields()) {
            requestPaymentLink(option, Collections.emptyMap());
            return;
        }
        // A one-element array lets the lambda set the flag; the dismiss listener then tells a
        // submitted dialog from one left without input.
        final boolean[] filled = {false};
        final Dialog dialog = Dialogs.paymentOptionExtras(this, option, extras -> {
            filled[0] = true;
            requestPaymentLink(option, extras);
        });
        // Leaving the dialog without its fields filled in ends the payment.
        dialog.setOnDismissListener(d -> {
            if (!filled[0]) cancel();
        });
        dialog.show();
    }

    /**
     * Like a checkout, the cart carries the voucher id as name; the email is the contact info.
     */
    private void requestPaymentLink(@Nullable PaymentOption option, Map<String, String> fields) {
        // An explicit reservation method wins over the cart's own type; without one, the cart's
        // type is used.
        final CheckoutCart checkoutCart = new CheckoutCart(method != null ? method : cart.getType(), cart.getItems(),
                voucher != null ? voucher.getVoucherId() : null, contactInfo);
        // Without an option (the server offered none), the cart carries no payment option and the
        // empty fields are not used.
        if (option != null) {
            checkoutCart.setPaymentOption(option.getId(), fields);
        }
        subscriptions.add(apiManager.newPaymentLink(checkoutCart)
                .compose(schedulers.applySingle())
                .subscribe(this::showPaymentPage, this::onPaymentError));
    }

    private void showPaymentPage(PaymentLink link) {
        // Removes the spinner before the page fragment appears; after recreation no spinner was
        // added, and this does nothing.
        hideProgress();
        final Bundle args = new Bundle();
        args.putString("payment_url", link.getUrl());
        args.putString("payment_token", link.getToken());
        args.putString("payment_request_id", link.getRequestId());
        // A deadline wrapper holding null is dropped, so the page receives the extra only when a
        // date exists.
        if (deadline != null && deadline.getDeadline() != null) {
            args.putSerializable("payment_deadline", deadline);
        }
        showFragment(WebViewPaymentFragment.class).withArguments(args).execute();
    }

    private void onPaymentError(Throwable throwable) {
        // A known error gets its own toast and anything else the generic one; either way the
        // payment ends.
        if (!ErrorMessages.showToastIfFound(this, throwable)) {
            LibraryUtil.shortToast(this, R.string.toast_errorgeneral);
        }
        cancel();
    }

    /**
     * Shared exit for errors, dialog cancels and fragment results: RESULT_CANCELED, then finish.
     */
    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showProgress() {
        // A fresh spinner is centered in the fragment container, where the payment page later
        // appears.
        progressBar = new ProgressBar(this);
        final ViewGroup container = findViewById(R.id.include_activity_fragment_container);
        container.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void hideProgress() {
        if (progressBar != null) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            progressBar = null;
        }
    }
}
