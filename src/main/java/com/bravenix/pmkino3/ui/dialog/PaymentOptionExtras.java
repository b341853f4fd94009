/*
 * Collects the extra values a payment option requires. One KinoEditText per field is stacked under
 * an intro text, and the positive button completes only when every field is filled, passing a map
 * from field id to entered text to onFilled before dismissing. autoDismiss is off, so invalid
 * input keeps the dialog open; cancel dismisses explicitly, and any dismissal clears the
 * field-to-view map.
 */
package com.bravenix.pmkino3.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.bravenix.pmkino3.functions.Action1;
import com.bravenix.pmkino3.models.PaymentOption;
import com.bravenix.pmkino3.models.PaymentOption.Field;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import java.util.List;
import java.util.Map;

final class PaymentOptionExtras {

    private Map<Field, KinoEditText> inputViews;

    private final MaterialDialog dialog;

    PaymentOptionExtras(Context context, PaymentOption option, Action1<Map<String, String>> onFilled) {
        // An option without fields is rejected at construction with a RuntimeException that names
        // the option.
        if (!option.hasFields()) {
            throw new RuntimeException("can't show PaymentOptionExtras dialog for PaymentOption without " +
                    "extra fields: " + option);
        }

        final List<Field> fields = option.getFields();
        // Sized to the field count and keyed by Field, so each input can be mapped back to its
        // field id.
        this.inputViews = new ArrayMap<>(fields.size());

        LinearLayout content = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        content.setId(R.id.paymentoptions_content_view);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context, null, 0, R.style.Widget_Pmkino_TextView);
        title.setText(R.string.dialog_paymentoptions);

        content.addView(title, params);

        for (Field field : fields) {
            KinoEditText kinoEditText = new KinoEditText(context);
            // The field's name becomes the hint and its input type sets the keyboard.
            kinoEditText.setHint(field.getName());
            kinoEditText.setInputType(field.getInputType());

            inputViews.put(field, kinoEditText);
            content.addView(kinoEditText, params);
        }

        dialog = new MaterialDialog.Builder(context)
                .title(context.getString(R.string.dialog_paymentoptions_title, option.getName()))
                .customView(content, true)
                .autoDismiss(false)
                .positiveText(R.string.button_paymentoptions_ok)
                .onPositive((dialog, which) -> {
                    if (allInputsFilledOut()) {
                        onFilled.call(obtainInputs());
                        dialog.dismiss();
                    }
                })
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> dialog.dismiss())
                .dismissListener(dialog -> PaymentOptionExtras.this.unbind())
                .build();
    }

    Dialog create() {
        return dialog;
    }

    private Map<String, String> obtainInputs() {
        // Keys are field ids and values are the current texts; for example, fields with ids a and
        // b filled with 1 and 2 give {a=1, b=2}.
        return Stream.of(inputViews)
                .collect(Collectors.toMap(
                        v -> v.getKey().getId(),
                        v -> v.getValue().getText().toString()));
    }

    private boolean allInputsFilledOut() {
        // Checks every field instead of stopping at the first gap, so all empty fields get the
        // required-field error at once.
        boolean allFilled = true;
        for (KinoEditText editText : inputViews.values()) {
            if (PMUtil.isNullOrEmpty(editText.getText())) {
                allFilled = false;
                editText.setError(R.string.et_error_paymentoption_requiredfield);
            }
        }
        return allFilled;
    }

    private void unbind() {
        // Drops the references to the input views once the dialog has been dismissed.
        inputViews.clear();
    }
}
