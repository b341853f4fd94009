/*
 * Event that carries a LocalDate, stored once as today.
 */
package com.bravenix.pmkino3.models.event;

import org.threeten.bp.LocalDate;

public class DateChanged implements Event {

  private final LocalDate today;

  public DateChanged(LocalDate today) {
    this.today = today;
  }

}
