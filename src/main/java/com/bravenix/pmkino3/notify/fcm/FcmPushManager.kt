/*
 * Keeps this device subscribed to the FCM topic of the selected cinema. init starts the Firebase
 * library. register first drops earlier subscriptions and then subscribes to a topic built from
 * the cinema's environment and id. unregister drops the subscriptions again. subscribedTopics
 * records the topics subscribed here so that unsubscribe can leave them later, and it is held only
 * in memory.
 */
package com.bravenix.pmkino3.notify.fcm

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.bravenix.pmkino3.Pmkino3App
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.notify.NotificationConfig
import com.bravenix.pmkino3.interfaces.notify.AndroidPushManager
import com.bravenix.pmkino3.models.Cinema

import java.util.HashSet

import timber.log.Timber

/**
 * AndroidPushManager implementation using Firebase Cloud Messaging (FCM).
 */
class FcmPushManager : AndroidPushManager() {
    private val subscribedTopics = HashSet<String>()

    override fun init(app: Pmkino3App, config: NotificationConfig, cinemaInfoProvider: CinemaInfoProvider) {
        super.init(app, config, cinemaInfoProvider)
        // init the firebase library
        FirebaseApp.initializeApp(app)
    }

    override fun register() {
        super.register()

        // cinema is the inherited value from AndroidPushManager; when it is null, no topic is
        // subscribed.
        val cinema = cinema
        if (cinema != null) {
            // make sure we don't have 2 subscriptions active
            unsubscribe()
            subscribe(cinema)
        } else {
            Timber.i("Subscribe to FCM topics failed, no cinema selected")
        }
    }

    override fun unregister() {
        super.unregister()

        // just reverse the register call by unsubscribing from FCM
        unsubscribe()
        Timber.i("Unsubscribed from FCM")
    }

    private fun subscribe(cinema: Cinema) {
        // subscribe to topics based on environment and cinema id
        val environment = cinema.environment
        if (environment != null) {
            val fcm = FirebaseMessaging.getInstance()
            // For example, an environment named STAGE with cinema id 12 gives the topic
            // "stage.12.all".
            val topic = String.format("%s.%s.all", environment.name.lowercase(), cinema.id)
            fcm.subscribeToTopic(topic)
            subscribedTopics.add(topic)
            Timber.i("Subscribed to FCM topic=$topic")
        } else {
            Timber.wtf("No topic subscribed, environment is null")
        }
    }

    private fun unsubscribe() {
        val fcm = FirebaseMessaging.getInstance()
        // The plain "all" topic is left on every call, although subscribe in this class never adds
        // it.
        fcm.unsubscribeFromTopic("all")
        for (topic in subscribedTopics) {
            fcm.unsubscribeFromTopic(topic)
            subscribedTopics.remove(topic)
            Timber.i("Unsubscribed from FCM topic=$topic")
        }
    }
}
