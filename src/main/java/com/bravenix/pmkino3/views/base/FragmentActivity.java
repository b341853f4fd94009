/*
 * Activity that shows one fragment of the class from fragmentClass, with the launch intent's
 * extras as its arguments, and a header button for going back.
 */
package com.bravenix.pmkino3.views.base;

import android.os.Bundle;
import android.view.KeyEvent;

import butterknife.OnClick;

import com.bravenix.PMBaseFragment;

import de.drivein.android.R;

public abstract class FragmentActivity<T extends BaseFragment> extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start. After recreation, the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            showFragment(fragmentClass())
                    .withArguments(getIntent().getExtras())
                    .execute();
        }
    }

    protected abstract Class<T> fragmentClass();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_back_base;
    }

    @OnClick(R.id.button_header_menu) void onBackClicked() {
        PMBaseFragment topFragment = getTopFragment();
        // With the default handleBackPress of false, the header button just finishes the activity.
        // When it returns true and a top fragment exists, that fragment gets a synthetic back
        // key-down.
        if (handleBackPress() && topFragment != null)
            topFragment.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        else
            finish();
    }

    protected boolean handleBackPress() { return false; }
}
