/*
 * Plays YouTube trailers in an embedded player view and reports progress to a
 * TrailerStateListener. canHandle checks whether a URL is a YouTube link. onCreate then builds a
 * YouTubePlayerView in the provider's container, attaches it to the activity lifecycle and
 * initializes it manually with fixed options. When the player is ready, the nested listener
 * reports loading finished, loads the extracted id and plays it, and it maps player errors to
 * TrailerError values.
 */
package com.bravenix.pmkino3.trailer.youtube

import android.content.Intent
import android.view.MotionEvent

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.bravenix.pmkino3.interfaces.trailer.TrailerError
import com.bravenix.pmkino3.interfaces.trailer.TrailerPlayer
import com.bravenix.pmkino3.interfaces.trailer.TrailerStateListener
import com.bravenix.pmkino3.interfaces.trailer.TrailerViewProvider

import java.util.Locale
import java.util.regex.Pattern

import timber.log.Timber

class YouTubeTrailerPlayer : TrailerPlayer {

    /**
     * Null until initialize creates the view; nothing in this class resets it.
     */
    private var youTubePlayerView: YouTubePlayerView? = null

    private val youtubePattern: Pattern = Pattern.compile("(?:https://)?(?:www.)?youtu(?:be.com|.be)/(?:watch\\?v=|v/)?(.*)")

    override fun canHandle(url: String): Boolean {
        val matcher = youtubePattern.matcher(url)
        // matches() requires the whole URL to fit the pattern, while initialize uses find(), so
        // any URL accepted here also passes there.
        return matcher.matches()
    }

    override fun onCreate(viewProvider: TrailerViewProvider, listener: TrailerStateListener, url: String) {
        initialize(viewProvider, listener, url)
    }

    private fun initialize(viewProvider: TrailerViewProvider, listener: TrailerStateListener, url: String) {
        // This is signalled before any view work, so the host sees loading begin even if setup
        // later throws.
        listener.onLoadingStarted()

        val matcher = youtubePattern.matcher(url)
        if (matcher.find()) {
            val youTubeVideoId = matcher.group(1)

            val activity = viewProvider.activity
            youTubePlayerView = YouTubePlayerView(activity)
            // Automatic initialization is turned off so the explicit initialize call below can
            // pass custom IFramePlayerOptions.
            youTubePlayerView!!.enableAutomaticInitialization = false
            viewProvider.activity.lifecycle.addObserver(youTubePlayerView!!)
            viewProvider.videoContainerView.addView(youTubePlayerView)

            youTubePlayerView!!.matchParent()

            val playerListener = YouTubePlayerListenerImpl(listener, youTubeVideoId)

            // The options set no autoplay, visible controls and no fullscreen button; playback is
            // started from onReady instead.
            val optionsBuilder = IFramePlayerOptions.Builder()
                    .autoplay(0)
                    .controls(1)
                    .fullscreen(0)

            // The player language follows the device default locale, e.g. a German device passes
            // the tag de-DE.
            youTubePlayerView!!.initialize(playerListener, optionsBuilder.langPref(Locale.getDefault().toLanguageTag()).build())
        } else {
            // This is reached only when the URL contains no match at all, so callers must check
            // canHandle first.
            throw RuntimeException("can't handle this url: $url")
        }
    }

    override fun startPlayback(url: String) {}
    override fun onStart() {}
    override fun onStop() {}
    override fun setTitle(title: String?) {}
    override fun onScreenSizeChanged(widthPx: Int, heightPx: Int) {}
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }


    override fun onDestroy() {

    }

    /**
     * Forwards player callbacks to the TrailerStateListener and keeps the video id taken from the
     * URL until the player is ready.
     */
    class YouTubePlayerListenerImpl(private val listener: TrailerStateListener,
                                    private val youTubeVideoId: String) : YouTubePlayerListener {

        override fun onApiChange(youTubePlayer: YouTubePlayer) {}
        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {}
        override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlaybackQuality) {}
        override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlaybackRate) {}
        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {}
        override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {}
        override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {}

        override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
            // The when is used as an expression, so it must cover every PlayerError constant;
            // every cause except UNKNOWN becomes PLAYBACK_FAILED.
            val trailerError: TrailerError = when (error) {
                PlayerError.UNKNOWN -> TrailerError.UNKNOWN
                PlayerError.INVALID_PARAMETER_IN_REQUEST,
                PlayerError.VIDEO_NOT_FOUND,
                PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER,
                PlayerError.HTML_5_PLAYER -> TrailerError.PLAYBACK_FAILED

            }
            Timber.e("Error play trailer: " + error.name)
            listener.onError(trailerError)
        }

        override fun onReady(youTubePlayer: YouTubePlayer) {
            // Loading is reported finished as soon as the player is ready, before the video loads;
            // loadVideo starts at second 0, then play() begins playback.
            listener.onLoadingFinished()
            youTubePlayer.loadVideo(youTubeVideoId, 0F)
            youTubePlayer.play()
        }

        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
            when (state) {
                PlayerState.UNKNOWN -> {
                }
                PlayerState.UNSTARTED -> {
                }
                PlayerState.ENDED -> {
                }
                PlayerState.PLAYING -> {
                }
                PlayerState.PAUSED -> {
                }
                PlayerState.BUFFERING -> {
                }
                PlayerState.VIDEO_CUED -> {
                }
            }
        }
    }
}
