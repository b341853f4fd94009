/*
 * Lets the user pick a cinema from a list and a map, ordering entries nearest first once a device
 * location is known, and on selection restarts MainActivity in a fresh task. A presenter drives
 * it: onResume asks it for setup and, if permission already exists, for the last location, and it
 * answers through onCinemasLoaded, onLocationUpdated and onCinemaSelected. MapDelegate is handed
 * the map view's lifecycle calls. Two flags keep the permission request and the location-settings
 * prompt from reappearing on each resume after the user declined, until the activity is stopped.
 */
package com.bravenix.pmkino3.views.selector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindDimen
import butterknife.BindView

import com.annimon.stream.Collectors
import com.f2prateek.dart.InjectExtra
import com.annimon.stream.Optional
import com.annimon.stream.Stream
import com.google.android.gms.maps.MapView
import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.models.map.MapDelegate
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.pmkino3.utils.KinoUtil
import com.bravenix.pmkino3.utils.LibraryUtil
import com.bravenix.pmkino3.views.base.MvpActivity
import com.bravenix.pmkino3.views.main.MainActivity
import com.bravenix.ui.Rv
import com.bravenix.ui.model.RvBaseHolder
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import de.drivein.android.R

import timber.log.Timber

class SelectorActivity : MvpActivity<SelectorMvp.View, SelectorMvp.Presenter>(), SelectorMvp.View {
    @BindView(R.id.rv_cinemas)
    @JvmField
    var rvCinemas: Rv? = null
    @BindView(R.id.map_view)
    @JvmField
    var mapView: MapView? = null
    @BindDimen(R.dimen.selector_map_padding)
    @JvmField
    var mapPadding: Int = 0
    private var mapDelegate: MapDelegate? = null

    @BindView(R.id.progress_bar)
    @JvmField
    var progressBar: ProgressBar? = null

    /**
     * Set when the permission request is denied or the location-settings screen is cancelled;
     * while either is true onResume skips prepareAndInitLocation, and onStop resets both.
     */
    private var skipLocPermissionDialog: Boolean = false
    private var skipLocSettingsDialog: Boolean = false

    private var adapter: CinemaAdapter? = null
    private var currentLocation: Location? = null

    /**
     * Holds the latest map helper for the map callbacks; mapInteraction wraps the same object so
     * onDestroyed destroys it only once cinemas have loaded.
     */
    private var interaction: SelectorMapInteraction? = null

    private var mapInteraction = Optional.empty<SelectorMapInteraction>()

    @InjectExtra("force_choice")
    @JvmField
    var forceChoice: Boolean? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_selector
    }

    override fun createPresenter(): SelectorMvp.Presenter {
        return SelectorPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = CinemaAdapter()
        rvCinemas?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvCinemas?.setAdapter(adapter)
        adapter?.setOnItemClickListener({ holder, cinema -> onCinemaClicked(holder, cinema) })

        rvCinemas?.addItemDecoration( HorizontalDividerItemDecoration.Builder(this)
                .size(resources.getDimensionPixelSize(R.dimen.selector_list_item_divider))
                .color(Color.TRANSPARENT).build()
        )

        // The !! throws if the map view was not bound; the saved state lets the map restore
        // itself.
        mapDelegate = MapDelegate(mapView!!, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        mapDelegate?.onResume()

        // The extra is nullable, so comparing with true turns a missing extra into false.
        val forceChoice = this.forceChoice == true
        presenter.requestSetup(forceChoice)

        // Passing true only checks and never opens the permission prompt; the prompt comes only
        // from prepareAndInitLocation.
        if (permissionLocationGranted(true)) {
            presenter?.requestLastLocation()
        }

        if(!skipLocSettingsDialog && !skipLocPermissionDialog) {
            prepareAndInitLocation()
        }
    }

    override fun onPause() {
        super.onPause()
        mapDelegate?.onPause()
    }

    override fun onStop() {
        super.onStop()
        // After a stop the next resume may show the permission and settings prompts again.
        skipLocSettingsDialog = false
        skipLocPermissionDialog = false
    }

    override fun onDestroyed() {
        super.onDestroyed()
        mapDelegate?.onDestroy()
        if (mapInteraction.isPresent) {
            mapInteraction.get().destroy()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapDelegate?.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapDelegate?.onLowMemory()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Code 1 is the one passed to checkLocationEnabled; a cancel there means the user would
        // not change location settings, so onResume stops asking.
        if (requestCode == 1) {
            Timber.d("onActivityResult -> REQUEST_CHECK_SETTINGS: request=$requestCode result=$resultCode data=$data")
            if(resultCode == Activity.RESULT_CANCELED) {
                skipLocSettingsDialog = true
            }
        }
        // Every result, whatever its code, still goes on to the super class and the map delegate.
        super.onActivityResult(requestCode, resultCode, data)
        mapDelegate?.onActivityResult(requestCode, resultCode, data)
    }

    private fun onCinemaClicked(holder: RvBaseHolder<Cinema>, cinema: Cinema) {
        presenter.select(cinema)
    }

    override fun showLoading() {
        progressBar?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressBar?.visibility = View.GONE
    }

    override fun onCinemasLoaded(cinemas: List<Cinema>) {
        val validCinemas: List<Cinema>
        // Without a location the presenter's order is kept.
        if (currentLocation != null) {
            validCinemas = sortByLocation(cinemas)
        } else {
            validCinemas = cinemas
        }
        adapter?.items = validCinemas

        // Each load makes a new interaction; map taps select through the presenter like list
        // clicks, and if the map cannot be obtained the map view is hidden.
        interaction = SelectorMapInteraction(validCinemas, currentLocation,
                { cinema -> presenter.select(cinema) })
        mapInteraction = Optional.of(interaction!!)
        mapDelegate?.getMapAsync({ map -> interaction?.configure(this, map) },
                { e -> mapView?.visibility = View.GONE })
    }

    override fun onErrorCinemas(error: Throwable) {
        LibraryUtil.shortToast(this, error.message)
    }

    override fun onErrorNetworkRequired(error: Throwable) {
        Dialogs.networkRequired(this, R.string.dialog_nonetwork_general).show()
    }

    override fun onCinemaSelected(cinema: Cinema, forceChoice: Boolean) {
        val intent = Intent(this, MainActivity::class.java)
        // The flags leave MainActivity as the only activity in a new task; forceChoice travels as
        // the cinema_switched extra, and finish closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra("cinema_switched", forceChoice)
        startActivity(intent)
        finish()
    }

    override fun onLocationUpdated(currentLocation: Location?) {
        this.currentLocation = currentLocation

        // A null location is stored but leaves list order, adapter location and map untouched;
        // only the log line runs.
        if (this.currentLocation != null) {
            if (adapter != null) {
                // Re-sorts items already shown, since cinemas may have loaded before the location
                // arrived.
                val sorted = sortByLocation(adapter!!.items)
                adapter!!.items = sorted
            }
            adapter?.location = this.currentLocation
            // A full refresh rebinds every row so each distance label reads the new adapter
            // location.
            adapter?.notifyDataSetChanged()

            // If no cinemas have loaded yet, interaction is null and the safe call does nothing.
            mapDelegate?.getMapAsync({ map -> interaction?.updateLocation(this, this.currentLocation) },
                    { e -> mapView?.visibility = View.GONE })
        }
        Timber.d("Location updated: $currentLocation")
    }

    override fun onErrorLocation() {
        LibraryUtil.shortToast(this, R.string.toast_info_nolocation_general)
    }

    /**
     * Orders nearest first by distance from currentLocation and returns a new list. Cinemas
     * without a position come last.
     */
    private fun sortByLocation(cinemas: List<Cinema>): List<Cinema> {
        // Example: distances 1200, unknown and 300 come out as 300, 1200, unknown, because a
        // missing position sorts as Float.MAX_VALUE.
        return Stream.of(cinemas)
                .sortBy{c -> c.location?.getDistance(currentLocation) ?: Float.MAX_VALUE }
                .toList()

    }

    /**
     * Keeps whichever of the coarse and fine permissions are not granted; with lastLocation false
     * it requests just those under code 2, and it returns true only when none are missing.
     * Example: coarse granted, fine missing requests fine alone and returns false.
     */
    private fun permissionLocationGranted(lastLocation: Boolean = false): Boolean {
        var permissions: Array<String> = arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
        permissions = Stream.of(*permissions).filter{p-> ContextCompat.checkSelfPermission(this, p)!=PackageManager.PERMISSION_GRANTED}.collect(Collectors.toList())!!.toTypedArray()
        val permissionMissing = !permissions.isEmpty()
        if (permissionMissing) {
            if (!lastLocation) {
                ActivityCompat.requestPermissions(this, permissions, 2)
            }
        }
        return !permissionMissing
    }

    private fun prepareAndInitLocation() {
        // Location updates are requested only with permissions granted and Play Services
        // available; checkLocationEnabled gets request code 1, matched in onActivityResult, and a
        // callback asking the presenter for updates.
        if (permissionLocationGranted() && KinoUtil.checkGooglePlayServiceAvailable(
                        this)
        ) {
            KinoUtil.checkLocationEnabled(this, 1) { presenter.requestLocationUpdate() }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read; a denial or an empty array, as Android reports for an
        // interrupted request, sets the skip flag so onResume stops re-requesting.
        if(grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            skipLocPermissionDialog = true
        }
    }

    companion object
}
