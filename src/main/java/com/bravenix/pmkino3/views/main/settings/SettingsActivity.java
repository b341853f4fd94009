/*
 * Hosts the settings fragment in the layout's fragment container and closes when the header menu
 * button is tapped.
 */
package com.bravenix.pmkino3.views.main.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.OnClick;

import com.bravenix.pmkino3.views.base.BaseActivity;

import de.drivein.android.R;

public class SettingsActivity extends BaseActivity
{
    /**
     * The tag is SettingsFragment's class name. It is used to find an existing instance before a
     * new one is created.
     */
    private static final String TAG = SettingsFragment.class.getName();

    @Override
    protected int getLayoutResId()
    {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Only on first creation. After a recreation the fragment manager restores the fragment
        // itself, and it keeps its state instead of being replaced.
        if (savedInstanceState == null)
        {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(TAG);

            if (fragment == null)
            {
                fragment = SettingsFragment.Companion.newInstance();
            }

            fm.beginTransaction().replace(R.id.include_activity_fragment_container, fragment, TAG).commit();
        }
    }

    /**
     * The header menu button acts as back and finishes the activity.
     */
    @OnClick(R.id.button_header_menu)
    void onBackClicked()
    {
        finish();
    }
}
