package com.bravenix.pmkino3.interfaces.trailer;

/**
 * Reasons a trailer could not be played.
 */
public enum TrailerError {
    UNKNOWN,
    PLAYBACK_FAILED,
    PLAYER_UNAVAILABLE,
    DEVELOPER_ERROR,
    CANCELED,
    PLAY_STORE_NOT_INSTALLED
}
