/*
 * Immutable description of a launcher shortcut, made through Builder and copied field by field at
 * build time, with nullable values wrapped in Optional. icon turns the stored bitmap or resource
 * id into a platform Icon and falls back to the app launcher icon. equals and hashCode cover every
 * field.
 */
package com.bravenix.pmkino3.models.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import com.annimon.stream.Optional;

import de.drivein.android.R;

public final class Shortcut {

  /**
   * Must be non-null, since equals and hashCode call its methods without a check.
   */
  public final String id;
  public final Optional<CharSequence> shortLabel;
  public final Optional<CharSequence> longLabel;
  public final Optional<CharSequence> disabledMessage;
  public final Optional<Intent> intent;

  /**
   * A value of 0, the Builder default, means no resource; icon uses only positive ids.
   */
  final int iconRes;
  final Bitmap iconBitmap;

  /* package */ Shortcut(Builder builder) {
    this.id = builder.id;
    this.shortLabel = Optional.ofNullable(builder.shortLabel);
    this.longLabel = Optional.ofNullable(builder.longLabel);
    this.disabledMessage = Optional.ofNullable(builder.disabledMessage);
    this.intent = Optional.ofNullable(builder.intent);
    this.iconRes = builder.iconRes;
    this.iconBitmap = builder.iconBitmap;
  }

  public Icon icon(Context context) {
    // A bitmap takes priority over a resource; for example, iconRes 0 and no bitmap yields
    // R.mipmap.ic_launcher.
    if (iconBitmap != null) return Icon.createWithBitmap(iconBitmap);
    if (iconRes > 0) return Icon.createWithResource(context, iconRes);
    return Icon.createWithResource(context, R.mipmap.ic_launcher);
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Shortcut)) return false;

    Shortcut shortcut = (Shortcut) o;

    // The int is compared first as the cheapest test; Optional fields compare their contained
    // values, and two empty Optionals are equal.
    if (iconRes != shortcut.iconRes) return false;
    if (!id.equals(shortcut.id)) return false;
    if (!shortLabel.equals(shortcut.shortLabel)) return false;
    if (!longLabel.equals(shortcut.longLabel)) return false;
    if (!disabledMessage.equals(shortcut.disabledMessage)) return false;
    if (!intent.equals(shortcut.intent)) return false;
    return iconBitmap != null ? iconBitmap.equals(shortcut.iconBitmap) : shortcut.iconBitmap == null;
  }

  @Override public int hashCode() {
    // Uses the same fields as equals, combined with multiplier 31, so equal shortcuts get equal
    // hashes.
    int result = id.hashCode();
    result = 31 * result + shortLabel.hashCode();
    result = 31 * result + longLabel.hashCode();
    result = 31 * result + disabledMessage.hashCode();
    result = 31 * result + intent.hashCode();
    result = 31 * result + iconRes;
    result = 31 * result + (iconBitmap != null ? iconBitmap.hashCode() : 0);
    return result;
  }

  public static Builder newBuilder(String id) {
    return new Builder(id);
  }

  /**
   * Mutable and chainable: each setter returns this, and build copies the current values, so later
   * setter calls leave an already built Shortcut unchanged.
   */
  public static final class Builder {

    final String id;

    CharSequence shortLabel, longLabel, disabledMessage;
    int iconRes;
    Bitmap iconBitmap;
    Intent intent;

    /* package */ Builder(String id) {
      this.id = id;
    }

    public Builder shortLabel(CharSequence shortLabel) {
      this.shortLabel = shortLabel;
      return this;
    }

    public Builder longLabel(CharSequence longLabel) {
      this.longLabel = longLabel;
      return this;
    }

    public Builder disabledMessage(CharSequence disabledMessage) {
      this.disabledMessage = disabledMessage;
      return this;
    }

    public Builder icon(int iconRes) {
      this.iconRes = iconRes;
      return this;
    }

    public Builder intent(Intent intent) {
      this.intent = intent;
      return this;
    }

    public Shortcut build() {
      return new Shortcut(this);
    }

  }

}
