package com.bravenix.pmkino3.views.main.profile.signedin;

/**
 * What submitting the profile form does.
 */
public enum ActionMode {
    UPDATE_USER,
    CREATE_USER,
    CREATE_USER_GUEST,
    NOTHING
}
