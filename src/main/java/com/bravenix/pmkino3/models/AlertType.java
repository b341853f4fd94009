package com.bravenix.pmkino3.models;

/**
 * Kind of server alert (Alert.type); ServerAlert supports exactly these two.
 */
public enum AlertType {
    OUTDATED,
    REDIRECT
}
