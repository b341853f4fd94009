/*
 * Shared base for fragments that adds argument injection, dependency injection and view binding
 * around the fragment lifecycle. onCreate injects arguments, then the Dagger component, then runs
 * the onCreateComponent hook. View binding lasts from onCreateView until onDestroyView.
 */
package com.bravenix.pmkino3.views.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.ButterKnife
import butterknife.Unbinder

import com.f2prateek.dart.Dart
import com.bravenix.PMBaseFragment
import com.bravenix.model.ScreenOrientation
import com.bravenix.pmkino3.App
import com.bravenix.pmkino3.AppComponent
import com.bravenix.pmkino3.controllers.cinema.CinemaInfoProvider
import com.bravenix.pmkino3.controllers.log.Logger

import java.util.Locale

import javax.inject.Inject

abstract class BaseFragment : PMBaseFragment() {

    /**
     * This is set only when the parent returned a view; otherwise it stays null and the unbind in
     * onDestroyView does nothing.
     */
    private var unbinder: Unbinder? = null

    @Inject
    internal lateinit var logger: Logger

    @Inject
    internal lateinit var cinemaInfoProvider: CinemaInfoProvider

    protected val isPortrait: Boolean
        get() = pmActivity.isPortrait

    protected val isLandscape: Boolean
        get() = pmActivity.isLandscape

    /**
     * Identity check that is true only when this exact instance is the activity's top overlay
     * fragment.
     */
    protected val isTopFragment: Boolean
        get() = pmActivity.topOverlayFragment === this

    /**
     * Runs after the base fields are injected, so subclasses can already use logger and
     * cinemaInfoProvider here.
     */
    protected open fun onCreateComponent(component: AppComponent) {}

    protected open fun onDestroyedView() {}

    //--- Lifecycle --------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Dart.inject(this, arguments)

        // activity!! throws if the fragment is not attached when onCreate runs.
        val appComponent = App.daggerComponent(activity!!)
        appComponent.inject(this)
        onCreateComponent(appComponent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onArgumentsUpdated(newArguments: Bundle?) {
        super.onArgumentsUpdated(newArguments)
        // Re-runs argument injection so fields backed by arguments reflect the new bundle.
        Dart.inject(this, newArguments)
    }

    override fun onStart() {
        super.onStart()
        logger.breadcrumb { "strt --> " + this@BaseFragment.javaClass.name }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val superView = super.onCreateView(inflater, container, savedInstanceState)
        if (superView != null) {
            unbinder = ButterKnife.bind(this, superView)
        }
        return superView
    }

    override fun onStop() {
        super.onStop()
        logger.breadcrumb { "stop --> " + this@BaseFragment.javaClass.name }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The hook runs before unbind, so subclasses can still reach bound views inside it.
        onDestroyedView()
        unbinder?.unbind()
    }

    override fun getRequestedOrientation(): ScreenOrientation
        = ScreenOrientation.UNSPECIFIED


    /**
     * Null when the provider holds no cinema.
     */
    open val locale: Locale?
        get() = if (cinemaInfoProvider.cinema.isPresent) cinemaInfoProvider.cinema.get().locale else null

}
