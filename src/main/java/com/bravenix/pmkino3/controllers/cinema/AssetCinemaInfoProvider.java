/*
 * Provides the app's current cinema and the selector URL, reading bundled JSON assets, persisted
 * storage and the server API. In single-cinema apps the bundled cinema.json acts as the fallback
 * cinema and as the source of the cinema URL. getCinema resolves the cinema lazily and caches it
 * in memory. refreshCinemaFromServer saves the server copy to storage and clears that cache, so
 * the next getCinema call reloads the cinema from storage.
 */
package com.bravenix.pmkino3.controllers.cinema;

import android.content.Context;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.feature.FeatureManager;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.models.Cinema;
import com.bravenix.pmkino3.models.SelectorUrl;
import com.bravenix.pmkino3.utils.Json;

import dagger.Lazy;

import io.reactivex.Completable;

import java.io.IOException;

final class AssetCinemaInfoProvider implements CinemaInfoProvider {

  private final Context context;
  private final Storage storage;
  private final FeatureManager featureManager;
  private final Lazy<ApiManager> apiManager;

  /**
   * In-memory cache filled by getCinema or initializeForCinema; null means the next getCinema call
   * resolves the cinema again.
   */
  private Cinema currentCinema;
  /**
   * Set only in single-cinema apps, otherwise it stays null.
   */
  private Cinema initialCinema;

  AssetCinemaInfoProvider(Context context, Storage storage, FeatureManager featureManager,
      Lazy<ApiManager> apiManager) {
    this.context = context;
    this.storage = storage;
    this.featureManager = featureManager;
    this.apiManager = apiManager;
    // In single-cinema apps cinema.json is parsed here, so a missing or unreadable asset fails
    // construction with a RuntimeException from readAsset.
    if (!featureManager.isMultiCinemaApp())
      this.initialCinema = readAsset("cinema.json", Cinema.class);
  }

  @Override
  public void initializeForCinema(Cinema cinema) {
    // Only the memory cache is set here; storage is not written, so a later refresh that clears
    // the cache falls back to the stored cinema.
    currentCinema = cinema;
  }

  @Override
  public Optional<Cinema> getCinema() {
    // Lookup order is memory, then storage, then the bundled asset; a multi-cinema app with
    // nothing stored returns an empty Optional.
    if (currentCinema == null) {
      Optional<Cinema> stored = storage.getCurrentCinema();
      if (stored.isPresent()) {
        currentCinema = stored.get();
      } else if (!featureManager.isMultiCinemaApp()) {
        currentCinema = readAsset("cinema.json", Cinema.class);
        // The asset cinema is persisted, so later lookups find it in storage.
        storage.setCurrentCinema(currentCinema);
      }
    }
    return Optional.ofNullable(currentCinema);
  }

  @Override
  public Optional<SelectorUrl> getSelectorUrl() {
    if (featureManager.isMultiCinemaApp()) {
      // selector.json is parsed on every call, with no caching.
      return Optional.of(readAsset("selector.json", SelectorUrl.class));
    }
    return Optional.empty();
  }

  @Override
  public Completable refreshCinemaFromServer() {
    // The first refresh is the first point where the lazy ApiManager is resolved.
    return apiManager.get().getCinema().doOnSuccess((cinema) -> {
      if (!featureManager.isMultiCinemaApp()) {
        // In single-cinema apps the server's URL is replaced with the one from the bundled
        // cinema.json.
        cinema.setUrl(readAsset("cinema.json", Cinema.class).getUrl());
      }
      storage.setCurrentCinema(cinema);
      // Clearing the cache after saving makes the next getCinema return the freshly stored server
      // cinema.
      currentCinema = null;
    }).ignoreElement();
  }

  /** Load given asset file and interpret it as a {@code T} model instance. */
  <T> T readAsset(String fileName, Class<T> modelClass) {
    try {
      // The checked IOException is rethrown unchecked, so callers such as the constructor and
      // getCinema need no throws clause.
      return Json.from(context.getAssets().open(fileName), modelClass);
    } catch (IOException jsonFileError) {
      throw new RuntimeException(jsonFileError);
    }
  }
}
