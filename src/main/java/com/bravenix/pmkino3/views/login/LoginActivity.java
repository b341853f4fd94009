/*
 * Activity whose only behaviour here is naming activity_login as its BaseActivity layout.
 */
package com.bravenix.pmkino3.views.login;

import com.bravenix.pmkino3.views.base.BaseActivity;

import de.drivein.android.R;

public class LoginActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }
}
