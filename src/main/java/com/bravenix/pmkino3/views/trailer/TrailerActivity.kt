/*
 * Plays a movie trailer full screen. onCreate looks up a TrailerPlayer for the trailer_url extra
 * through the injected provider and passes the activity to it twice: once as state listener and
 * once as view provider. The player then calls back through onLoadingStarted, onLoadingFinished
 * and onError. The activity forwards lifecycle steps, activity results, every touch and screen
 * size changes to the player. If no player is found or playback fails, the activity finishes with
 * RESULT_CANCELED, mostly after a toast or a dialog.
 */
package com.bravenix.pmkino3.views.trailer

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.annotation.Nullable
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import butterknife.BindView

import com.annimon.stream.Optional
import com.bravenix.model.ScreenOrientation
import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.trailer.TrailerPlayerProvider
import com.bravenix.pmkino3.interfaces.trailer.TrailerError
import com.bravenix.pmkino3.interfaces.trailer.TrailerPlayer
import com.bravenix.pmkino3.interfaces.trailer.TrailerStateListener
import com.bravenix.pmkino3.interfaces.trailer.TrailerViewProvider
import com.bravenix.pmkino3.ui.dialog.DialogsBase
import com.bravenix.pmkino3.utils.LibraryUtil
import com.bravenix.pmkino3.views.base.BaseActivity
import com.f2prateek.dart.InjectExtra

import de.drivein.android.R

import javax.inject.Inject

class TrailerActivity : BaseActivity(), TrailerStateListener, TrailerViewProvider {

    /**
     * Assigned only in onCreate, and only when the provider returns a player for the url;
     * onDestroyed checks isInitialized before using it.
     */
    private lateinit var trailerPlayer: TrailerPlayer

    @BindView(R.id.progress_bar) @JvmField var progressBar: ProgressBar? = null
    @BindView(R.id.layout_videosurface_container) @JvmField var videoContainerView: ViewGroup? = null
    @BindView(R.id.layout_trailer_activity) @JvmField var rootView: ViewGroup? = null

    @Inject @JvmField var trailerPlayerProvider: TrailerPlayerProvider? = null

    /**
     * Lazy because the activity's window is not available while fields are being initialised; the
     * controller is first built in initSystemBars.
     */
    private val insetsController by lazy { WindowInsetsControllerCompat(window, window.decorView) }

    /**
     * Extras filled in by Dart. A null url leads to the not-found path in onCreate and to
     * PLAYBACK_FAILED in onStart.
     */
    @InjectExtra("trailer_url") @Nullable @JvmField var url: String? = null
    @InjectExtra("trailer_title") @Nullable @JvmField var title: String? = null

    // region Lifecycle ---------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initSystemBars()

        // Starting empty means a null url takes the finishWithError branch below.
        var playerOpt = Optional.empty<TrailerPlayer>()

        if(url != null)
            // Relies on trailerPlayerProvider having been injected through onCreateComponent by
            // this point.
            playerOpt = trailerPlayerProvider!!.find(url)

        if(title == null)
            title = getString(R.string.tv_movie_action_trailer)

        if(playerOpt.isPresent) {
            trailerPlayer = playerOpt.get()
            // playerOpt can only be present when url is non-null, so the empty fallback is never
            // what gets passed.
            trailerPlayer.onCreate(this, this, url ?: "")
        } else {
            finishWithError(R.string.toast_trailernotfound)
        }
    }

    override fun onCreateComponent(component: AppComponent) {
        super.onCreateComponent(component)
        component.inject(this)
    }

    override fun onStart() {
        super.onStart()
        updateSystemBars()

        // onStart runs again after every onStop, so playback is restarted each time the activity
        // becomes visible again.
        if(url != null) {
            trailerPlayer.onStart()
            trailerPlayer.startPlayback(url!!)
        } else {
            onError(TrailerError.PLAYBACK_FAILED)
        }
    }

    override fun onStop() {
        super.onStop()
        trailerPlayer.onStop()
    }

    override fun onDestroyed() {
        super.onDestroyed()
        // Without a player (unknown url) the activity finished in onCreate, and Android goes
        // straight on to onDestroy.
        if (::trailerPlayer.isInitialized) trailerPlayer.onDestroy()
    }

    override fun onOrientationChange(orientation: ScreenOrientation) {
        super.onOrientationChange(orientation)
        updateVideoDimensions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        trailerPlayer.onActivityResult(requestCode, resultCode, data)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    // endregion

    // region Presentation ------------------------------------------------------------------------

    private fun initSystemBars() {
        // Lay the video out edge to edge, also into the display cutout, with the status bar hidden
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Returning CONSUMED stops insets from reaching child views; updateSystemBars adds any
        // spacing as root padding.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsets ->
            WindowInsetsCompat.CONSUMED
        }
        updateSystemBars()
    }

    private fun updateSystemBars() {

        // Portrait keeps the navigation bar visible and pads the root by 100 raw pixels at the top
        // and bottom. Landscape hides all system bars and removes the padding.
        if(isPortrait()) {
            insetsController.show(WindowInsetsCompat.Type.navigationBars())
            insetsController.hide(WindowInsetsCompat.Type.statusBars())
            rootView?.setPadding(0, 100, 0, 100)
        } else {
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            rootView?.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Re-applies the bar layout before passing the current screen size to the player, so the two
     * stay in step on each orientation change and after loading.
     */
    private fun updateVideoDimensions() {
        updateSystemBars()
        trailerPlayer.onScreenSizeChanged(getScreenWidth(), getScreenHeight())
    }

    // endregion

    // region Handling errors ---------------------------------------------------------------------

    private fun finishWithError(message: Int = 0) {
        // A message of 0 shows no toast; the Play Store dialog path uses this to finish silently.
        if(message > 0)
            LibraryUtil.shortToast(this, message)

        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    // endregion

    // region TrailerStateListener callbacks ------------------------------------------------------

    override fun onError(error: TrailerError) {

        if(error == TrailerError.PLAY_STORE_NOT_INSTALLED) {
            val dialog = DialogsBase.message(this, R.string.dialog_playstore_missing_title, R.string.dialog_playstore_missing)
            // The activity stays open until the user dismisses the dialog, then finishes without a
            // toast.
            dialog.setOnDismissListener { finishWithError() }
            dialog.show()
        } else {
            val messageId = when (error) {
                TrailerError.PLAYBACK_FAILED -> R.string.toast_trailer_playbackfailed
                TrailerError.PLAYER_UNAVAILABLE -> R.string.toast_trailer_playerunavailable
                TrailerError.DEVELOPER_ERROR, TrailerError.UNKNOWN -> R.string.toast_trailer_internalerror
                // CANCELED finishes without a toast or setResult; returning 0 skips
                // finishWithError below.
                TrailerError.CANCELED -> {
                    finish()
                    0
                }
                else -> 0
            }

            if (messageId > 0)
                finishWithError(messageId)
        }
    }

    override fun onLoadingStarted() {
        progressBar!!.visibility = View.VISIBLE
    }

    override fun onLoadingFinished() {
        // The title, either the extra or the fallback string from onCreate, is handed to the
        // player only once loading has finished.
        trailerPlayer.setTitle(title)
        updateVideoDimensions()
        progressBar!!.visibility = View.GONE
    }

    // endregion

    // region Base members ------------------------------------------------------------------------

    override fun getLayoutResId() = R.layout.activity_trailer

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The player sees every touch before the view hierarchy does. The non-short-circuit or
        // makes sure super always dispatches too, and the event counts as handled if either side
        // consumed it.
        val result = trailerPlayer.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev) or result
    }

    // endregion

    // region TrailerViewProvider -----------------------------------------------------------------

    override fun getVideoContainerView(): ViewGroup {
        // The non-null assertion assumes the view was bound from activity_trailer before the
        // player asks for its container.
        return videoContainerView!!
    }

    override fun getActivity(): AppCompatActivity {
        return this
    }

    // endregion

    // region Static ------------------------------------------------------------------------------

    companion object

    // endregion
}
