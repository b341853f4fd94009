/*
 * Hosts one chain of nested fragments in a container view, each level kept under the tag
 * "overlay-fragment-tag", and serves as the root PMContext for FragmentTransactionBuilder. Each
 * setContentView overload checks whether the container exists, and transactions are refused when
 * it does not. Key presses go first to the bottom fragment, which forwards them down its overlay
 * chain. An unhandled back press pops the first fragment that has overlay entries, else the
 * activity back stack, and finishes the activity once that stack is empty.
 */
package com.bravenix;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravenix.model.ScreenOrientation;
import com.bravenix.util.PMUtil;

import java.util.List;

public abstract class PMBaseActivity extends AppCompatActivity implements PMContext {

	/**
	 * Stays false until a setContentView overload finds the container, and is rechecked after
	 * every such call.
	 */
	private boolean supportsFragmentTransactions = false;
	private boolean isTablet;

	private ScreenOrientation orientation;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		PMUtil.support21setupActivity(this);

		isTablet = getResources().getBoolean(R.bool.is_tablet);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(final int layoutResID) {
		super.setContentView(layoutResID);
		checkSupportsFragmentTransactions();
	}

	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
		checkSupportsFragmentTransactions();
	}

	@Override
	public void setContentView(final View view, final ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		checkSupportsFragmentTransactions();
	}

	private void checkSupportsFragmentTransactions() {
		try {
			// A null lookup or any exception, for example from a subclass override of the id,
			// marks the activity as unsupported.
			final View container = findViewById(getFragmentContainerResourceId());
			supportsFragmentTransactions = container != null;
		} catch (final Throwable t) {
			supportsFragmentTransactions = false;
		}
	}

	/**
	 * Both showFragment and the support check use this id, so an override changes both together.
	 */
	protected int getFragmentContainerResourceId() {
		return R.id.include_fragment_container;
	}

	/**
	 * create a fragment transaction to show the fragment of the given class
	 */
	public FragmentTransactionBuilder showFragment(final Class<? extends PMBaseFragment> cl) {
		return new FragmentTransactionBuilder(this, getFragmentContainerResourceId(), cl);
	}

	/*
	 * PMContext
	 */

	@Override
	public final PMBaseFragment getTopOverlayFragment() {
		return getTopFragment();
	}

	@Override
	public final FragmentManager getOverlayFragmentManager() {
		return getSupportFragmentManager();
	}

	@Override
	public final boolean onPreFragmentTransaction(final FragmentManager manager,final String name) {
		// With flags 0 this pops back to the newest entry named after the target class and keeps
		// that entry. For a stack A,B,C and target B, C is popped and the call returns true, so
		// the builder reuses B instead of adding another instance.
		return !manager.popBackStackImmediate(name, 0);
	}

	@Override
	public final void onPostFragmentTransaction(final int transactionId) { }

	@Override
	public boolean supportsFragmentTransactions() {
		return supportsFragmentTransactions;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final PMBaseFragment bottomFragment = getBottomFragment();
		if (bottomFragment == null) {
			return super.onKeyDown(keyCode, event);
		}

		// The bottom fragment forwards to its deepest overlay before deciding.
		final boolean result = bottomFragment.onKeyDown(keyCode, event);
		if (result == false) {
			final FragmentManager manager = getSupportFragmentManager();
			// Only the back key gets a fallback; other unhandled keys return false.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				final List<Fragment> fragments = manager.getFragments();
				PMBaseFragment destFragment = null;
				if (fragments != null) {
					for (final Fragment frag : fragments) {
						if (frag instanceof PMBaseFragment == false) {
							continue;
						}
						final PMBaseFragment tab = (PMBaseFragment) frag;
						if (tab.getOverlayFragmentCount() > 0) {
							destFragment = tab;
							break;
						}
					}
				}
				if (destFragment == null) {
					// An empty activity back stack closes the activity, otherwise one entry is
					// popped; the press counts as handled either way.
					if (manager.getBackStackEntryCount() < 1) {
						finish();
					} else {
						manager.popBackStack();
					}
					return true;
				}
				// Otherwise back pops that fragment's overlay back stack.
				return destFragment.popOverlayFragmentBackStack();
			}
		}
		return result;
	}

	@Override
	public final void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final ScreenOrientation ori = ScreenOrientation.fromConfiguration(newConfig.orientation);
		// The field is also set by setOrientation, so a rotation the app requested itself does not
		// call onOrientationChange again.
		if (ori != this.orientation) {
			this.orientation = ori;
			onOrientationChange(ori);
		}
	}
	
	protected void onOrientationChange(final ScreenOrientation orientation) {
		
	}
	
	protected void onFragmentResult(final Class<? extends PMBaseFragment> cl, final int requestCode, final int resultCode, final Bundle data) {
		// Results go to the deepest overlay fragment, not the bottom one.
		final PMBaseFragment topFragment = getTopOverlayFragment();
		if (topFragment != null) {
			topFragment.onFragmentResult(cl, requestCode, resultCode, data);
		}
	}
	
	public void onFragmentChange() {

	}

	/*
	 * Util
	 */

	/**
	 * Returns the first {@link PMBaseFragment} in the container.
	 * 
	 * @return PMBaseFragment
	 */
	public PMBaseFragment getBottomFragment() {
		final FragmentManager fm = getSupportFragmentManager();
		return (PMBaseFragment) fm.findFragmentByTag("overlay-fragment-tag");
	}

	/**
	 * Returns the fragment at the top of the hierarchy tree.
	 */
	protected PMBaseFragment getTopFragment() {
		PMBaseFragment baseFragment = getBottomFragment();
		if (baseFragment == null) {
			return null;
		}

		PMBaseFragment topFragment = baseFragment;
		// Each step asks the current fragment's child manager for its tagged child, ending at the
		// first fragment without one. For bottom A holding B holding C, the result is C.
		while (null != (topFragment = topFragment.getOverlayFragment())) {
			baseFragment = topFragment;
		}
		return baseFragment;
	}

	ScreenOrientation getOrientation() {
		return ScreenOrientation.fromConfiguration(getResources().getConfiguration().orientation);
	}

	void setOrientation(final ScreenOrientation requestedOrientation) {
		// Stored before the request so the configuration change it causes matches the field and
		// raises no callback.
		orientation = requestedOrientation;
		setRequestedOrientation(requestedOrientation.activityInfoVal);
	}

	public boolean isLandscape() {
		return getOrientation() == ScreenOrientation.LANDSCAPE;
	}

	public boolean isPortrait() {
		return getOrientation() == ScreenOrientation.PORTRAIT;
	}

	public boolean isTablet() {
		return isTablet;
	}
	
	public int getScreenWidth() {
		return PMUtil.getScreenWidth(this);
	}
	
	public int getScreenHeight() {
		return PMUtil.getScreenHeight(this);
	}

	@Override
	public final PMBaseActivity getPMActivity() {
		return this;
	}

}
