// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs:core), which no registry here
// serves: only the members this app calls.
package com.afollestad.materialdialogs.util;

import android.graphics.Color;

public final class DialogUtils {

    private DialogUtils() {}

    /** True when the colour's perceived brightness (ITU-R BT.601 weights) is below one half. */
    public static boolean isColorDark(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return brightness < 0.5;
    }
}
