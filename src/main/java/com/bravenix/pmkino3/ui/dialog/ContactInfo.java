/*
 * Builds a dialog that asks for the user's contact info. The explanation comes from the current
 * cinema's health requirement or a default string, and the field is prefilled from storage. Edits
 * are saved back to storage while the user types. Save passes non-blank input to the callback and
 * closes the dialog; Cancel only closes it. Dismissal unbinds the views and stops the autosave.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.bravenix.pmkino3.App;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.HealthRequirement;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.utils.LibraryUtil;

import de.drivein.android.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import timber.log.Timber;

public final class ContactInfo {

    @Inject CinemaInfoProvider cinemaInfoProvider;
    @Inject Storage storage;

    @BindView(R.id.tv_contact_info) TextView tv;
    @BindView(R.id.et_contact_info) KinoEditText et;

    private final WeakReference<Context> weakContext;
    /**
     * Receives the text exactly as typed, with surrounding spaces, and only when it is not blank.
     */
    private final Action1 positiveCb;
    private final Unbinder unbinder;
    private Disposable operation = Disposables.empty();
    private final MaterialDialog dialog;
    /**
     * Autosave subscription: disposing it drops text still waiting out the one-second pause, so
     * typing just before dismissal is not stored by it.
     */
    private final Disposable textChangeDisposable;

    public ContactInfo(Context context, Action1 positiveCb) {
        weakContext = new WeakReference<>(context);

        this.positiveCb = positiveCb;
        App.daggerComponent(context).inject(this);

        // The cinema is read once here; initUi treats it as non-null.
        Cinema cinema = cinemaInfoProvider.getCinema().get();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_contact_info, null, false);
        unbinder = ButterKnife.bind(this, view);

        MaterialDialog.Builder builder = DialogsBase.newBuilder(context)
                .title(R.string.dialog_contact_info_title)
                .customView(view, true)
                .positiveText(R.string.button_save).onPositive(this::onPositivePressed)
                .negativeText(R.string.button_cancel).onNegative((d, w) -> d.dismiss())
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .dismissListener(this::performDismiss);


        initUi(cinema);

        // Autosave skips the current text, including the value restored by initUi. It writes only
        // after typing has paused for one second, on the io scheduler. The text is copied on the
        // UI thread, since the field's live buffer changes there.
        textChangeDisposable = RxTextView.textChanges(et.getEditText())
                .skipInitialValue()
                .map(CharSequence::toString)
                .debounce(1, TimeUnit.SECONDS, Schedulers.io())
                .subscribe(storage::setContactInfo);

        // With autoDismiss off, Save closes the dialog only after valid input, and Cancel
        // dismisses explicitly.
        dialog = builder.build();
    }

    MaterialDialog create() {
        return dialog;
    }

    /**
     * Blank means empty after trim: three spaces raise a toast and keep the dialog open, while " x
     * " is passed on with its spaces.
     */
    private void onPositivePressed(MaterialDialog d, DialogAction w) {
        String input = et.getText().toString();
        if (!input.trim().isEmpty()) {
            positiveCb.call(input);
            dialog.dismiss();
        } else {
            LibraryUtil.shortToast(weakContext.get(), R.string.toast_errorincompleteinput);
        }
    }

    /**
     * Unbinding first means a second dismissal would throw from the binding's unbind.
     */
    private void performDismiss(DialogInterface dialogInterface) {
        unbinder.unbind();
        operation.dispose();
        textChangeDisposable.dispose();
        Timber.w("bindings cleared");
    }

    /**
     * Uses the bound views, so it must run after ButterKnife.bind; when a health requirement is
     * present, its description is expected to be non-null.
     */
    private void initUi(@NonNull Cinema cinema) {
        HealthRequirement r = cinema.getHealthRequirement();
        // prefer the cinema's own description, fall back to the default text
        if (r != null && !r.getContactInfoDescription().isEmpty()) {
            // The cinema's text is rendered as HTML.
            tv.setText(Html.fromHtml(r.getContactInfoDescription()));
        } else {
            tv.setText(R.string.dialog_contact_info);
        }

        String contactInfo = storage.getContactInfo();
        // Null means nothing is stored, so the field keeps its inflated content.
        if (contactInfo != null) {
            et.setText(contactInfo);
        }
    }
}
