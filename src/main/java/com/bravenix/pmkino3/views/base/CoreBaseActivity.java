package com.bravenix.pmkino3.views.base;

import com.bravenix.PMBaseActivity;

/**
 * The app's activities on top of the fragment-transaction support of PMBaseActivity.
 */
public abstract class CoreBaseActivity extends PMBaseActivity {
}
