/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bravenix.pmkino3.ui.dialog;

final class CrashReport {
}
