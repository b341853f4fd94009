/*
 * Declares an empty class that SendCrashReport_ViewBinding takes as its target.
 */
package com.bravenix.pmkino3.ui.dialog;

public final class SendCrashReport {
}
