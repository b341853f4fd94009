/*
 * Profile screen that either registers a new account or edits an existing one, depending on the
 * register_pls extra read when the presenter is created. The fragment only shows and collects
 * data. A click on the submit view gathers the form into an Inputs object and hands it to the
 * presenter. The presenter calls back through UserMvp.View to fill fields, choose which sections
 * show, set the action mode and report results. Setup is requested on every onStart and again
 * after a registration or update succeeds. Payment goes to PaymentActivity under request code 1,
 * and onActivityResult passes the returned data to the presenter to fetch the cart.
 */
package com.bravenix.pmkino3.views.main.profile.signedin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.models.Cart;
import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.utils.Views;
import com.bravenix.pmkino3.views.base.MvpFragment;
import com.bravenix.pmkino3.views.payment.PaymentActivity;
import com.bravenix.pmkino3.views.web.WebContentActivity;
import com.bravenix.ui.PMTextView;
import com.f2prateek.dart.InjectExtra;

import de.drivein.android.R;

import timber.log.Timber;

public class UserFragment
    extends MvpFragment<UserMvp.View, UserMvp.Presenter>
    implements UserMvp.View {

  @BindView(R.id.tv_wheel) TextView tvWheel;

  @BindView(R.id.layout_content) View layoutContent;

  @BindView(R.id.tv_profile_guestnotice) TextView tvGuestNotice;

  @BindView(R.id.profile_section_privacy_and_terms) LinearLayout layoutPrivacyAndTerms;
  @BindView(R.id.cb_privacy_and_terms) CheckBox cbPrivacyAndTerms;

  @BindView(R.id.profile_section_credentials) View layoutCredentials;
  @BindView(R.id.et_profile_email) KinoEditText etEmail;
  @BindView(R.id.et_profile_name) KinoEditText etUserName;
  @BindView(R.id.et_profile_pwd) KinoEditText etPassword;

  @BindView(R.id.profile_section_user) View layoutUser;
  @BindView(R.id.et_profile_firstname) KinoEditText etFirstName;
  @BindView(R.id.et_profile_lastname) KinoEditText etLastName;
  @BindView(R.id.et_profile_street) KinoEditText etStreet;
  @BindView(R.id.et_profile_postalcode) KinoEditText etPostalCode;
  @BindView(R.id.et_profile_city) KinoEditText etCity;
  @BindView(R.id.et_profile_telephone) KinoEditText etTelephone;
  @BindView(R.id.et_profile_mobile) KinoEditText etMobilePhone;

  @BindView(R.id.cb_subscribed_to_newsletter) CheckBox cbSubscribedToNewsletter;

  @BindView(R.id.profile_section_customercard) View layoutCustomerCard;
  @BindView(R.id.button_customercard_expand) Button buttonCustomerCardExpand;
  @BindView(R.id.button_customercard_deposit) Button buttonCustomerCardCharge;
  @BindView(R.id.et_profile_cardid) KinoEditText etCardId;
  @BindView(R.id.tv_profile_cardid) PMTextView tvCardId;
  @BindView(R.id.et_profile_cardpin) KinoEditText etCardPin;

  @BindView(R.id.progress_bar) ProgressBar pbLoading;

  /**
   * Filled from the launching intent's "register_pls" extra. It matters only when createPresenter
   * runs, and onRegistered clears it so that the next presenter edits the profile.
   */
  @InjectExtra("register_pls") @Nullable
  boolean shouldRegister;

  @Override
  public UserMvp.Presenter createPresenter() {
    Timber.e("Launching. shouldRegister==%s", shouldRegister);
    // true picks RegisterPresenter; false picks EditProfilePresenter, and false is also the
    // field's default value when nothing was injected.
    return shouldRegister ? new RegisterPresenter() : new EditProfilePresenter();
  }

  @Override
  protected int getFragmentLayoutId() {
    return R.layout.fragment_user;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so returning to the screen asks the presenter for the form setup again.
    // The presenter answers through View callbacks such as onActionModeObtained and
    // onInputsChanged.
    getPresenter().requestSetup(getResources());
  }

  @Override
  public void showLoading() {
    pbLoading.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideLoading() {
    pbLoading.setVisibility(View.GONE);
  }

  @Override
  protected void onRestoreInstanceState(Bundle inState) {
    super.onRestoreInstanceState(inState);
    Timber.e("onRestoreInstanceState: %s", inState);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    Timber.e("onViewStateRestored: %s", savedInstanceState);
  }

  /**
   * The tv_wheel view acts as the submit button. onActionModeObtained sets its label for each mode
   * and leaves it blank for NOTHING.
   */
  @OnClick(R.id.tv_wheel)
  void onProceedClicked() {
    // Every field is read whether or not it is visible, so sections hidden by showEmailOnlyForm
    // still send whatever text they hold.
    Inputs.Builder builder =
        new Inputs.Builder().email(etEmail.getText())
            .userName(etUserName.getText())
            .password(etPassword.getText())
            .privacyChecked(cbPrivacyAndTerms.isChecked())
            .firstName(etFirstName.getText())
            .lastName(etLastName.getText())
            .street(etStreet.getText())
            .postalCode(etPostalCode.getText())
            .city(etCity.getText())
            .telephone(etTelephone.getText())
            .mobilePhone(etMobilePhone.getText())
            .subscribedToNewsletter(cbSubscribedToNewsletter.isChecked());

    // Card id and PIN are added only while the card id field is enabled, which
    // updateCustomerCardArea sets from enableCardId. When the field is disabled, the builder keeps
    // whatever it holds for them.
    if (etCardId.isEnabled()) builder.cardId(etCardId.getText()).cardPin(etCardPin.getText());

    getPresenter().performAction(builder.build());
  }

  @OnClick(R.id.button_customercard_expand)
  void onExpandCustomerCard() {
    getPresenter().expandCustomerCardArea();
  }

  @OnClick(R.id.button_customercard_deposit)
  void onDepositCustomerCardDialog() {
    // The presenter is handed its own requestCustomerCardDeposit as the callback, so the deposit
    // request goes back to the same presenter that built the dialog.
    getPresenter().requestCustomerCardDepositDialog(getContext(),
        getPresenter()::requestCustomerCardDeposit);
  }

  @SuppressLint("StringFormatMatches")
  @Override
  public void onCustomerCardDepositSuccess(Float value) {
    // The amount is formatted as currency in the fragment's locale before it is inserted into the
    // success text.
    Dialogs.notice(getContext(), getString(R.string.dialog_customercard_deposit_success,
        KinoUtil.toCurrencyString(value, getLocale()))).show();
  }

  @Override
  public void onCustomerCardDepositFailed() {
    Dialogs.notice(getContext(), R.string.dialog_customercard_deposit_failed).show();
  }

  @Override
  public void onInputsChanged(Inputs inputs) {
    etEmail.setText(inputs.email);
    etUserName.setText(inputs.userName);
    etPassword.setText(inputs.password);
    etFirstName.setText(inputs.firstName);
    etLastName.setText(inputs.lastName);
    etStreet.setText(inputs.street);
    etPostalCode.setText(inputs.postalCode);
    etCity.setText(inputs.city);
    etTelephone.setText(inputs.telephone);
    etMobilePhone.setText(inputs.mobilePhone);
    etCardId.setText(inputs.cardId);
    // The card id goes to both the editable and the read-only field. updateCustomerCardArea
    // decides which of them is visible. The privacy checkbox is not touched here.
    tvCardId.setText(inputs.cardId);
    cbSubscribedToNewsletter.setChecked(inputs.subscribedToNewsletter);
  }

  @Override
  public void onShowDepositDialog(Dialog depositDialog) {
    depositDialog.show();
  }

  @Override
  public void onNoAccountFound() {
    getActivity().finish();
  }

  @Override
  public void onActionModeObtained(ActionMode action) {
    // Email stays editable only for CREATE_USER, and username for both create modes. NOTHING
    // blanks the submit label and leaves the password hint as it was. A value with no case here
    // changes nothing.
    switch (action) {
      case NOTHING:
        tvWheel.setText("");
        etEmail.setEnabled(false);
        etUserName.setEnabled(false);
        break;
      case CREATE_USER:
        tvWheel.setText(R.string.button_create_account);
        etPassword.setHint(R.string.et_hint_pwd);
        etEmail.setEnabled(true);
        etUserName.setEnabled(true);
        break;
      case UPDATE_USER:
        tvWheel.setText(R.string.button_update);
        etPassword.setHint(R.string.et_hint_pwd_change);
        etEmail.setEnabled(false);
        etUserName.setEnabled(false);
        break;
      case CREATE_USER_GUEST:
        tvWheel.setText(R.string.button_create_account);
        etPassword.setHint(R.string.et_hint_pwd);
        etEmail.setEnabled(false);
        etUserName.setEnabled(true);
        break;
    }
  }

  @Override
  public void showFullForm() {
    layoutCredentials.setVisibility(View.VISIBLE);
    etEmail.setVisibility(View.VISIBLE);
    etUserName.setVisibility(View.VISIBLE);
    etPassword.setVisibility(View.VISIBLE);
    layoutUser.setVisibility(View.VISIBLE);
  }

  /**
   * Leaves only the email field of the credentials block showing; username, password and the
   * personal-details section are hidden.
   */
  @Override
  public void showEmailOnlyForm() {
    layoutCredentials.setVisibility(View.VISIBLE);
    etEmail.setVisibility(View.VISIBLE);
    etUserName.setVisibility(View.GONE);
    etPassword.setVisibility(View.GONE);
    layoutUser.setVisibility(View.GONE);
  }

  @Override
  public void showGuestNotice() {
    tvGuestNotice.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideGuestNotice() {
    tvGuestNotice.setVisibility(View.GONE);
  }

  @Override
  public void hidePrivacyCheckBox() {
    layoutPrivacyAndTerms.setVisibility(View.GONE);
  }

  @Override
  public void updateCustomerCardArea(CustomerCardState state) {
    Views.setVisibleOrGoneIf(layoutCustomerCard, state.showLayout);
    Views.setVisibleOrGoneIf(etCardId, state.showCardIdEt);
    Views.setVisibleOrGoneIf(tvCardId, state.showCardIdTv);
    Views.setVisibleOrGoneIf(etCardPin, state.showCardPin);
    Views.setVisibleOrGoneIf(buttonCustomerCardExpand, state.showButtonAttach);
    Views.setVisibleOrGoneIf(buttonCustomerCardCharge, state.showButtonDeposit);
    // Besides locking the field, this flag decides whether onProceedClicked sends card id and PIN.
    etCardId.setEnabled(state.enableCardId);
  }

  @Override
  public void onErrorInputs() {
    LibraryUtil.shortToast(this, R.string.toast_errorincompleteinput);
  }

  @Override
  public void onErrorPinMissing() {
    LibraryUtil.shortToast(this, R.string.toast_register_cardmissing);
  }

  @Override
  public void onPrivacyAndTermsObtained(Optional<String> privacyUrl,
      Optional<String> termsUrl) {
    // Both spans share one builder. Each click overwrites the message and the positive action
    // before showing, so the dialog matches the link just tapped.
    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    // An absent URL yields no span, so that phrase is shown as plain text that cannot be clicked.
    ClickableSpan privacySpan = !privacyUrl.isPresent() ? null : new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        builder.setMessage(getString(R.string.dialog_show_privacy_text))
            .setPositiveButton(getString(R.string.dialog_show_privacy_positive), (dialog, which) -> {
              Intent intent = new Intent(getContext(), WebContentActivity.class);
              // The chosen URL is passed to WebContentActivity under the "web_url" key.
              intent.putExtra("web_url", privacyUrl.get());
              startActivity(intent);
            })
            .setNegativeButton(getString(R.string.dialog_show_privacy_negative),
                (dialog, which) -> {
                })
            .show();
      }
    };
    ClickableSpan termsSpan = !termsUrl.isPresent() ? null : new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        builder.setMessage(getString(R.string.dialog_show_agb_text))
            .setPositiveButton(getString(R.string.dialog_show_privacy_positive), (dialog, which) -> {
              Intent intent = new Intent(getContext(), WebContentActivity.class);
              intent.putExtra("web_url", termsUrl.get());
              startActivity(intent);
            })
            .setNegativeButton(getString(R.string.dialog_show_privacy_negative),
                (dialog, which) -> {
                })
            .show();
      }
    };

    SpannableStringBuilder spannable = new SpannableStringBuilder();

    spannable.append(getString(R.string.tv_confirm_privacy_start));

    String privacy = getString(R.string.tv_confirm_privacy_privacy);
    spannable.append(privacy);
    // The span covers only the text just appended. If the builder held 10 characters before and
    // the privacy phrase has 5, length becomes 15 and the span runs from 10 to 15.
    // EXCLUSIVE_EXCLUSIVE keeps later appends from widening it.
    if (privacySpan != null)
      spannable.setSpan(privacySpan, spannable.length() - privacy.length(), spannable.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    spannable.append(getString(R.string.tv_confirm_privacy_middle));

    String terms = getString(R.string.tv_confirm_privacy_terms);
    spannable.append(terms);
    if (termsSpan != null)
      spannable.setSpan(termsSpan, spannable.length() - terms.length(), spannable.length(),
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    spannable.append(getString(R.string.tv_confirm_privacy_end));

    cbPrivacyAndTerms.setText(spannable);
    // Without LinkMovementMethod, taps on the checkbox text would not reach the ClickableSpans.
    cbPrivacyAndTerms.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void onRegistered() {
    Dialogs.notice(getContext(), R.string.dialog_register_success).show();
    // Cleared before refreshPresenter, so a presenter built through createPresenter is now an
    // EditProfilePresenter. Setup is then requested from that new presenter.
    shouldRegister = false;
    refreshPresenter();
    getPresenter().requestSetup(getResources());
  }

  @Override
  public void onRedirectToPayment(Cart paymentCart) {
    Intent intent = new Intent(getActivity(), PaymentActivity.class);
    intent.putExtra("payment_cart", paymentCart);
    // Request code 1 is the only code that onActivityResult handles.
    startActivityForResult(intent, 1);
  }

  @Override
  public void onErrorRegister(Throwable error) {
    // A null error message falls back to the general error text; otherwise the message is inserted
    // into the register error string.
    Optional.ofNullable(error.getMessage())
        .ifPresentOrElse(msg -> Dialogs.notice(getContext(), getString(R.string.toast_register_error, msg)).show(),
            () -> Dialogs.notice(getContext(), getString(R.string.toast_errorgeneral)).show());
  }

  @Override
  public void onUpdateSuccess() {
    LibraryUtil.shortToast(this, R.string.toast_updateprofile_success);
    // Setup is requested again, the same way onStart does it.
    getPresenter().requestSetup(getResources());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the payment request ending with RESULT_OK is handled, so a cancelled payment does
    // nothing here. The loading bar is shown before the presenter retrieves the cart.
    if (requestCode == 1) {
      Timber.d("Returned from PAYMENT. result=%d, data=%s", resultCode, data);
      if (resultCode == Activity.RESULT_OK) {
        String refId = data.getStringExtra("payment_token");
        String requestId = data.getStringExtra("payment_request_id");
        String redirectUrl = data.getStringExtra("payment_redirecturl");

        showLoading();
        getPresenter().retrieveCart(refId, redirectUrl, requestId);
      }
    }
  }

  @Override
  public void onErrorUpdate(Throwable error) {
    // Same fallback as in onErrorRegister, using the update failure text.
    Optional.ofNullable(error.getMessage())
        .ifPresentOrElse(msg -> Dialogs.notice(getContext(),
            getString(R.string.toast_updateprofile_failure, msg)).show(),
            () -> Dialogs.notice(getContext(), getString(R.string.toast_errorgeneral)).show());
  }
}
