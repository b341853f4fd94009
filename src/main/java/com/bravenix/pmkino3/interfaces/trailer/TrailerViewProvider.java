package com.bravenix.pmkino3.interfaces.trailer;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Gives a {@link TrailerPlayer} the screen it plays in.
 */
public interface TrailerViewProvider {

    AppCompatActivity getActivity();

    /**
     * The container the player adds its video view to.
     */
    ViewGroup getVideoContainerView();
}
