// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs:core), which no registry here
// serves: only the members this app calls.
package com.afollestad.materialdialogs;

/** LIGHT: white background and dark text; DARK: dark background and light text. */
public enum Theme {
    LIGHT, DARK
}
