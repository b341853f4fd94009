package com.bravenix.pmkino3.models.mvp;

/**
 * A view that leaves only when its presenter allows it.
 */
public interface GrantFinishView {

    void onFinishGranted();
}
