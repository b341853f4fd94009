/*
 * Base for fragments that can host their own nested "overlay" fragment in a child container,
 * forming a chain below the activity's bottom fragment. Each one is a PMContext for
 * FragmentTransactionBuilder using its child fragment manager, and onViewCreated reads the
 * "reqCode", "inAnim" and "outAnim" arguments the builder adds. finish() delivers any result to
 * the parent fragment or activity, pops the holding manager and restores the parent's orientation.
 * Key events and back navigation recurse down the overlay chain, and onCreateAnimation picks
 * custom or fade animations and reports the end of entering.
 */
package com.bravenix;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravenix.model.ScreenOrientation;
import com.bravenix.util.PMUtil;

import java.util.List;

public abstract class PMBaseFragment extends Fragment implements PMContext {

	/**
	 * Has no members; it serves only as the return type of getTransitionsConfig.
	 */
	public static final class FragmentTransitions {
		
	}
	
	/**
	 * Holds the code and data from setResult until finish delivers them.
	 */
	private static class FragmentResult {

		private final int resultCode;
		private final Bundle data;

		private FragmentResult(final int resultCode, final Bundle data) {
			this.resultCode = resultCode;
			this.data = data;
		}

		@Override
		public String toString() {
			return "FragmentResult resultCode=" + resultCode + ", data=" + data;
		}
	}

	private boolean supportsFragmentTransactions = false;
	/**
	 * -1 means the fragment was not opened for a result; the builder sets it through the "reqCode"
	 * argument or directly on a restored instance.
	 */
	protected int requestCode = -1;
	/**
	 * Id of the last committed transaction of the child manager that was added to the back stack,
	 * starting at 0; onPreFragmentTransaction pops back to it.
	 */
	private int backStackId = 0;
	/**
	 * 0 means no custom animation, so the transaction's animation or a fade is used instead.
	 */
	private int inAnim = 0, outAnim = 0;

	public PMBaseFragment() {
			// Runs during construction, before the fragment is attached, so overrides cannot rely
			// on the activity or the arguments.
			getTransitionsConfig();
			PMUtil.support21setupFragment(this, null);
	}
	
	@SuppressWarnings("static-method")
	@TargetApi(21)
	protected FragmentTransitions getTransitionsConfig() {
		return null;
	}

	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// With a null root the inflated view comes back unattached, and the fragment manager adds
		// it to the container.
		return inflater.inflate(getFragmentLayoutId(), null);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Missing keys leave -1 for the request code and keep the current animation ids.
		final Bundle arguments = super.getArguments();
		if (arguments != null) {
			requestCode = arguments.getInt("reqCode", -1);
			inAnim = arguments.getInt("inAnim", inAnim);
			outAnim = arguments.getInt("outAnim", outAnim);
		}

		try {
			// The default container id is 0, so only subclasses overriding it with an id present
			// in their layout support nested transactions.
			final View container = view.findViewById(getFragmentContainerResourceId());
			supportsFragmentTransactions = container != null;
		} catch (final Throwable t) {
			supportsFragmentTransactions = false;
		}
	}
	
	protected abstract int getFragmentLayoutId();

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}
	}
	
	@SuppressWarnings("UnusedParameters")
	protected void onRestoreInstanceState(final Bundle savedInstanceState) { }
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed to the overlay child as well, so they reach the whole nested chain.
		final PMBaseFragment overlayFragment = getOverlayFragment();
		if (overlayFragment != null) {
			overlayFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final PMBaseActivity getPMActivity() {
		return (PMBaseActivity) getActivity();
	}

	@Override
	public boolean supportsFragmentTransactions() {
		return supportsFragmentTransactions;
	}

	@Override
	public final void onPostFragmentTransaction(int transactionId) {
		// commit returns a negative value when the transaction was not added to the back stack,
		// and the previous id is kept then.
		if (transactionId >= 0) {
			backStackId = transactionId;
		}
	}
	
	protected int getFragmentContainerResourceId() {
		return 0;
	}

	// ////
	// Fragment stuff

	private FragmentResult result;

	public final void setResult(final int callerResultCode, final Bundle data) {
		// Replaces any earlier result; only finish delivers and clears it.
		result = new FragmentResult(callerResultCode, data);
	}

	protected void onFragmentResult(final Class<? extends PMBaseFragment> cl, final int requestCode, final int resultCode, final Bundle data) {}

	public final void finish() {
		final PMBaseFragment parent = (PMBaseFragment) getParentFragment();
		if (parent != null) {
			// A nested fragment reports only when opened with a request code, while the activity
			// is always notified, even with -1. Without setResult, result code 100 and null data
			// are sent.
			if (requestCode != -1) {
				if (result != null) {
					parent.onFragmentResult(getClass(), requestCode, result.resultCode, result.data);
				} else {
					parent.onFragmentResult(getClass(), requestCode, 100, null);
				}
				// Cleared after delivery so a later finish reports the default 100 instead of a
				// stale result.
				result = null;
			}
		} else {
			if (result != null) {
				getPMActivity().onFragmentResult(getClass(), requestCode, result.resultCode, result.data);
			} else {
				getPMActivity().onFragmentResult(getClass(), requestCode, 100, null);
			}
		}

		
		if (getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}
		
		if (parent != null) {
			// Only nested fragments restore their parent's orientation; top-level ones leave it as
			// it is.
			getPMActivity().setOrientation(parent.getRequestedOrientation());
		}

		onFinish();
	}

	private Animation.AnimationListener enterAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(final Animation animation) {}
		
		@Override
		public void onAnimationRepeat(final Animation animation) {}
		
		@Override
		public void onAnimationEnd(final Animation animation) {
			// Runs when the enter animation ends, telling the activity first and then the
			// subclass.
			getPMActivity().onFragmentChange();
			onEnterAnimationFinish();
		}
	};
	
	protected void onFinish() {
	}

	/*
	 * Fragment interaction
	 */

	public FragmentTransactionBuilder showFragment(final Class<? extends PMBaseFragment> cl) {
		return new FragmentTransactionBuilder(this, getFragmentContainerResourceId(), cl);
	}

	public void onArgumentsUpdated(Bundle arguments) {}
	
	
	@Override
	public final PMBaseFragment getTopOverlayFragment() {
		return getOverlayFragment();
	}

	@Override
	public final FragmentManager getOverlayFragmentManager() {
		return getChildFragmentManager();
	}

	@Override
	public final boolean onPreFragmentTransaction(final FragmentManager manager, final String name) {
		// Pops the child stack back to the last recorded entry, then queues pops for all remaining
		// entries. Returning true means the builder always adds or replaces the target itself.
		manager.popBackStack(backStackId, 0);
		clearOverlayFragmentBackStack();
		return true;
	}
	
	protected void onEnterAnimationFinish() {
		
	}

	@Override
	public final Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);

		// The default super implementation returns null, so arguments win over the transaction's
		// nextAnim, and with neither a 200 ms fade is used. For entering with inAnim 0 and
		// nextAnim X, X is loaded.
		if (anim == null) {
			int id = nextAnim;
			if (enter) {
				if (inAnim != 0) {
					id = inAnim;
				}
			} else if (outAnim != 0) {
				id = outAnim;
			}
			
			if (id != 0) {
				anim = AnimationUtils.loadAnimation(getActivity(), id);
			} else {
				// replace with standard animation
				anim = AnimationUtils.loadAnimation(getActivity(), enter ? android.R.anim.fade_in : android.R.anim.fade_out);
				anim.setDuration(200);
			}
		}

		if (enter) {
			// The listener sits on the inner animation and the set copies its duration, so
			// onEnterAnimationFinish fires when entering ends.
			final AnimationSet set = new AnimationSet(getActivity(), null);
			set.setDuration(anim.getDuration());
			anim.setAnimationListener(enterAnimationListener);
			set.addAnimation(anim);
			return set;
		}
		return anim;
	}


	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The deepest overlay alone decides how the key is handled.
		if (getOverlayFragmentCount() > 0) {
			final PMBaseFragment tab = getOverlayFragment();
			if (tab != null) {
				return tab.onKeyDown(keyCode, event);
			}
		}
		boolean result = false;

		// catch pressed back button and ensure the bottom fragment is not finished
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final PMBaseActivity act = getPMActivity();
			// The bottom fragment never finishes on back and returns false so the activity handles
			// it; any other fragment finishes and consumes the press.
			if (equals(act.getBottomFragment())) {
				result = false;
			} else {
				finish();
				result = true;
			}
		}
		return result;
	}

	public final PMBaseFragment getOverlayFragment() {
		return (PMBaseFragment) getOverlayFragmentManager().findFragmentByTag("overlay-fragment-tag");
	}
	
	public void clearOverlayFragmentBackStack() {
		final FragmentManager fm = getOverlayFragmentManager();
		if (fm == null) {
			return;
		}
		// The count is read once, and each popBackStack call queues one pop; once state is saved
		// the exception stops the remaining pops.
		final int entryCount = fm.getBackStackEntryCount();
		try {
			for (int i = 0; i < entryCount; ++i) {
				fm.popBackStack();
			}
		} catch (final IllegalStateException e) { } // popping fails once the state has been saved
	}

	/**
	 * Recurses to the deepest fragment with overlay entries, looking only at the first
	 * PMBaseFragment child in the list. A child opened with a request code finishes so its result
	 * is delivered, otherwise one entry is popped. Returns false when there are no overlays or the
	 * state is already saved.
	 */
	public boolean popOverlayFragmentBackStack() {
		try {
			if (getOverlayFragmentCount() > 0) {
				final FragmentManager hierarchyManager = getOverlayFragmentManager();
				final List<Fragment> fragments = hierarchyManager.getFragments();
				for (final Fragment frag : fragments) {
					if (frag instanceof PMBaseFragment == false) {
						continue;
					}
					final PMBaseFragment tab = (PMBaseFragment) frag;
					
					if (tab.getOverlayFragmentCount() > 0) {
						return tab.popOverlayFragmentBackStack();
					}
					if (tab.requestCode != -1) {
						tab.finish();
					} else {
						hierarchyManager.popBackStack();
					}
					return true;
				}
			}
		} catch (IllegalStateException e) {
			return false; // fragment manager state already saved
		}
		return false;
	}
	
	protected ScreenOrientation getRequestedOrientation() {
		// The builder applies the target's value when showing it, and finish restores the parent's
		// value.
		return ScreenOrientation.PORTRAIT;
	}
	
	/**
	 * Returns the overlay fragment count from the sub-tree below this fragment.
	 */
	public final int getOverlayFragmentCount() {
		return getOverlayFragmentManager() != null ? getOverlayFragmentManager().getBackStackEntryCount() : 0;
	}

	public boolean isTablet() {
		return getPMActivity().isTablet();
	}

}
