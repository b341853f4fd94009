package com.bravenix.pmkino3.views.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.views.StartActivity;
import com.bravenix.pmkino3.views.base.BaseActivity;

import de.drivein.android.R;

/**
 * The intro: a short text and a button. On first start the button marks the intro as shown and
 * lets StartActivity pick the next screen (with this intent's extras); replayed from the
 * settings (action intent_action_show_intro) it just closes.
 */
public class OnboardingActivity extends BaseActivity {

    private Storage storage;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_onboarding;
    }

    @Override
    protected void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        storage = appComponent.storage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean replay = getString(R.string.intent_action_show_intro).equals(getIntent().getAction());
        final Button button = findViewById(R.id.button_onboarding);
        button.setText(replay ? R.string.button_continue : R.string.button_onboarding_start);
        button.setOnClickListener(v -> {
            storage.setIntroShowcaseDisplayed(true);
            if (!replay) {
                final Intent next = new Intent(this, StartActivity.class);
                if (getIntent().getExtras() != null) {
                    next.putExtras(getIntent().getExtras());
                }
                startActivity(next);
            }
            finish();
        });
    }
}
