/*
 * Turns a drawer item into a deferred Runnable that opens the item's target: a fragment in the
 * hosting activity, an activity class, or the item's own external intent.
 */
package com.bravenix.pmkino3.utils.drawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.bravenix.PMBaseFragment;
import com.bravenix.pmkino3.models.drawer.DrawerItem;
import com.bravenix.pmkino3.views.base.BaseActivity;

public final class DrawerActionFactory {

    public static Runnable createAction(final BaseActivity activity, final DrawerItem item) {
        return () -> {
            Bundle args = new Bundle();
            // Filters go under "attrs". Item arguments are merged afterwards, so an argument with
            // the same key replaces them.
            args.putParcelableArray("attrs", item.getFilters());
            if (item.getArguments() != null)
                args.putAll(item.getArguments());
            if (item.isConnectedToFragment()) {
                if (!activity.showFragment(item.getFragmentClass())
                        .withArguments(args)
                        .withAddToBackStack(true)
                        .execute()) {
                    // When execute() reports false, the bottom fragment clears its overlay back
                    // stack and receives the new arguments instead.
                    PMBaseFragment fragment = activity.getBottomFragment();
                    fragment.popOverlayFragmentBackStack();
                    fragment.onArgumentsUpdated(args);
                }
            } else if (item.isConnectedToActivity()) {
                Intent intent = new Intent(activity, item.getActivityClass());
                intent.putExtras(args);
                activity.startActivity(intent);
            } else {
                Intent intent = item.getIntent();
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles the external intent, so the activity decides how to tell the
                    // user.
                    activity.onUnhandledExternalIntent(e, intent);
                }
            }
        };
    }
}
