package com.bravenix.pmkino3.views.stats.extensive

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import butterknife.OnClick
import com.bravenix.pmkino3.App
import com.bravenix.pmkino3.utils.Time
import com.bravenix.pmkino3.views.stats.StatisticsFragment
import com.bravenix.pmkino3.views.web.WebContentFragment
import de.drivein.android.R
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

/**
 * This fragment handles statistics with parameters.
 *
 * The extensive statistics is provided by the hosting server, the app loads a nested webview
 * which fetches the content from the server site.
 */
class ExtensiveStatsFragment : StatisticsFragment<ExtensiveStatsMvp.View, ExtensiveStatsMvp.Presenter>(), ExtensiveStatsMvp.View {

    /**
     * The Button is found in the current view on each access, so it must be read while the view
     * exists; a recreated view gives its own Button.
     */
    private val button_stats_from: Button get() = view?.findViewById<Button>(R.id.button_stats_from)!!
    private val button_stats_to: Button get() = view?.findViewById<Button>(R.id.button_stats_to)!!

    private val dateFormatter: DateTimeFormatter by lazy {
        DateTimeFormatter.ofPattern(getString(R.string.global_format_date_named_month))
    }
    private var webViewFragment: Fragment? = null

    /**
     * The date range, lowest date.
     */
    lateinit var dateFrom: LocalDate
    /**
     * The date range, highest date.
     */
    lateinit var dateTo: LocalDate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both ends start at today, so the first request covers one day.
        dateFrom = Time.localDateNow()
        dateTo = Time.localDateNow()
    }

    override fun getFragmentLayoutId(): Int = R.layout.fragment_stats_extensive

    override fun onResume() {
        super.onResume()
        // Every resume requests the current range again, which ends in onRangeUpdated and a fresh
        // web fragment.
        presenter.getStatisticsInRange(dateFrom, dateTo)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Allowing state loss lets the removal run even after the instance state has been saved.
        this.webViewFragment?.let { childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
    }

    override fun createPresenter(): ExtensiveStatsMvp.Presenter =  ExtensiveStatsPresenter()

    override fun hideLoading() { }
    override fun showLoading() { }

    override fun onRangeUpdated(fromDate: LocalDate, toDate: LocalDate, url: String) {
        this.dateFrom = fromDate
        this.dateTo = toDate

        button_stats_from.text = dateFormatter.format(fromDate)
        button_stats_to.text = dateFormatter.format(toDate)

        if(this.webViewFragment == null)
            // The first web fragment is committed 10 ms later through the main looper. Until that
            // runs webViewFragment stays null, so a second update within that window also posts a
            // delayed commit.
            Handler().postDelayed({ this.webViewFragment = createWebFragment(url)}, 10)
        else
            this.webViewFragment = createWebFragment(url)
    }

    private fun createWebFragment(url: String): Fragment {
        val bundle = Bundle()
        bundle.putString("web_url", url)
        val fragment = WebViewFragment()
        fragment.arguments = bundle
        childFragmentManager.beginTransaction()
            .replace(R.id.f_wv, fragment)
            .commitAllowingStateLoss()
        return fragment
    }

    @OnClick(R.id.button_stats_from)
    internal fun onFromDateClicked() = showDateDialog(dateFrom) { presenter.updateFromDateInRange(it) }

    @OnClick(R.id.button_stats_to)
    internal fun onToDateClicked() = showDateDialog(dateTo) { presenter.updateToDateInRange(it) }

    override fun moduleNotActivated() { }

    /**
     * This fragment is a nested web view fragment which is marked in the layout file with id f_wv.
     */
    class WebViewFragment : WebContentFragment() {

        override fun getBackgroundColorRes(): Int = R.color.bg_stats_extensive
        override fun getFragmentLayoutId(): Int = R.layout.fragment_web_nested

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The page loads only on first creation. The API key header is sent empty when no key
            // is present.
            if(savedInstanceState == null) {
                loadUrl(url, mapOf(
                    "Pmkino-Api-Key" to App.daggerComponent(context!!).authManager().currentApiKey().orElse(""))
                )
            }
        }
    }
}
