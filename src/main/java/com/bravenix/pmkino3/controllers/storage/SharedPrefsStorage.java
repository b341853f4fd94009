/*
 * Keeps app state in the app's private SharedPreferences file, named after the package: simple
 * flags, contact info, the current cinema as JSON, and each user's purchases as a set of JSON
 * strings under a per-user key. Purchase reads and writes are wrapped in RxJava Observable or
 * Single, so the preference work runs only when a caller subscribes. A second per-user set holds
 * the ids of purchases the user deleted. deletePurchase adds to it, and mergePurchases drops those
 * ids when it replaces the local list with the server's list, which it fetches through the lazily
 * resolved ApiManager. Cinema changes are announced on the shared EventStream.
 */
package com.bravenix.pmkino3.controllers.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArraySet;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bravenix.pmkino3.Pmkino3App;
import com.bravenix.pmkino3.controllers.event.EventStream;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.PurchaseVoucher;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.models.event.CinemaInfoUpdated;
import com.bravenix.pmkino3.models.event.SwitchCinemas;
import com.bravenix.pmkino3.utils.CollectionUtils;
import com.bravenix.pmkino3.utils.Json;
import com.bravenix.pmkino3.utils.Strings;

import dagger.Lazy;

import de.drivein.android.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

final class SharedPrefsStorage implements Storage {

	private final String sharedPrefsName;
	/**
	 * Package-private, so other code in this package can read the same preferences. Every write in
	 * this class goes through edit().apply(), which commits to disk asynchronously.
	 */
	final SharedPreferences sharedPrefs;

	private final EventStream eventStream;
	/**
	 * Lazy, so the ApiManager is only resolved when mergePurchasesWithNetwork first calls get(),
	 * not when this object is built.
	 */
	private final Lazy<ApiManager> api;

	/**
	 * The client version from app info. handleServerApiChange compares the value stored under
	 * "client-version" against it.
	 */
	private String pmkinoClientVersion;

	/**
	 * These key strings are loaded from app resources once, at construction.
	 */
	private final String KEY_NOTIFICATIONS_ENABLED;
	private final String KEY_SENDCRASHREPORTINGS_ENABLED;
	private final String KEY_SENDCRASHREPORTINGS_DIALOG_ENABLED;

	SharedPrefsStorage(Pmkino3App app, EventStream eventStream, Lazy<ApiManager> api) {
		this.sharedPrefsName = app.getPackageName();
		this.sharedPrefs = app.getSharedPreferences(this.name(), Context.MODE_PRIVATE);

		this.eventStream = eventStream;
		this.api = api;

		this.pmkinoClientVersion = app.getAppInfo().getPmkinoClientVersion();

		KEY_NOTIFICATIONS_ENABLED = app.getString(R.string.pref_notifications_enabled___key);
		KEY_SENDCRASHREPORTINGS_ENABLED = app.getString(R.string.pref_qs_crashreporting___key);
		KEY_SENDCRASHREPORTINGS_DIALOG_ENABLED = app.getString(R.string.pref_qs_dialog_crashreporting___key);

		String savedAppVersion = this.sharedPrefs.getString("version", "");
		String newAppVersion = app.getAppInfo().getAppVersionFull();

		// nach einer Erstinstallation oder einem Update der App
		if (!savedAppVersion.equals(newAppVersion)) {
			// Removing the cinema and storing the new version use one editor, so both land in the
			// same apply. Afterwards getCurrentCinema returns empty until setCurrentCinema runs.
			this.sharedPrefs.edit()
					.remove("current-cinema")
					.putString("version", newAppVersion)
					.apply();
		}
	}

	@Override
	public String name() {
		return this.sharedPrefsName;
	}

	@Override
	public boolean wasIntroShowcaseDisplayed() {
		return this.sharedPrefs.getBoolean("intro-showcase", false);
	}

	@Override
	public void setIntroShowcaseDisplayed(boolean flag) {
		this.sharedPrefs.edit().putBoolean("intro-showcase", flag).apply();
	}

	@Override
	public Optional<Cinema> getCurrentCinema() {
		// A missing key gives empty, and a null result from Json.from also maps to empty through
		// ofNullable.
		String json = this.sharedPrefs.getString("current-cinema", null);

		if (json != null) {
			return Optional.ofNullable(Json.from(json, Cinema.class));
		}

		return Optional.empty();
	}

	@Override
	public void setCurrentCinema(Cinema cinema) {

		// Compares the stored cinema, or a fresh Cinema when none is stored, with the new one
		// using Cinema.equals. This must run before the write below, because that write overwrites
		// the stored value.
		boolean cinemaChanged = !this.getCurrentCinema().orElse(new Cinema())
				.equals(cinema);

		// A null cinema leaves cinemaJson null, and putString with null removes the key, so
		// getCurrentCinema then returns empty.
		String cinemaJson = null;
		if (cinema != null) {
			cinemaJson = cinema.toJson();
		}

		this.sharedPrefs.edit()
				.putString("current-cinema", cinemaJson)
				.apply();

		// SwitchCinemas fires only when the comparison above found a difference. CinemaInfoUpdated
		// fires for every non-null cinema, even an unchanged one.
		if (cinemaChanged) {
			eventStream.emit(new SwitchCinemas(cinema));
		}

		if (cinema != null) {
			Timber.d("Cinema info updated from server: %s", cinema);
			eventStream.emit(new CinemaInfoUpdated(cinema));
		}
	}

	/**
	 * Speichert die aktuelle Client-Version und liefert true, wenn sich die
	 * zuvor gespeicherte Version davon unterscheidet.
	 */
	@Override
	public boolean handleServerApiChange() {
		// The current version is the default, so the very first call finds no difference and
		// returns false. Example: stored "a" and current "b" stores "b" and returns true, and the
		// next call returns false.
		String savedClientVersion = this.sharedPrefs.getString("client-version", this.pmkinoClientVersion);

		this.sharedPrefs.edit().putString("client-version", this.pmkinoClientVersion).apply();

		return !savedClientVersion.equals(this.pmkinoClientVersion);
	}

	@Override
	public void setSubscribedToPushNotifications(boolean isEnabled) {
		this.sharedPrefs.edit().putBoolean(KEY_NOTIFICATIONS_ENABLED, isEnabled).apply();
	}

	@Override
	public Observable<List<Purchase>> storedPurchases(User user) {

		// Reads the list at subscribe time, emits it once and completes, so each subscription
		// reads the preferences again.
		return Observable.create((ObservableEmitter<List<Purchase>> emitter) -> {

			List<Purchase> tickets = getTicketsInternal(composeUserTicketsKey(user));

			emitter.onNext(tickets);
			emitter.onComplete();
		});
	}

	@Override
	public Single<Boolean> storePurchase(User user, Purchase purchase) {

		return Single.fromCallable(() -> {
			String key = composeUserTicketsKey(user);

			// The set returned by getStringSet must not be modified, so it is copied before
			// adding. Entries are whole JSON strings: storing an identical purchase twice keeps
			// one entry, while an altered purchase with the same id adds a second entry.
			Set<String> jsonTickets = sharedPrefs.getStringSet(key, Collections.emptySet());
			Set<String> mutableCopy = new ArraySet<>(jsonTickets);

			mutableCopy.add(Json.to(purchase));
			sharedPrefs.edit().putStringSet(key, mutableCopy).apply();

			return true;
		});
	}

	/**
	 * Called by mergePurchasesWithNetwork with the server's list. Returns true when the stored
	 * purchases differ from the merged map. Example: local A (expired, keep after expiration) and
	 * B, with network C. The merged map holds A then C, B is dropped, and the result is true.
	 */
	public Single<Boolean> mergePurchases(User user, List<? extends Purchase> purchases) {

		return Single.fromCallable(() -> {
			// Verhalten:
			// lokal bleiben nur Käufe erhalten, die abgelaufen sind und behalten werden sollen,
			// alles andere wird durch den Stand vom Netzwerk ersetzt

			String key = composeUserTicketsKey(user);

			Map<String, Purchase> localPurchases = Stream.of(getTicketsInternal(key))
					.collect(Collectors.toMap(Purchase::getId, v -> v));

			// Only local purchases that are both flagged keep-after-expiration and already expired
			// survive the merge.
			Map<String, Purchase> localExpiredKeptPurchases = Stream.of(localPurchases)
					.filter(e -> e.getValue().isKeepAfterExpiration())
					.filter(e -> e.getValue().isExpired())
					.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));


			Map<String, Purchase> networkPurchases = Stream.of(purchases)
					.collect(Collectors.toMap(Purchase::getId, v -> v));

			Map<String, Purchase> merged = new LinkedHashMap<>();
			merged.putAll(localExpiredKeptPurchases);
			// Network entries are put last, so for an id present in both maps the server's
			// purchase replaces the local one.
			merged.putAll(networkPurchases);

			// filter deleted
			String keyDeleted = composeUserTicketsDeletedKey(user);
			// Deleted ids are filtered out, so a purchase the server still returns stays hidden.
			// The change check below compares against merged as it was before this filter.
			Set<String> deleted = sharedPrefs.getStringSet(keyDeleted, Collections.emptySet());

			Set<String> mergedJsonSorted = Stream.of(merged.values())
					.filter(v -> !deleted.contains(v.getId()))
					.sortBy(Purchase::getOrderTimeEpochSecond)
					.map(v -> Json.to(v))
					.collect(Collectors.toSet());

			// The whole per-user set is replaced, so any local entry not kept above is lost.
			sharedPrefs.edit().putStringSet(key, mergedJsonSorted).apply();


			// Zurückgeben true wenn es Veränderungen in den Tickets gab
			return !CollectionUtils.valuesEquals(localPurchases, merged);
		});
	}

	@Override
	public Single<Boolean> mergePurchasesWithNetwork(User user) {

		// Fetches purchases from the API, keeps only those with showInPurchaseList, and merges
		// them. An error from the request propagates through the Single without touching storage.
		return api.get().getPurchases()
				.flatMap(list -> mergePurchases(user, Stream.of(list).filter(Purchase::showInPurchaseList).toList()));
	}

	/**
	 * Löscht den Purchase. In einem Deleted-Ordner für den User und löscht es auch aus
	 * der normalen Tickets Liste, es VERSCHWINDET also aus der Liste.
	 */
	@Override
	public Single<Boolean> deletePurchase(User user, Purchase purchase) {
		return Single.fromCallable(() -> {

			// 1. In Deleted speichern
			String keyDeleted = composeUserTicketsDeletedKey(user);
			// Copied into a new HashSet because the set from getStringSet must not be modified.
			// Recording the id lets later merges drop the purchase even if the server returns it
			// again.
			Set<String> userTicketsDeleted = new HashSet<>(sharedPrefs.getStringSet(keyDeleted, Collections.emptySet()));
			userTicketsDeleted.add(purchase.getId());
			sharedPrefs.edit().putStringSet(keyDeleted, userTicketsDeleted).apply();


			// 2. Aktuelle Liste laden und Ticket löschen
			String key = composeUserTicketsKey(user);
			Set<String> jsonTickets = sharedPrefs.getStringSet(key, Collections.emptySet());

			// An entry is kept when any of the bought flag, order time, id or reservation name
			// differs, so only entries matching on all four are removed. The round trip through
			// ticketsAsObjects also drops entries it cannot parse or classify.
			jsonTickets = ticketsAsJson(Stream.of(ticketsAsObjects(jsonTickets))
					.filter(p ->
							p.isBought() != purchase.isBought() ||
									!p.getOrderTime().equals(purchase.getOrderTime()) ||
									!p.getId().equals(purchase.getId()) ||
									!p.getReservationName().equals(purchase.getReservationName())
					)
					.toList());

			sharedPrefs.edit().putStringSet(key, jsonTickets).apply();

			return true;
		});
	}

	private List<Purchase> getTicketsInternal(String key) {

		Set<String> jsonTickets = sharedPrefs.getStringSet(key, Collections.emptySet());

		return ticketsAsObjects(jsonTickets);
	}

	/**
	 * The key depends only on the user id, so two User objects with the same id share one ticket
	 * list and one deleted set.
	 */
	private String composeUserTicketsKey(User user) {
		return Strings.format("tickets-{}", user.getUserId());
	}

	private String composeUserTicketsDeletedKey(User user) {
		return Strings.format("tickets-deleted-{}", user.getUserId());
	}

	private Set<String> ticketsAsJson(Collection<? extends Purchase> tickets) {

		Set<String> jsons = new ArraySet<>(tickets.size());
		for (Purchase t : tickets) {
			jsons.add(Json.to(t));
		}
		return jsons;
	}

	/**
	 * Picks the concrete type from the JSON keys: movieTitle plus seats means Tickets, otherwise
	 * voucher means PurchaseVoucher. Entries with neither are skipped silently, and malformed JSON
	 * is logged and skipped, so the result can be shorter than the input.
	 */
	private List<Purchase> ticketsAsObjects(Collection<String> jsonTickets) {

		List<Purchase> ticketObjs = new ArrayList<>(jsonTickets.size());
		for (String ticketStr : jsonTickets) {
			try {
				JSONObject json = new JSONObject(ticketStr);
				if (json.has("movieTitle") && json.has("seats")) {
					ticketObjs.add(Json.from(ticketStr, Tickets.class));

				} else if (json.has("voucher")) {
					ticketObjs.add(Json.from(ticketStr, PurchaseVoucher.class));
				}
			} catch (JSONException e) {
				Timber.wtf(e, "Tickets as Object failed, illegal json-obj: " + ticketStr);
			}
		}
		return ticketObjs;
	}

	@Override
	public void setContactInfo(String contact) {
		sharedPrefs.edit().putString("contact-info", contact).apply();
	}

	@Override
	public String getContactInfo() {
		// Returns an empty string when nothing was saved.
		return sharedPrefs.getString("contact-info", "");
	}

	@Override
	public void setPushNotificationConsentGiven(boolean consent) {
		sharedPrefs.edit().putBoolean("notif-consent", consent).apply();
	}

	@Override
	public boolean isPushNotificationConsentGiven() {
		// Consent counts as given until it is explicitly stored as false.
		return sharedPrefs.getBoolean("notif-consent", true);
	}
}
