/*
 * Shows three statistics pages (sales, tickets, extensive) in a ViewPager that is kept in step
 * with a BottomNavigationView and a header title. A tab tap moves the pager to the index of that
 * menu id. A page change updates the title, highlights the matching tab and asks the presenter
 * whether that page's module is enabled. If it is not, moduleNotActivated sends the pager back to
 * the first page. Login-required events show a login dialog whose callback makes the adapter
 * reload its pages.
 */
package com.bravenix.pmkino3.views.stats

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.OnClick
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bravenix.pmkino3.models.event.LoginRequired
import com.bravenix.pmkino3.ui.dialog.Dialogs
import com.bravenix.pmkino3.views.base.MvpActivity
import com.bravenix.pmkino3.views.stats.extensive.ExtensiveStatsFragment
import com.bravenix.pmkino3.views.stats.sales.SalesStatsFragment
import com.bravenix.pmkino3.views.stats.tickets.TicketStatsFragment
import de.drivein.android.R
import io.reactivex.disposables.CompositeDisposable

class StatisticsActivity : MvpActivity<StatisticsMvp.View, StatisticsMvp.Presenter>(), StatisticsMvp.View {
    public override fun createPresenter(): StatisticsMvp.Presenter = StatisticsPresenter()

    @BindView(R.id.bnav_statistics) lateinit var navigationView: BottomNavigationView
    @BindView(R.id.tv_wheel) lateinit var tvWheel: TextView
    @BindView(R.id.view_pager) lateinit var viewPager: ViewPager
    /**
     * The adapter is built on first access in onCreate. The order of pages sets their positions
     * (sales 0, tickets 1, extensive 2), which indexOf and idAtPosition translate to and from menu
     * ids.
     */
    private val viewPagerAdapter  by lazy {
        StatisticsPagerAdapter(supportFragmentManager,
                               StatisticsPage.Builder(this)
                                             .id(R.id.action_stats_sales)
                                             .title(R.string.tv_statistics_header_sales)
                                             .fragmentCreator { SalesStatsFragment.newInstance() }
                                             .build(),
                               StatisticsPage.Builder(this)
                                             .id(R.id.action_stats_tickets)
                                             .title(R.string.tv_statistics_header_tickets)
                                             .fragmentCreator { TicketStatsFragment() }
                                             .build(),
                               StatisticsPage.Builder(this)
                                             .id(R.id.action_stats_extensive)
                                             .title(R.string.tv_statistics_header_extensive)
                                             .fragmentCreator { ExtensiveStatsFragment() }
                                             .build())
    }

    /**
     * Holds the menu id of the tab that is clicked at startup, which is sales by default.
     */
    @IdRes var selectedTabId: Int = R.id.action_stats_sales

    private var subscriptions = CompositeDisposable()

    override fun getLayoutResId(): Int {
        return R.layout.activity_statistics
    }

    override fun getFragmentContainerResourceId(): Int {
        return R.id.include_activity_fragment_container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A limit of 5 is more than the three pages, so every fragment stays alive once it has
        // been created.
        viewPager.offscreenPageLimit = 5
        viewPager.adapter = viewPagerAdapter
        viewPager.addOnPageChangeListener(viewPagerListener)
        // The listener is set before the click below so that the first click reaches
        // onNavigationItemClicked and sets both the pager and the title.
        navigationView.setOnNavigationItemSelectedListener { this.onNavigationItemClicked(it) }
        // show the initially selected tab
        navigationView.findViewById<View>(selectedTabId).performClick()
    }

    override fun onDestroyed() {
        super.onDestroyed()
        // The listener is removed here because it was added in onCreate.
        viewPager.removeOnPageChangeListener(viewPagerListener)
    }

    /**
     * The property initializer runs when the activity is constructed, so the listener exists
     * before onCreate registers it even though it is declared later.
     */
    private val viewPagerListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            tvWheel.text = viewPagerAdapter.getPageTitle(position)
            navigationView.selectedItemId = viewPagerAdapter.idAtPosition(position)
            // The page's menu id is passed on; the presenter only acts on the extensive page.
            presenter.requestCheckModuleEnabled(viewPagerAdapter.idAtPosition(position))
        }
    }

    override fun onLoginRequiredEvent(event: LoginRequired) {
        // The dialog callback calls notifyDataSetChanged so the pages can reload after login.
        Dialogs.login(this) { viewPager.adapter?.notifyDataSetChanged() }.show()
    }

    override fun moduleNotActivated() {
        // Position 0 is the sales page.
        Dialogs.moduleNotActivated(this) { viewPager.currentItem = 0 }.show()
    }

    /**
     * Maps the menu id to a pager position and keeps the title in step; returning true lets the
     * tab show as selected.
     */
    private fun onNavigationItemClicked(item: MenuItem): Boolean {
        val index = viewPagerAdapter.indexOf(item.itemId)

        viewPager.currentItem = index
        tvWheel.text = viewPagerAdapter.getPageTitle(index)
        return true
    }

    @OnClick(R.id.button_header_menu) internal fun onBackClicked() = finish()

    companion object
}
