/*
 * Builds the settings screen from an XML preference resource stored in the app's own preferences
 * file, then adjusts it at runtime. The account category gets the user's name and a delete entry,
 * or is removed when no user is present. The crash-reporting toggle shows a notice when changed.
 * The about category gains entries for the intro, the info pages and store rating, and info pages
 * prefer a bundled HTML asset over the cinema's URL. Dependencies are injected at the start of
 * onCreatePreferences, which also creates the notification strategy that onResume and onPause
 * later drive.
 */
package com.bravenix.pmkino3.views.main.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.util.Pair
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.annimon.stream.Collectors
import com.annimon.stream.Optional
import com.annimon.stream.Stream
import com.bravenix.pmkino3.App
import com.bravenix.pmkino3.controllers.auth.AuthManager
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.feature.FeatureManager
import com.bravenix.pmkino3.controllers.network.api.ApiManager
import com.bravenix.pmkino3.controllers.storage.Storage
import com.bravenix.pmkino3.interfaces.notify.PushManager
import com.bravenix.pmkino3.models.Cinema
import com.bravenix.pmkino3.models.User
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.pmkino3.utils.KinoUtil
import com.bravenix.pmkino3.utils.Strings
import com.bravenix.pmkino3.views.onboarding.OnboardingActivity
import com.bravenix.pmkino3.views.web.WebContentActivity
import com.bravenix.util.PMUtil
import de.drivein.android.R
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import javax.inject.Inject
import timber.log.Timber

class SettingsFragment : PreferenceFragmentCompat() {

  @set:Inject
  lateinit var authManager: AuthManager
  @set:Inject
  lateinit var pushManager: PushManager
  @set:Inject
  lateinit var cinemaInfoProvider: CinemaInfoProvider
  @set:Inject
  lateinit var featureManager: FeatureManager
  @set:Inject
  lateinit var apiManager: ApiManager
  @set:Inject
  lateinit var storage: Storage
  private var notificationSettingStrategy: NotificationSettingStrategy? = null

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    // Injection has to come first because every lateinit dependency below is read in this method,
    // and reading one before injection throws.
    App.daggerComponent(requireContext()).inject(this)

    val prefMgr = preferenceManager
    // Setting the name before addPreferencesFromResource makes the inflated preferences read and
    // write the storage file instead of the default one.
    prefMgr.sharedPreferencesName = storage.name()

    val context = prefMgr.context
    // Calling get() on the Optional throws if no cinema is available, whereas localHtmlAsset
    // checks for that case first.
    val cinema: Cinema = cinemaInfoProvider.cinema.get()

    addPreferencesFromResource(R.xml.settings)

    // onResume and onPause dereference this with !!, so they rely on this line having run first.
    notificationSettingStrategy = NotificationSettingStrategy.create(pushManager, preferenceManager)

    val prefs = prefMgr.preferenceScreen
    // account related preferences
    val accountKey = resources.getString(R.string.pref_account___key)
    val accountPrefsGroup = prefs.findPreference<PreferenceCategory>(accountKey)
    // When a user is present, the category title shows the user name, or a guest label for guest
    // users. When no user is present, the whole account category is taken off the screen.
    authManager
        .currentUser()
        .ifPresentOrElse(
          { u: User ->
            val username =
                if (u.isGuest) getString(R.string.pref_account_delete___guest)
                else u.userName
            accountPrefsGroup!!.title =
                getString(R.string.pref_account___title, username)
            val deleteAccount =
                prefs.findPreference<Preference>(getString(R.string.pref_account_delete___key))
            if (deleteAccount != null) {
                deleteAccount.setTitle(R.string.pref_account_delete___title)
                deleteAccount
                    .setOnPreferenceClickListener {
                      Dialogs.deleteAccount(context) {
                              // Once the delete dialog invokes this lambda, the account category
                              // is removed so its entries are no longer shown.
                              prefs.removePreference(accountPrefsGroup)
                            }
                          .show()
                      // Returning true marks the click as handled.
                      true
                    }
            }
          },
          { prefs.removePreference(accountPrefsGroup) })

    val qsCrashenabledPref =
        prefs.findPreference<Preference>(
            getString(R.string.pref_qs_crashreporting___key)
        )!!
    qsCrashenabledPref.setOnPreferenceChangeListener { _, _ ->
          Dialogs.notice(
                  requireContext(),
                  R.string.pref_qs_crashreporting___dialog
              )
              .show()
          // Returning true lets the new value be saved; the notice does not block the change.
          true
        }

    // about preference category
    val aboutKey = resources.getString(R.string.pref_about___key)
    val aboutGroup = prefs.findPreference<PreferenceCategory>(aboutKey)!!
    aboutGroup.title = getString(R.string.pref_about___title, KinoUtil.getAppVersionFull())

    // show intro
    run {
      val showIntroPref = Preference(context, null)
      showIntroPref.setTitle(R.string.pref_about_showintro___title)
      val intent = Intent(context, OnboardingActivity::class.java)
      intent.action = getString(R.string.intent_action_show_intro)
      showIntroPref.intent = intent
      aboutGroup.addPreference(showIntroPref)
    }
    // info pages: title resource paired with a local asset or the cinema's url
    for (pair: Pair<Int, String?> in
        Arrays.asList(
            Pair.create(R.string.pref_about_imprint___title,
                        localHtmlAsset("imprint").orElse(
                            cinema.imprintUrl)),
            Pair.create(R.string.pref_about_contact___title,
                        localHtmlAsset("contact").orElse(null)),
            Pair.create(R.string.pref_about_toc___title,
                        localHtmlAsset("agb").orElse(
                            cinema.termsConditionsUrl)),
            Pair.create(R.string.pref_about_pricacy___title,
                        localHtmlAsset("privacy").orElse(
                            cinema.privacyUrl)))) {
      // Each pair holds a title resource and a URL, and a bundled asset wins over the cinema URL.
      // For example, if agb.html exists, its asset URI is used instead of termsConditionsUrl.
      // Contact has no remote fallback, so without contact.html its URL is null.
      val titleId = pair.first!!
      val url = pair.second
      // Entries with a null or empty URL get no preference at all.
      if (PMUtil.isNullOrEmpty(url)) {
        continue
      }
      val infoPage = Preference(context)
      infoPage.setTitle(titleId)
      val intent = Intent(context, WebContentActivity::class.java)
      intent.putExtra("web_url", url)
      infoPage.intent = intent
      aboutGroup.addPreference(infoPage)
    }
    // rate @ google play
    if (KinoUtil.isPlayStoreInstalled(requireContext())) {
      val pref = Preference(context)
      pref.setTitle(R.string.pref_about_rateapp___title)
      // The market URI is only offered when the Play Store check above passed.
      val uri = Uri.parse("market://details?id=" + context.packageName)
      pref.intent = Intent(Intent.ACTION_VIEW, uri)
      aboutGroup.addPreference(pref)
    }
  }

  override fun onResume() {
    super.onResume()
    notificationSettingStrategy!!.resume()
  }

  override fun onPause() {
    super.onPause()
    notificationSettingStrategy!!.pause()
  }

  private fun localHtmlAsset(name: String): Optional<String> {
    val cinemaOpt = cinemaInfoProvider.cinema
    if (!cinemaOpt.isPresent) {
      return Optional.empty()
    }

    val pathSegments: MutableList<String> = ArrayList(3)
    if (featureManager.isMultiCinemaApp) {
      pathSegments.add(cinemaOpt.get().id)
    }
    pathSegments.add("html")

    // Joins the segments with "/", giving "html" or "c1/html" in the example.
    val basePath: String = Stream.of(pathSegments).collect(Collectors.joining("/"))!!
    try {
      val list = resources.assets.list(basePath)
      val exactAssetName = Strings.format("{}.html", name)
      if (PMUtil.arrayContains(list, exactAssetName)) {
        val assetUri = Strings.format("file:///android_asset/{}/{}", basePath,
                              exactAssetName)
        return Optional.of(assetUri)
      }
    } catch (e: IOException) {
      Timber.e(e, "localHtmlAsset(): ")
    }

    return Optional.empty()
  }

  companion object {

    /**
     * Uses the plain constructor; dependencies are injected later in onCreatePreferences.
     */
    fun newInstance(): SettingsFragment {
      return SettingsFragment()
    }
  }
}
