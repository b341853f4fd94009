/*
 * Empty final class; it declares no fields or methods.
 */
package com.bravenix.pmkino3.controllers.shortcuts;

public final /* synthetic */ class AndroidShortcutsManager$$ExternalSyntheticApiModelOutline7 {
}
