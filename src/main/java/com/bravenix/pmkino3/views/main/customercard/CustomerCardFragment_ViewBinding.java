/*
 * Wires the attach and deposit buttons of the customer card screen to the fragment's methods when
 * constructed, and detaches them in unbind. The buttons are kept in fields only so unbind can
 * clear their listeners. findRequiredView fails when either id is missing from the view.
 */
package com.bravenix.pmkino3.views.main.customercard;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.drivein.android.R;

/**
 * Binds only the two button click handlers; the fragment looks up its views itself.
 */
public class CustomerCardFragment_ViewBinding implements Unbinder {
  private CustomerCardFragment target;

  private View viewAttach;

  private View viewDeposit;

  @UiThread
  public CustomerCardFragment_ViewBinding(final CustomerCardFragment target, View source) {
    this.target = target;

    View view;
    // The last argument only names the target method in the error raised when the button is
    // missing.
    view = Utils.findRequiredView(source, R.id.button_customercard_attach, "method 'attachCustomerCard$app_driveinRelease'");
    viewAttach = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // does not call the method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachCustomerCard$app_driveinRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_customercard_deposit, "method 'depositIntoCustomerCard$app_driveinRelease'");
    viewDeposit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.depositIntoCustomerCard$app_driveinRelease();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewAttach.setOnClickListener(null);
    viewAttach = null;
    viewDeposit.setOnClickListener(null);
    viewDeposit = null;
  }
}
