/*
 * Connects UserFragment to its inflated layout. The constructor finds each annotated view by id in
 * the source view, casts it to the field's type and stores it on the fragment. It also wires the
 * three click handlers. unbind reverses this: it nulls the fragment's view fields and removes the
 * listeners so the fragment stops holding the old view hierarchy. The constructor must run before
 * the fragment uses any view field, and unbind may run only once per binding.
 */
package com.bravenix.pmkino3.views.main.profile.signedin;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravenix.pmkino3.ui.KinoEditText;
import com.bravenix.ui.PMTextView;

import de.drivein.android.R;

public class UserFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private UserFragment target;

  /**
   * The clickable views are kept here so unbind can detach their listeners after the fragment's
   * own fields are cleared.
   */
  private View tvWheelView;
  private View buttonCustomerCardExpandView;
  private View buttonCustomerCardChargeView;

  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id. The description string names the field
    // and method in that error message.
    view = Utils.findRequiredView(source, R.id.tv_wheel, "field 'tvWheel' and method 'onProceedClicked'");
    // castView throws with the same description if the view is not a TextView.
    target.tvWheel = Utils.castView(view, R.id.tv_wheel, "field 'tvWheel'", TextView.class);
    tvWheelView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProceedClicked();
      }
    });
    // The fields typed plain View, such as layoutContent, need no cast. The others are found and
    // cast in one step by findRequiredViewAsType.
    target.layoutContent = Utils.findRequiredView(source, R.id.layout_content, "field 'layoutContent'");
    target.tvGuestNotice = Utils.findRequiredViewAsType(source, R.id.tv_profile_guestnotice, "field 'tvGuestNotice'", TextView.class);
    target.layoutPrivacyAndTerms = Utils.findRequiredViewAsType(source, R.id.profile_section_privacy_and_terms, "field 'layoutPrivacyAndTerms'", LinearLayout.class);
    target.cbPrivacyAndTerms = Utils.findRequiredViewAsType(source, R.id.cb_privacy_and_terms, "field 'cbPrivacyAndTerms'", CheckBox.class);
    target.layoutCredentials = Utils.findRequiredView(source, R.id.profile_section_credentials, "field 'layoutCredentials'");
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_profile_email, "field 'etEmail'", KinoEditText.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_profile_name, "field 'etUserName'", KinoEditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_profile_pwd, "field 'etPassword'", KinoEditText.class);
    target.layoutUser = Utils.findRequiredView(source, R.id.profile_section_user, "field 'layoutUser'");
    target.etFirstName = Utils.findRequiredViewAsType(source, R.id.et_profile_firstname, "field 'etFirstName'", KinoEditText.class);
    target.etLastName = Utils.findRequiredViewAsType(source, R.id.et_profile_lastname, "field 'etLastName'", KinoEditText.class);
    target.etStreet = Utils.findRequiredViewAsType(source, R.id.et_profile_street, "field 'etStreet'", KinoEditText.class);
    target.etPostalCode = Utils.findRequiredViewAsType(source, R.id.et_profile_postalcode, "field 'etPostalCode'", KinoEditText.class);
    target.etCity = Utils.findRequiredViewAsType(source, R.id.et_profile_city, "field 'etCity'", KinoEditText.class);
    target.etTelephone = Utils.findRequiredViewAsType(source, R.id.et_profile_telephone, "field 'etTelephone'", KinoEditText.class);
    target.etMobilePhone = Utils.findRequiredViewAsType(source, R.id.et_profile_mobile, "field 'etMobilePhone'", KinoEditText.class);
    target.cbSubscribedToNewsletter = Utils.findRequiredViewAsType(source, R.id.cb_subscribed_to_newsletter, "field 'cbSubscribedToNewsletter'", CheckBox.class);
    target.layoutCustomerCard = Utils.findRequiredView(source, R.id.profile_section_customercard, "field 'layoutCustomerCard'");
    // Same pattern as tv_wheel: the field is cast, the view is kept for unbind, and clicks go to
    // onExpandCustomerCard.
    view = Utils.findRequiredView(source, R.id.button_customercard_expand, "field 'buttonCustomerCardExpand' and method 'onExpandCustomerCard'");
    target.buttonCustomerCardExpand = Utils.castView(view, R.id.button_customercard_expand, "field 'buttonCustomerCardExpand'", Button.class);
    buttonCustomerCardExpandView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandCustomerCard();
      }
    });
    // Clicks on the deposit button go to onDepositCustomerCardDialog.
    view = Utils.findRequiredView(source, R.id.button_customercard_deposit, "field 'buttonCustomerCardCharge' and method 'onDepositCustomerCardDialog'");
    target.buttonCustomerCardCharge = Utils.castView(view, R.id.button_customercard_deposit, "field 'buttonCustomerCardCharge'", Button.class);
    buttonCustomerCardChargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDepositCustomerCardDialog();
      }
    });
    target.etCardId = Utils.findRequiredViewAsType(source, R.id.et_profile_cardid, "field 'etCardId'", KinoEditText.class);
    target.tvCardId = Utils.findRequiredViewAsType(source, R.id.tv_profile_cardid, "field 'tvCardId'", PMTextView.class);
    target.etCardPin = Utils.findRequiredViewAsType(source, R.id.et_profile_cardpin, "field 'etCardPin'", KinoEditText.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'pbLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UserFragment target = this.target;
    // target is cleared right after this check, so any later call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With every field nulled, code that uses a view after unbind fails with a
    // NullPointerException and does not act on a detached view.
    target.tvWheel = null;
    target.layoutContent = null;
    target.tvGuestNotice = null;
    target.layoutPrivacyAndTerms = null;
    target.cbPrivacyAndTerms = null;
    target.layoutCredentials = null;
    target.etEmail = null;
    target.etUserName = null;
    target.etPassword = null;
    target.layoutUser = null;
    target.etFirstName = null;
    target.etLastName = null;
    target.etStreet = null;
    target.etPostalCode = null;
    target.etCity = null;
    target.etTelephone = null;
    target.etMobilePhone = null;
    target.cbSubscribedToNewsletter = null;
    target.layoutCustomerCard = null;
    target.buttonCustomerCardExpand = null;
    target.buttonCustomerCardCharge = null;
    target.etCardId = null;
    target.tvCardId = null;
    target.etCardPin = null;
    target.pbLoading = null;

    // The listeners are removed from the stored views because each one holds the fragment through
    // target.
    tvWheelView.setOnClickListener(null);
    tvWheelView = null;
    buttonCustomerCardExpandView.setOnClickListener(null);
    buttonCustomerCardExpandView = null;
    buttonCustomerCardChargeView.setOnClickListener(null);
    buttonCustomerCardChargeView = null;
  }
}
