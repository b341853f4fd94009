package com.bravenix.pmkino3.views.main.booking.selected;

import com.bravenix.pmkino3.functions.Action0;

/**
 * One answer button of the selection check: its caption and what it does.
 */
public final class CheckInfo {

    public final CharSequence name;
    public final Action0 proceedAction;

    public CheckInfo(CharSequence name, Action0 proceedAction) {
        this.name = name;
        this.proceedAction = proceedAction;
    }
}
