package com.bravenix.pmkino3.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A text field with a floating hint and an error line. It creates its own EditText; in XML,
 * {@code android:hint} and {@code android:inputType} set on this view apply to the field. An
 * error is cleared as soon as the text changes.
 */
public class KinoEditText extends TextInputLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final TextInputEditText editText;

    public KinoEditText(Context context) {
        this(context, null);
    }

    public KinoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new TextInputEditText(getContext());
        if (attrs != null) {
            editText.setInputType(attrs.getAttributeIntValue(ANDROID_NS, "inputType", InputType.TYPE_CLASS_TEXT));
        }
        addView(editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (getError() != null) setError(null);
            }
        });
    }

    /**
     * Never null: the field is created with this view.
     */
    @NonNull
    @Override
    public EditText getEditText() {
        return editText;
    }

    public CharSequence getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    public void setError(@StringRes int resId) {
        setError(getContext().getString(resId));
    }
}
