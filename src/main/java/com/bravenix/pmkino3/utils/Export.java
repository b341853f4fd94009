package com.bravenix.pmkino3.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.bravenix.pmkino3.models.CalendarEntry;
import com.bravenix.pmkino3.models.Passbook;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public final class Export {

	/**
	 * Builds an insert intent for the calendar. Start and end are converted to epoch millis, and
	 * the caller starts the intent.
	 */
	public static Intent createCalendarExportIntent(final @NonNull Context context, final @NonNull CalendarEntry entry) {
		final Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, KinoUtil.dateTimeToMillis(entry.startTime()));
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, KinoUtil.dateTimeToMillis(entry.endTime()));
		intent.putExtra(CalendarContract.Events.TITLE, entry.title(context));
		intent.putExtra(CalendarContract.Events.DESCRIPTION, entry.description(context));
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, entry.address(context));
		intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
		return intent;
	}


	/**
	 * @param context Activity context
	 * @return true if intent with passbook link file Uri can be handled
	 */
	public static boolean canHandlePassbook(final Context context) {
		// check a passbook link file Uri
		final Intent passbookIntent = createPassbookIntent(Uri.parse("file://mock.pkpass"));
		// The dummy file URI only carries the scheme and the pkpass MIME type for matching. Flag
		// 0, unlike MATCH_DEFAULT_ONLY in launchPassbook, also counts activities without the
		// default category.
		final List<ResolveInfo> activities = context.getPackageManager()
				                                     .queryIntentActivities(passbookIntent, 0);
		return !activities.isEmpty();
	}

	/**
	 * Starts the system passbook application to download pass into wallet
	 *
	 * @param context  Activity context
	 * @param passbook Passbook file container
	 * @return true if pass was launched successfully
	 */
	public static boolean launchPassbook(final Context context, final @NonNull Passbook passbook) {
		// FileProvider can only serve files inside paths covered by its configuration, so this
		// directory must stay within them.
		final File passesDirectory = new File(context.getCacheDir(), "passes");
		Uri uri;

		try {
			// A failed mkdir becomes an IOException, so the method returns false.
			if (!passesDirectory.exists() && !passesDirectory.mkdir()) {
				throw new IOException();
			}

			// create file
			File passbookFile = File.createTempFile("pass", ".pkpass", passesDirectory);
			// createTempFile gives a new unique name on every call, so earlier passes are not
			// overwritten.
			BufferedSink sink = Okio.buffer(Okio.sink(passbookFile));
			sink.write(passbook.bytes());
			sink.flush();
			sink.close();

			// create file uri
			uri = FileProvider.getUriForFile(context, "de.drivein.android.FILE_PROVIDER", passbookFile);

			// create passbook intent
			final Intent passbookIntent = createPassbookIntent(uri);

			// grant temp uri read permission for all intent handlers
			List<ResolveInfo> resolveInfo = context.getPackageManager()
					                                .queryIntentActivities(passbookIntent, PackageManager.MATCH_DEFAULT_ONLY);
			// Read access is granted to every matching package, on top of the flag carried by the
			// intent itself.
			for (ResolveInfo resolvedIntent : resolveInfo) {
				String packageName = resolvedIntent.activityInfo.packageName;
				context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			// start intent
			context.startActivity(passbookIntent);
			return true;
		}
		catch (IOException | ActivityNotFoundException e) {
			// IOException occurred when accessing or creating the temporary file cache
			// ActivityNotFoundException occurred when no activity handles the view intent
			return false;
		}
	}

	/**
	 * Used both for the capability probe and for the launch, so both match the same handlers.
	 */
	private static Intent createPassbookIntent(final Uri uri) {
		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK allows starting from a non-Activity context.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Handlers are chosen by this pkpass MIME type.
		intent.setDataAndType(uri, "application/vnd.apple.pkpass");
		return intent;
	}
}
