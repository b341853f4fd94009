package com.bravenix;

import androidx.fragment.app.FragmentManager;

/**
 * A host of overlay fragments, an activity or a fragment, that FragmentTransactionBuilder runs
 * its transactions against.
 */
public interface PMContext {

	boolean supportsFragmentTransactions();

	PMBaseFragment getTopOverlayFragment();

	FragmentManager getOverlayFragmentManager();

	/**
	 * Returning false skips adding the target fragment to the transaction.
	 */
	boolean onPreFragmentTransaction(FragmentManager manager, String name);

	void onPostFragmentTransaction(int transactionId);

	PMBaseActivity getPMActivity();
}
