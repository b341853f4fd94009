package com.bravenix;

import android.os.Bundle;
import android.transition.Transition;
import android.util.Log;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravenix.util.PMUtil;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Single-use builder: execute() nulls sourceContext on every path, so a second execute() call
 * throws.
 */
public final class FragmentTransactionBuilder {

	/**
	 * Stays null when the "mIndex" lookup fails; setFragmentArguments then throws on it and falls
	 * back to onArgumentsUpdated.
	 */
	private static final Field FRAGMENT_INDEX_FIELD;
	
	static {
		Field field = null;
		try {
			field = Fragment.class.getDeclaredField("mIndex");
			field.setAccessible(true);
		} catch (final Throwable e) { }
		FRAGMENT_INDEX_FIELD = field;
	}
	
	private Class<? extends PMBaseFragment> targetFragmentClass = null;
	private Transition sharedEnterTransition;
	private Transition sharedReturnTransition;
	private Transition enterTransition;
	private boolean addToBackStack = false;
	private PMContext sourceContext;
	private Bundle args;
	private Set<Pair> sharedElements = new HashSet<>(5);
	private int transition = -1;
	private int requestCode = -1;
	private int resourceId;
	private int inAnim, outAnim;

	FragmentTransactionBuilder(final PMContext sourceContext, int resourceId, final Class<? extends PMBaseFragment> targetFragmentClass) {
		this.targetFragmentClass = targetFragmentClass;
		this.resourceId = resourceId;
		this.sourceContext = sourceContext;
	}

	public FragmentTransactionBuilder withAddToBackStack(boolean addToBackStack) {
		this.addToBackStack = addToBackStack;
		// A request code forces the back stack, so turning it off after withRequestCode throws.
		if (requestCode != -1 && addToBackStack == false) {
			throw new RuntimeException("requestcode transactions have to be added to the back stack");
		}
		return this;
	}

	public FragmentTransactionBuilder withArguments(final Bundle bundle) {
		// Calls accumulate into one Bundle. Even a null bundle creates an empty one, which makes
		// execute() call onArgumentsUpdated on a same-class top fragment.
		if (this.args == null) {
			this.args = new Bundle();
		}
		if (bundle != null) {
			this.args.putAll(bundle);
		}
		return this;
	}

	/**
	 * the given animations will be used for the transaction.
	 * also the animationids will be included in the fragments arguments
	 */
	public FragmentTransactionBuilder withAnimations(final int inAnimation, final int outAnimation) {
		inAnim = inAnimation;
		outAnim = outAnimation;
		final Bundle animBundle = new Bundle(2);
		// The fragment reads these keys back in onViewCreated and prefers them in
		// onCreateAnimation.
		animBundle.putInt("inAnim", inAnim);
		animBundle.putInt("outAnim", outAnim);
		return withArguments(animBundle);
	}

	public FragmentTransactionBuilder withRequestCode(final int requestCode) {
		this.requestCode = requestCode;
		// Back-stack entries are needed so the target can be popped again when it finishes with a
		// result.
		this.addToBackStack = true;
		return this;
	}

	@SuppressWarnings("PointlessBooleanExpression")
	public boolean execute() {
		if (sourceContext == null) {
			throw new RuntimeException("only call once");
		}

		if (!sourceContext.supportsFragmentTransactions()) {
			Log.e("trbuilder", "context doesn't support fragment transactions");
			cleanUp();
			return false;
		}

		boolean result;

		final PMBaseFragment topFragment = sourceContext.getTopOverlayFragment();
		final FragmentManager manager = sourceContext.getOverlayFragmentManager();
		final List<Fragment> addedFragments = manager.getFragments();

		// check what we have to do with the currently displayed fragment
		final boolean topFragmentAdded =  (topFragment != null && topFragment.getClass().equals(targetFragmentClass) && !topFragment.isAdded());
		// the topFragmentClass is not equal to the one we are supposed to add
		final boolean differentTopLevelFragment = (topFragment != null && !topFragment.getClass().equals(targetFragmentClass));
		// if the current top fragment is the target  
		if (topFragment != null && !topFragmentAdded && !differentTopLevelFragment) {
			// if we have arguments -> inform the top level fragment about them
			if (args != null) {
				topFragment.onArgumentsUpdated(args);
			}
			// The top fragment is already the attached target, so no transaction runs and only the
			// arguments are passed on.
			result = true;
		} else {
			try {
				// if the current top fragment is not the target fragment -> search for the target to avoid having two instances
				PMBaseFragment targetFragment = topFragmentAdded ? topFragment : null;
				// Reuses an existing instance of the target class instead of adding a second one.
				if (topFragment != null) {
					for (final Fragment pane : addedFragments) {
						if (pane != null && pane.getClass().equals(targetFragmentClass)) {
							targetFragment = (PMBaseFragment)pane;
							break;
						}
					}
				}

				// if there was no fragment found, create a new one
				if (targetFragment == null) {
					// Needs a public no-arg constructor. A failure here is caught below and makes
					// execute() return false.
					targetFragment = targetFragmentClass.newInstance();
					if (args != null) {
						targetFragment.setArguments(args);
					}
				} else {
					if (args != null) {
						// An attached fragment may reject setArguments, so this goes through the
						// reflective workaround.
						setFragmentArguments(targetFragment, args);
					}
					targetFragment.clearOverlayFragmentBackStack();
				}

				// clear old backstack
				if (topFragment != null) {
					topFragment.clearOverlayFragmentBackStack();
				}
				
				// update the orientation according to the target fragment
				sourceContext.getPMActivity().setOrientation(targetFragment.getRequestedOrientation());

				// add the new fragment to the stack
				final FragmentTransaction transaction = manager.beginTransaction();
				final String tag = targetFragmentClass.getName();
				final Bundle targetArgs = targetFragment.getArguments();
				// Writes "reqCode" into the fragment's existing arguments, or a new Bundle if it
				// has none. onViewCreated reads it back.
				if (requestCode != -1) {
					Bundle res;
					if (targetArgs == null) {
						res = new Bundle();
					} else {
						res = targetArgs;
					}
					res.putInt("reqCode", requestCode);
					targetFragment.setArguments(res);
				}
				final boolean useSharedTransitions = PMUtil.isAPILevelAbove(android.os.Build.VERSION_CODES.LOLLIPOP) && !sharedElements.isEmpty();

				if (!useSharedTransitions) {
					if (this.transition != -1) {
						transaction.setTransition(this.transition);
					} else {
						// Zero ids mean no custom animation, and PMBaseFragment.onCreateAnimation
						// then falls back to a 200 ms fade.
						transaction.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
					}
				}

				// False means the context popped back to an existing entry with this tag, so
				// nothing is added and an empty transaction is committed.
				if (sourceContext.onPreFragmentTransaction(manager, tag)) {

					// re-add the top fragment in case it is the target but not added
					if (topFragmentAdded) {
						// Every overlay uses this tag, since getBottomFragment and
						// getOverlayFragment look fragments up by it.
						transaction.add(resourceId, topFragment, "overlay-fragment-tag");
					} else { // else replace the topFragment with the new target
						transaction.replace(resourceId, targetFragment, "overlay-fragment-tag");
					}
					
					if (useSharedTransitions) {
						if (sharedEnterTransition != null) {
							targetFragment.setSharedElementEnterTransition(sharedEnterTransition);
						}
						if (sharedReturnTransition != null) {
							targetFragment.setSharedElementReturnTransition(sharedReturnTransition);
						}
						
						if (enterTransition != null){
							targetFragment.setEnterTransition(enterTransition);
						}

						for (final Pair pair : sharedElements) {
							try {
								PMUtil.support21addSharedElement(transaction, pair);
							} catch (ClassCastException e) { }
						}
					}

					if (addToBackStack) {
						// The entry is named by class name, which
						// PMBaseActivity.onPreFragmentTransaction pops back to.
						transaction.addToBackStack(tag);
					}
				} else {
					// The restored instance of the target takes the arguments and the request code.
					final PMBaseFragment restored = (PMBaseFragment) manager.findFragmentByTag("overlay-fragment-tag");
					if (args != null) {
						setFragmentArguments(restored, args);
					}
					if (requestCode != -1) {
						restored.requestCode = requestCode;
					}
				}

				// commit() returns the back-stack id, or a negative value when nothing was added
				// to the back stack.
				sourceContext.onPostFragmentTransaction(transaction.commit());
				result = true;
			} catch (final Exception e) {
				result = false;
				Log.e("trbuilder", "", e);
			}
		}

		// Runs on every path, including the early return, so the builder cannot be reused.
		cleanUp();
		return result;
	}

	private void cleanUp() {
		sourceContext = null;
		sharedElements.clear();
	}

	private void setFragmentArguments(final PMBaseFragment currentFragment, final Bundle args) {
		try {
			final int savedIndex = (Integer) FRAGMENT_INDEX_FIELD.get(currentFragment);
			// Hides the index around setArguments and restores it afterwards. Any failure hands
			// the arguments to onArgumentsUpdated instead.
			FRAGMENT_INDEX_FIELD.set(currentFragment, -1);
			currentFragment.setArguments(args);
			FRAGMENT_INDEX_FIELD.set(currentFragment, savedIndex);
		} catch (final Throwable t) {
			currentFragment.onArgumentsUpdated(args);
		}
	}

}
