/*
 * Redirect router that blocks tablet devices: when the is_tablet resource flag is true it routes
 * straight to BlockedActivity, otherwise it behaves like DefaultRedirectRouter.
 */
package com.bravenix.pmkino3.controllers.router;

import android.content.Context;
import android.os.Bundle;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.models.Routing;
import com.bravenix.pmkino3.views.blocked.BlockedActivity;

import de.drivein.android.R;

public class DisableTabletsRedirectRouter extends DefaultRedirectRouter {

	public DisableTabletsRedirectRouter(Storage storage, FeatureManager fm, CinemaInfoProvider cip) {
		super(storage, fm, cip);
	}

	@Override
	public Optional<Routing> createImmediate(Context context, Bundle globalData) {
		// The flag comes from the given context's resources; on tablets the parent's routing is
		// not consulted at all.
		if (context.getResources().getBoolean(R.bool.is_tablet)) {
			return Optional.of(Routing.create(BlockedActivity.class));
		} else {
			return super.createImmediate(context, globalData);
		}
	}

}
