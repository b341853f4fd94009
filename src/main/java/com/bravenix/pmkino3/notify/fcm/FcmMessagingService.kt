/*
 * Handles incoming Firebase Cloud Messaging data messages. A message is dropped unless push
 * consent is stored and its serverUrl maps to the selected cinema's load-balancing URL. Otherwise
 * a Notification is built from the data map and handed to the PushManager. The three collaborators
 * are taken from the app's Dagger component in onCreate, so they must be set before
 * onMessageReceived reads them.
 */
package com.bravenix.pmkino3.notify.fcm

import android.text.TextUtils

import com.annimon.stream.Optional
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.bravenix.pmkino3.Pmkino3App
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.storage.Storage
import com.bravenix.pmkino3.interfaces.notify.PushManager
import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.models.notify.Notification

import timber.log.Timber

class FcmMessagingService : FirebaseMessagingService() {

    /**
     * Keys looked up in the message's data map.
     */
    companion object {
        private val SERVER_URL = "serverUrl"
        private val TITLE = "title"
        private val MESSAGE = "message"
        private val CATEGORY = "category"
        private val MOVIE_ID = "movieID"
        private val MOVIE_POSTER = "posterURL"
        private val MOVIE_AMBIENT = "ambientURL"
    }

    lateinit var pushManager: PushManager
    lateinit var storage: Storage
    lateinit var cinemaInfoProvider: CinemaInfoProvider

    override fun onCreate() {
        super.onCreate()
        pushManager = Pmkino3App.pmkino3DaggerComponent(this).pushManager()
        storage = Pmkino3App.pmkino3DaggerComponent(this).storage()
        cinemaInfoProvider = Pmkino3App.pmkino3DaggerComponent(this).cinemaInfoProvider()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        if (!storage.isPushNotificationConsentGiven) {
            Timber.d("Ignored push notification consent not given")
            return
        }

        // check if the message data has the field 'serverUrl' equal to the currently selected cinema
        val data = remoteMessage.data
        val serverUrl = data[SERVER_URL]
        val cinema = cinemaInfoProvider.getCinema().orElse(null)
        // The raw serverUrl is converted with Cinema.serverUrlToLoadBalanceUrl before it is
        // compared with urlForceLoadBalancing. When no cinema is selected, or the two URLs do not
        // match, the message is dropped without logging.
        if (cinema == null || cinema.urlForceLoadBalancing != Cinema.serverUrlToLoadBalanceUrl(serverUrl)) {
            return
        }

        val builder = Notification.newBuilder()
                .title(Optional.ofNullable(data[TITLE]).orElse(""))
                .message(Optional.ofNullable(data[MESSAGE]).orElse(""))
        // When Category.of returns null, the category falls back to MOVIE if movieID is non-empty
        // and to DEFAULT otherwise. For example, a message with no category but with movieID "42"
        // becomes MOVIE.
        var category = Notification.Category.of(data[CATEGORY])
        if (category == null) {
            category = if (!TextUtils.isEmpty(data[MOVIE_ID])) {
                Notification.Category.MOVIE
            } else {
                Notification.Category.DEFAULT
            }
        }
        builder.category(category)

        // Empty strings are treated like absent keys, so iconUrl and ambientUrl are only set from
        // non-empty values.
        if (data.containsKey(MOVIE_POSTER) && !TextUtils.isEmpty(data[MOVIE_POSTER])) {
            builder.iconUrl(data[MOVIE_POSTER])
        }
        if (data.containsKey(MOVIE_AMBIENT) && !TextUtils.isEmpty(data[MOVIE_AMBIENT])) {
            builder.ambientUrl(data[MOVIE_AMBIENT])
        }
        if (data.containsKey(MOVIE_ID) && !TextUtils.isEmpty(data[MOVIE_ID])) {
            // toLong throws NumberFormatException for a non-numeric movieID, which ends handling
            // before fire is reached.
            builder.movieId(data[MOVIE_ID]!!.toLong())
        }

        val notification = builder.build()
        Timber.d("Incoming FCM message: %s", notification)
        pushManager.fire(notification)
    }

}
