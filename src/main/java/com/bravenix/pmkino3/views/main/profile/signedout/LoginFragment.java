package com.bravenix.pmkino3.views.main.profile.signedout;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.utils.LoginHelper;
import com.bravenix.pmkino3.views.base.MvpFragment;
import com.bravenix.pmkino3.views.main.profile.Event;
import com.bravenix.pmkino3.views.main.profile.ProfileActivity;
import com.bravenix.util.PMUtil;

import de.drivein.android.R;

import io.reactivex.subjects.PublishSubject;

/**
 * A sign in screen that inflates either a full login form or an email only form
 * into the {@code view stub}. An optional {@code SIGN UP} button notifies the
 * {@link ProfileActivity}, an optional {@code RESET PASSWORD} button opens
 * a reset password dialog.
 * <p>
 * The presenter is asked for its setup when this {@code View} {@code onStart()}.
 */
public class LoginFragment extends MvpFragment<LoginMvp.View, LoginMvp.Presenter>
    implements LoginMvp.View {


    // <editor-fold defaultstate="collapsed" desc="Butter Knife Bound Fields">
    @BindView(R.id.content_layout)
    View layoutContent;

    /**
     * Not a ViewStub but a FrameLayout. Each applied form replaces its only child, so exactly one
     * form is attached at a time.
     */
    @BindView(R.id.view_stub)
    FrameLayout viewStub;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private PublishSubject<Event> notifications;

    // dynamically created View body either with email only or full form click listeners
    KinoEditText etUpper;
    Button buttonLogin;

    /**
     * These stay empty until a form is applied, and again when the applied layout lacks the
     * matching id. Empty therefore means the email only form is showing.
     */
    Optional<KinoEditText> etLower = Optional.empty();
    Optional<Button> buttonRegister = Optional.empty();
    Optional<Button> buttonResetPassword = Optional.empty();

    // caching values to be restored in any case
    private Optional<String> restoredUpper = Optional.empty();
    /**
     * Cached text is written into every newly applied form, so it survives recreation and
     * switching between the two forms.
     */
    private Optional<String> restoredLower = Optional.empty();
    // </editor-fold>


    @Override
    public LoginMvp.Presenter createPresenter() { return new LoginPresenter(); }

    //region Fragment Lifecycle
    @Override
    protected int getFragmentLayoutId() { return R.layout.fragment_login; }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        // Limits the content width on tablets; it runs once per created view.
        KinoUtil.restrictViewWidthOnTablets(layoutContent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. The form fields exist only after the presenter has led to
        // showFullLoginForm or showEmailOnlyForm.
        getPresenter().requestSetup();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Outside a ProfileActivity this stays null and register clicks do nothing.
        if(context instanceof ProfileActivity)
            notifications = ((ProfileActivity) context).notificationSubject();
    }

    //endregion

    //region Instance State
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the current text before writing the bundle. When the email only form has no
        // password field, restoredLower keeps its earlier value, so a password typed in the full
        // form is still kept.
        restoredUpper = Optional.ofNullable(etUpper.getText().toString());
        if(etLower.isPresent())
            restoredLower = Optional.ofNullable(etLower.get().getText().toString());
        outState.putString("i_upper", restoredUpper.orElse(null));
        outState.putString("i_lower", restoredLower.orElse(null));
    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only caches the values; applyFormLayout puts them into the fields once a form is
        // inflated.
        restoredUpper =
            Optional.ofNullable(savedInstanceState.getString("i_upper"));
        restoredLower =
            Optional.ofNullable(savedInstanceState.getString("i_lower"));
    }
    //endregion

    @Override
    protected void onDestroyedView() {
        super.onDestroyedView();
        // Butter Knife does not know the views created in applyFormLayout, so their listeners are
        // released here.
        unbindDynamicUI();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the whole activity instead of stepping back inside it.
        if(keyCode == KeyEvent.KEYCODE_BACK) { // go a step back
            getActivity().finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //region Inner View Logic, UI Building
    /**
     * Releasing listeners of dynamic {@code View} elements not bound by "Butter Knife".
     */
    private void unbindDynamicUI() {
        //region Unbinding subviews and listeners etc.
        if(buttonLogin != null) buttonLogin.setOnClickListener(null);
        // Empty Optionals are skipped, so this is a no-op before any form exists.
        if(buttonRegister.isPresent()) buttonRegister.get().setOnClickListener(null);
        if(buttonResetPassword.isPresent()) buttonResetPassword.get().setOnClickListener(null);
        //endregion
    }

    /**
     * Includes the {@code resourceId} pointing to an {@code XML}
     * which is included in the {@code view stub} already bound as
     * {@code R.id.view_stub}. Therein all {@code Button}s and {@code EditText}
     * fields are bound and set a onClick listener to call the relating
     * handler methods. First calls {@link #unbindDynamicUI()}
     * to release listeners of a view which has been previously
     * included.
     *
     * @param resourceId form layout
     */
    private void applyFormLayout(@LayoutRes int resourceId) {
        //region Unbinding
        unbindDynamicUI();
        //endregion

        //region Inflating form and setting listeners: Login with optionals: Register and Reset Password
        viewStub.removeAllViews();
        // Inflating without attaching takes the layout params from viewStub; addView then attaches
        // the view exactly once.
        View theInflated = LayoutInflater.from(getContext())
            .inflate(resourceId, viewStub, false);
        viewStub.addView(theInflated);

        // Both form layouts need et_login_name and button_login, because these results are used
        // without a null check.
        etUpper = theInflated.findViewById(R.id.et_login_name);

        // sign in the user
        buttonLogin = theInflated.findViewById(R.id.button_login);

        // ofNullable turns an id missing from the email only layout into an empty Optional.
        etLower = Optional.ofNullable(theInflated.findViewById(R.id.et_login_pwd));
        buttonRegister = Optional.ofNullable(theInflated.findViewById(R.id.button_register));
        buttonResetPassword = Optional.ofNullable(theInflated.findViewById(R.id.button_resetpwd));

        buttonLogin.setOnClickListener(this::onLoginClicked);
        if(buttonRegister.isPresent()) // again, optional
            buttonRegister.get().setOnClickListener(this::onRegisterClicked);
        if(buttonResetPassword.isPresent())
            buttonResetPassword.get().setOnClickListener(this::onResetPasswordClicked);
        //endregion

        //region Keeping optional recovered values
        if(restoredUpper.isPresent())
            etUpper.setText(restoredUpper.get());
        // The password is restored only while a form has the field. Otherwise it stays cached for
        // a later full form.
        if(restoredLower.isPresent() && etLower.isPresent())
            etLower.get().setText(restoredLower.get());
        //endregion
    }
    //endregion

    @SuppressWarnings("unused")
    void onLoginClicked(View btn) {
        //region Hiding keyboard
        PMUtil.hideSoftKeyboard(etUpper);
        //endregion

        getPresenter().handleLogin(etUpper.getText(),
            etLower.map(KinoEditText::getText).orElse(null));
    }

    @SuppressWarnings("unused")
    void onRegisterClicked(View btn) {
        // Without a ProfileActivity host nothing is notified.
        if (notifications != null) notifications.onNext(Event.REGISTER);
    }

    @SuppressWarnings("unused")
    void onResetPasswordClicked(View btn) {
        // The dialog is prefilled with the current email text, and either outcome is reported with
        // a short toast.
        Dialogs.resetPassword(getContext(), etUpper.getText(),
            () -> LibraryUtil.shortToast(this, R.string.toast_resetpwd_success),
            error -> LibraryUtil.shortToast(this, R.string.toast_resetpwd_error))
            .show();
    }

    //region View Contract
    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSignedIn(String username) {
        LibraryUtil.shortToast(this, getString(R.string.toast_loggedin, username));
    }

    @Override
    public void onErrorSignIn(LoginHelper.LoginFailedReason reason) {
        // Each failure reason carries its own string resource.
        LibraryUtil.shortToast(this, reason.resId);
    }

    @Override
    public void showFullLoginForm() {
        applyFormLayout(R.layout.include_login_full);
    }

    @Override
    public void showEmailOnlyForm() {
        applyFormLayout(R.layout.include_login_emailonly);
    }
    //endregion

    /**
     * Configures the container <u>inside</u> the included layout.
     */
    @Override
    protected int getFragmentContainerResourceId() {
        return R.id.include_fragment_fragment_container;
    }
}
