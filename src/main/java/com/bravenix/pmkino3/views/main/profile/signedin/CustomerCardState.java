/*
 * Immutable set of visibility flags for the customer card area. It is offered as five fixed
 * presets that the presenter picks from and the view applies.
 */
package com.bravenix.pmkino3.views.main.profile.signedin;

/**
 * Fassung für verschiedene Ansichten des Kartenbereichs
 */
final class CustomerCardState {

  /**
   * Karte wird nicht unterstützt
   */
  static final CustomerCardState NOT_SUPPORTED = new CustomerCardState(false, false, false,
      false, false,
      false, false);

  /**
   * Karte wird unterstützt, aber noch nicht verbunden. Nur der Sektionstitel wird angezeigt
   */
  static final CustomerCardState COLLAPSED = new CustomerCardState(true, false, false, false,
      false, true, false);

  /**
   * Editieren einer neuen Kartennummer wird ermöglicht
   */
  static final CustomerCardState EXPANDED_NO_ACCOUNT = new CustomerCardState(true, true, false,
      true, true, false, false);
  /**
   * Karte ist mit Konto verbunden
   */
  static final CustomerCardState ATTACHED_TO_ACCOUNT = new CustomerCardState(true, false, true,
      false, false,
      false, true);
  /**
   * Like ATTACHED_TO_ACCOUNT, it shows the layout and the card number text, but it leaves the
   * deposit button hidden.
   */
  static final CustomerCardState ATTACHED_TO_ACCOUNT_JUST_POINTS = new CustomerCardState(true,
      false, true, false, false, false, false);

  public final boolean showLayout;
  public final boolean showCardIdEt;
  public final boolean enableCardId;
  public final boolean showCardPin;
  public final boolean showCardIdTv;
  public final boolean showButtonAttach;
  public final boolean showButtonDeposit;

  /**
   * The argument order differs from the field order: the third argument is showCardIdTv and the
   * fourth is enableCardId. So EXPANDED_NO_ACCOUNT (true, true, false, true, true, false, false)
   * sets showLayout, showCardIdEt, enableCardId and showCardPin.
   */
  private CustomerCardState(boolean showLayout, boolean showCardIdEt, boolean showCardIdTv, boolean enableCardId,
                            boolean showCardPin,
                            boolean showButtonAttach, boolean showButtonDeposit) {
    this.showLayout = showLayout;
    this.showCardIdEt = showCardIdEt;
    this.enableCardId = enableCardId;
    this.showCardPin = showCardPin;
    this.showCardIdTv = showCardIdTv;
    this.showButtonAttach = showButtonAttach;
    this.showButtonDeposit = showButtonDeposit;
  }
}
