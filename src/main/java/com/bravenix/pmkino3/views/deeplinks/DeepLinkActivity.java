/*
 * Resolves the URI this activity was started with into an Intent through the injected
 * DeepLinkHandler. On success it starts that intent and finishes. On error it logs, shows a toast
 * with the error message and finishes. deepLinkHandler and schedulers are filled in
 * onCreateComponent and must be set by the time onCreate subscribes.
 */
package com.bravenix.pmkino3.views.deeplinks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.deeplinks.DeepLinkHandler;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.BaseActivity;

import de.drivein.android.R;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import javax.inject.Inject;

import timber.log.Timber;

public class DeepLinkActivity extends BaseActivity {

    @Inject
    DeepLinkHandler deepLinkHandler;

    @Inject
    RxSchedulers schedulers;

    /**
     * Starts as an empty disposable, so onDestroyed can dispose it even if onCreate never reached
     * the subscription.
     */
    private Disposable subscription = Disposables.empty();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URI is passed on as it is, including null when the intent carries no data.
        final Uri uri = getIntent().getData();

        // applySingle from the injected schedulers decides which threads run the resolution and
        // the two callbacks.
        subscription = deepLinkHandler.resolve(uri)
                .compose(schedulers.applySingle())
                .subscribe(this::onIntentResolved, this::onIntentError);
    }

    @Override
    protected void onCreateComponent(AppComponent component) {
        super.onCreateComponent(component);

        component.inject(this);
    }

    /**
     * Disposing here drops a resolution still pending when the activity goes away; one that ends
     * while the activity is only stopped still navigates and finishes.
     */
    @Override
    protected void onDestroyed() {
        super.onDestroyed();

        subscription.dispose();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_deeplinks;
    }

    private void onIntentResolved(Intent intent) {
        startActivity(intent);
        finish();
    }

    private void onIntentError(Throwable t) {
        Timber.e(t, "onIntentError()");

        // String concatenation shows the text null when the throwable has no message.
        LibraryUtil.shortToast(this, "Invalid Deep Link: " + t.getMessage());
        finish();
    }
}
