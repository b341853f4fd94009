// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs:core), which no registry here
// serves: only the members this app calls.
package com.afollestad.materialdialogs;

/** The three action buttons of a {@link MaterialDialog}. */
public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
