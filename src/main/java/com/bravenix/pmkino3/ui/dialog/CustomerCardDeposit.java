package com.bravenix.pmkino3.ui.dialog;

import android.content.Context;
import android.text.InputType;

import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.functions.Action0;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.FeesDeposit;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.jakewharton.rxbinding2.widget.RxTextView;

import de.drivein.android.R;

import io.reactivex.disposables.Disposable;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Asks for the amount to deposit onto the customer card and states the deposit limits and fee.
 * The confirm button is enabled only for an amount the deposit conditions allow; that amount is
 * passed to onAmount as a Float. cancelCb, if given, runs on Cancel.
 */
final class CustomerCardDeposit {

    private final MaterialDialog dialog;
    private final Disposable inputSubscription;

    @SuppressWarnings("unchecked")
    CustomerCardDeposit(Context context, FeesDeposit deposit, Action1 onAmount, @Nullable Action0 cancelCb) {
        final Locale locale = App.daggerComponent(context).cinemaInfoProvider().getCinema()
                .map(Cinema::getLocale)
                .orElse(KinoUtil.defaultLocale());
        final NumberFormat percent = NumberFormat.getNumberInstance(locale);
        percent.setMaximumFractionDigits(2);

        String content = context.getString(R.string.dialog_customercard_deposit,
                KinoUtil.toCurrencyString(deposit.getMinAmount(), locale),
                KinoUtil.toCurrencyString(deposit.getFeeFixed(), locale),
                percent.format(deposit.getFeePercent()));
        // A maximum of 0 means there is no upper limit.
        if (deposit.getMaxAmount() > 0f) {
            content += "\n" + context.getString(R.string.dialog_customercard_deposit_max,
                    KinoUtil.toCurrencyString(deposit.getMaxAmount(), locale));
        }

        dialog = DialogsBase.newBuilder(context)
                .title(R.string.dialog_customercard_deposit_title)
                .content(content)
                .input(context.getString(R.string.et_hint_customercard_deposit_amount), "", (d, input) -> {
                    final Float amount = parseAmount(input, deposit);
                    if (amount != null) onAmount.call(amount);
                })
                .positiveText(R.string.button_customercard_deposit)
                .negativeText(R.string.button_cancel)
                .onNegative((d, which) -> {
                    if (cancelCb != null) cancelCb.call();
                })
                .autoDismiss(true)
                .dismissListener(d -> dispose())
                .build();
        dialog.getInputEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        inputSubscription = RxTextView.textChanges(dialog.getInputEditText())
                .map(input -> parseAmount(input, deposit) != null)
                .subscribe(valid -> dialog.getActionButton(DialogAction.POSITIVE).setEnabled(valid), e -> { });
    }

    MaterialDialog create() {
        return dialog;
    }

    private void dispose() {
        inputSubscription.dispose();
    }

    /**
     * Accepts a decimal comma or point; null when the text is no number or not an allowed amount.
     */
    @Nullable
    private static Float parseAmount(CharSequence input, FeesDeposit deposit) {
        try {
            final float amount = Float.parseFloat(input.toString().trim().replace(',', '.'));
            return deposit.isValidAmount(amount) ? amount : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
