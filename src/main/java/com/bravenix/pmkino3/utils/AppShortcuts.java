/*
 * Keeps the launcher shortcuts in line with the login state. update builds three shortcuts on each
 * call and always adds the purchases one. Admins then get the admin shortcuts added, with the push
 * shortcut only if push is available. Everyone else gets the admin shortcuts disabled and removed,
 * and the purchases shortcut enabled or disabled by sign-in. The three factory methods give each
 * shortcut a fixed id, labels, an icon and an intent whose action comes from a string resource.
 */
package com.bravenix.pmkino3.utils;

import android.content.Context;
import android.content.Intent;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.shortcuts.ShortcutsManager;
import com.bravenix.pmkino3.interfaces.notify.PushManager;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.auth.LoginState;
import com.bravenix.pmkino3.models.shortcut.Shortcut;

import de.drivein.android.R;

public final class AppShortcuts {


	public static void update(final Context context, final ShortcutsManager shortcutsManager, final PushManager pushManager,
	                          final LoginState state) {
		final Optional<User> user = state.getUser();
		final boolean isLoggedIn = state.isSignedIn();
		// Admin only when signed in, a user is present and that user is an admin. For example,
		// signed in with an empty user gives false.
		final boolean isAdmin = isLoggedIn && user.map(User::isAdmin)
				                                      .orElse(false);

		final Shortcut myPurchases = createMyPurchasesShortcut(context);
		final Shortcut adminPush = createAdminPushShortcut(context);
		final Shortcut adminStats = createAdminStatsShortcut(context);

		// Added for every state. For admins it is only added here; the enable and disable calls
		// below run only for non-admins.
		shortcutsManager.add(myPurchases);

		if (isAdmin) {
			shortcutsManager.add(adminStats);
			// Without push, the admin branch does not add the push shortcut.
			if (pushManager.isAvailable()) {
				shortcutsManager.add(adminPush);
			}
		}
		else { // disable / remove admin shortcuts anyway

			// disable these anyway
			shortcutsManager.disable(adminStats);
			// Disabled and removed even if never added, so a later non-admin state leaves no admin
			// shortcut active.
			shortcutsManager.disable(adminPush);

			// remove them from app menu
			shortcutsManager.remove(adminStats);
			shortcutsManager.remove(adminPush);

			// disable / enable "myPurchases" according to user state
			if (isLoggedIn) {
				// A signed-in non-admin can use the purchases shortcut.
				shortcutsManager.enable(myPurchases);
			}
			else {
				// Signed out, the purchases shortcut stays listed but disabled, and carries its
				// disabled message.
				shortcutsManager.disable(myPurchases);
			}
		}
	}

	/**
	 * Each call builds a new object. The fixed id string is the only key shared across calls.
	 */
	private static Shortcut createMyPurchasesShortcut(final Context context) {
		return Shortcut.newBuilder("mypurchases")
				       .shortLabel(context.getString(R.string.shortcut_mytickets))
				       .longLabel(context.getString(R.string.shortcut_mytickets_long))
				       .disabledMessage(context.getString(R.string.shortcut_mytickets_disabled))
				       .icon(R.drawable.shortcut_mytickets)
				       .intent(new Intent(context.getString(R.string.intent_action_shortcut_my_tickets)))
				       .build();
	}

	private static Shortcut createAdminStatsShortcut(final Context context) {
		return Shortcut.newBuilder("adminstats")
				       .shortLabel(context.getString(R.string.shortcut_adminstats))
				       .longLabel(context.getString(R.string.shortcut_adminstats_long))
				       .disabledMessage(context.getString(R.string.shortcut_adminstats_disabled))
				       .icon(R.drawable.shortcut_admin)
				       .intent(new Intent(context.getString(R.string.intent_action_shortcut_admin_stats)))
				       .build();
	}

	/**
	 * Uses the same icon as the stats shortcut and differs in id, labels and intent action.
	 */
	private static Shortcut createAdminPushShortcut(final Context context) {
		return Shortcut.newBuilder("adminpush")
				       .shortLabel(context.getString(R.string.shortcut_adminpush))
				       .longLabel(context.getString(R.string.shortcut_adminpush_long))
				       .disabledMessage(context.getString(R.string.shortcut_adminpush_disabled))
				       .icon(R.drawable.shortcut_admin)
				       .intent(new Intent(context.getString(R.string.intent_action_shortcut_admin_push)))
				       .build();
	}
}
