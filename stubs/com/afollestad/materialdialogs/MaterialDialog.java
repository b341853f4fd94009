// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs:core), which no registry here
// serves: only the members this app calls.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A plain dialog whose content is built in code: title, content text, custom view, single-choice
 * list, input field and check box prompt in a scroll view, with the action buttons below it.
 */
public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    /** Returns whether the selection is accepted (only matters with alwaysCallSingleChoiceCallback). */
    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    private final Builder builder;
    private final LinearLayout root;
    private final Map<DialogAction, Button> buttons = new EnumMap<>(DialogAction.class);
    private final List<RadioButton> itemViews = new ArrayList<>();
    private EditText input;
    private int selectedIndex;

    protected MaterialDialog(Builder b) {
        super(b.context);
        builder = b;
        selectedIndex = b.selectedIndex;
        final Context c = b.context;
        final boolean dark = b.theme == Theme.DARK;
        final int bg = b.backgroundColor != null ? b.backgroundColor : (dark ? 0xFF424242 : 0xFFFFFFFF);
        final int titleColor = b.titleColor != null ? b.titleColor : (dark ? 0xFFFFFFFF : 0xDE000000);
        final int contentColor = b.contentColor != null ? b.contentColor : (dark ? 0xB3FFFFFF : 0x8A000000);

        final LinearLayout body = vertical(c);
        body.setPadding(dp(24), dp(24), dp(24), dp(8));
        if (b.title != null) {
            TextView tv = text(c, b.title, 20, titleColor);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setPadding(0, 0, 0, dp(16));
            body.addView(tv);
        }
        if (b.content != null) {
            TextView tv = text(c, b.content, 16, contentColor);
            tv.setPadding(0, 0, 0, dp(8));
            body.addView(tv);
        }
        if (b.customView != null && b.wrapCustomViewInScroll) {
            body.addView(b.customView, matchWrap());
        }
        for (int i = 0; i < b.items.size(); i++) {
            final int which = i;
            RadioButton rb = new RadioButton(c);
            rb.setText(b.items.get(i));
            rb.setTextColor(contentColor);
            rb.setChecked(i == selectedIndex);
            rb.setOnClickListener(v -> onItemClicked(which));
            itemViews.add(rb);
            body.addView(rb, matchWrap());
        }
        if (b.inputCallback != null) {
            input = new EditText(c);
            input.setHint(b.inputHint);
            input.setText(b.inputPrefill);
            input.setTextColor(contentColor);
            input.setHintTextColor(contentColor & 0x61FFFFFF);
            body.addView(input, matchWrap());
        }
        if (b.checkBoxPromptRes != 0) {
            CheckBox cb = new CheckBox(c);
            cb.setId(R.id.md_promptCheckbox);
            cb.setText(b.checkBoxPromptRes);
            cb.setTextColor(contentColor);
            cb.setChecked(b.checkBoxPromptChecked);
            cb.setOnCheckedChangeListener(b.checkBoxPromptListener);
            body.addView(cb, matchWrap());
        }

        final LinearLayout buttonRow = new LinearLayout(c);
        buttonRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        buttonRow.setPadding(dp(8), 0, dp(8), dp(8));
        final ColorStateList buttonColors = new ColorStateList(
                new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{titleColor & 0x61FFFFFF, titleColor});
        for (DialogAction action : new DialogAction[]{DialogAction.NEUTRAL, DialogAction.NEGATIVE, DialogAction.POSITIVE}) {
            Button button = new Button(c, null, android.R.attr.borderlessButtonStyle);
            CharSequence label = b.buttonTexts.get(action);
            button.setText(label);
            button.setTextColor(buttonColors);
            button.setVisibility(label != null ? View.VISIBLE : View.GONE);
            button.setOnClickListener(v -> onActionClicked(action));
            buttons.put(action, button);
            buttonRow.addView(button);
            if (action == DialogAction.NEUTRAL) { // neutral stands apart at the start of the row
                buttonRow.addView(new View(c), new LinearLayout.LayoutParams(0, 0, 1f));
            }
        }

        final ScrollView scroll = new ScrollView(c);
        scroll.addView(body, matchWrap());
        root = vertical(c);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (b.customView != null && !b.wrapCustomViewInScroll) {
            root.addView(b.customView, matchWrap());
        }
        root.addView(buttonRow, matchWrap());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(bg), dp(16)));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCancelable(b.cancelable);
        if (b.cancelable) {
            setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        }
        if (b.dismissListener != null) {
            setOnDismissListener(b.dismissListener);
        }
    }

    /** The root of the dialog's content, e.g. to find the check box prompt by its id. */
    public View getView() {
        return root;
    }

    /** The button for the action; it is hidden when no text was given for it. */
    public Button getActionButton(DialogAction which) {
        return buttons.get(which);
    }

    /** The input field, or null when the builder had no input(...). */
    public EditText getInputEditText() {
        return input;
    }

    /** The index of the selected list item, or -1 when none is selected. */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * In this stub, tapping an item only moves the selection. In material-dialogs, when
     * autoDismiss is on and no positive text is set, a tap in single-choice mode also calls the
     * single-choice callback and dismisses the dialog.
     */
    private void onItemClicked(int which) {
        if (builder.alwaysCallSingleChoiceCallback && builder.listCallback != null) {
            if (builder.listCallback.onSelection(this, itemViews.get(which), which, builder.items.get(which))) {
                selectedIndex = which;
            }
        } else {
            selectedIndex = which;
        }
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setChecked(i == selectedIndex);
        }
    }

    private void onActionClicked(DialogAction action) {
        // In this stub, the single-choice and input callbacks run before the onPositive callback.
        // material-dialogs calls the onPositive callback first and only then sends the
        // single-choice and input callbacks.
        if (action == DialogAction.POSITIVE) {
            if (builder.listCallback != null && !builder.alwaysCallSingleChoiceCallback) {
                boolean any = selectedIndex >= 0 && selectedIndex < itemViews.size();
                builder.listCallback.onSelection(this, any ? itemViews.get(selectedIndex) : null, selectedIndex,
                        any ? builder.items.get(selectedIndex) : null);
            }
            if (input != null) {
                builder.inputCallback.onInput(this, input.getText());
            }
        }
        SingleButtonCallback callback = builder.buttonCallbacks.get(action);
        if (callback != null) {
            callback.onClick(this, action);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    private static LinearLayout vertical(Context c) {
        LinearLayout layout = new LinearLayout(c);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private static TextView text(Context c, CharSequence text, float sizeSp, int color) {
        TextView tv = new TextView(c);
        tv.setText(text);
        tv.setTextSize(sizeSp);
        tv.setTextColor(color);
        return tv;
    }

    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class Builder {

        private final Context context;
        /**
         * This stub always defaults to the light theme. material-dialogs picks light or dark by
         * default from attributes of the context's theme.
         */
        private Theme theme = Theme.LIGHT;
        private Integer titleColor, contentColor, backgroundColor;
        private CharSequence title, content;
        private View customView;
        private boolean wrapCustomViewInScroll;
        private final List<CharSequence> items = new ArrayList<>();
        private int selectedIndex = -1;
        private ListCallbackSingleChoice listCallback;
        private boolean alwaysCallSingleChoiceCallback;
        private CharSequence inputHint, inputPrefill;
        private InputCallback inputCallback;
        private int checkBoxPromptRes;
        private boolean checkBoxPromptChecked;
        private CompoundButton.OnCheckedChangeListener checkBoxPromptListener;
        private final Map<DialogAction, CharSequence> buttonTexts = new EnumMap<>(DialogAction.class);
        private final Map<DialogAction, SingleButtonCallback> buttonCallbacks = new EnumMap<>(DialogAction.class);
        private boolean autoDismiss = true, cancelable = true, canceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            titleColor = color(colorRes);
            return this;
        }

        public Builder contentColorRes(int colorRes) {
            contentColor = color(colorRes);
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            backgroundColor = color(colorRes);
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder items(Collection<? extends CharSequence> items) {
            this.items.clear();
            this.items.addAll(items);
            return this;
        }

        public Builder items(CharSequence... items) {
            return items(Arrays.asList(items));
        }

        /** selectedIndex -1 selects nothing. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            listCallback = callback;
            return this;
        }

        /** Calls the single-choice callback on every selection instead of on the positive button. */
        public Builder alwaysCallSingleChoiceCallback() {
            alwaysCallSingleChoiceCallback = true;
            return this;
        }

        /** The callback gets the text when the positive button is pressed. */
        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        /** A check box with the id R.id.md_promptCheckbox; the listener may be null. */
        public Builder checkBoxPromptRes(int textRes, boolean initiallyChecked,
                                         CompoundButton.OnCheckedChangeListener listener) {
            checkBoxPromptRes = textRes;
            checkBoxPromptChecked = initiallyChecked;
            checkBoxPromptListener = listener;
            return this;
        }

        public Builder positiveText(int textRes) {
            buttonTexts.put(DialogAction.POSITIVE, context.getText(textRes));
            return this;
        }

        public Builder negativeText(int textRes) {
            buttonTexts.put(DialogAction.NEGATIVE, context.getText(textRes));
            return this;
        }

        public Builder neutralText(int textRes) {
            buttonTexts.put(DialogAction.NEUTRAL, context.getText(textRes));
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            buttonCallbacks.put(DialogAction.POSITIVE, callback);
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            buttonCallbacks.put(DialogAction.NEGATIVE, callback);
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            buttonCallbacks.put(DialogAction.NEUTRAL, callback);
            return this;
        }

        /** Whether a button press dismisses the dialog after its callback (default true). */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }

        @SuppressWarnings("deprecation")
        private int color(int colorRes) {
            return Build.VERSION.SDK_INT >= 23 ? context.getColor(colorRes) : context.getResources().getColor(colorRes);
        }
    }
}
