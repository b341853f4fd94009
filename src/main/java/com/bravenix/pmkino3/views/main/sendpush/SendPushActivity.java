/*
 * Sends an admin push message through the API. The title and text must be non-blank, and a
 * confirmation dialog runs before anything is sent; an optional movie, picked from a freshly
 * fetched list, adds its id. Both network calls go through the shared RxSchedulers transformer and
 * are collected in one CompositeDisposable that is disposed when the screen is destroyed. Both
 * also toggle the same loading state, which disables both buttons while a request runs.
 */
package com.bravenix.pmkino3.views.main.sendpush;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bravenix.pmkino3.AppComponent;
import com.bravenix.pmkino3.controllers.network.api.ApiManager;
import com.bravenix.pmkino3.controllers.rx.RxSchedulers;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.models.api.CacheControl;
import com.bravenix.pmkino3.models.api.SendPushNotification;
import com.bravenix.pmkino3.ui.dialog.Dialogs;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.views.base.BaseActivity;

import de.drivein.android.R;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

/**
 * Admin screen: a push message (title, text, optionally linked to a movie) to all app users of
 * the cinema. Sending needs the consent confirmed in the SendPush dialog.
 */
public class SendPushActivity extends BaseActivity {

    private ApiManager apiManager;
    private RxSchedulers rxSchedulers;

    private EditText etTitle;
    private EditText etMessage;
    private Button buttonMovie;
    private Button buttonSend;
    private ProgressBar progressBar;

    /**
     * Null while no movie is linked.
     */
    private Movie selectedMovie;

    /**
     * Holds the movie and send requests so onDestroyed can dispose them; their callbacks touch
     * views and toasts and must not run after the screen is gone.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_send_push;
    }

    @Override
    protected void onCreateComponent(AppComponent appComponent) {
        super.onCreateComponent(appComponent);
        apiManager = appComponent.apiManager();
        rxSchedulers = appComponent.schedulers();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        etTitle = findViewById(R.id.et_sendpush_title);
        etMessage = findViewById(R.id.et_sendpush_message);
        buttonMovie = findViewById(R.id.button_sendpush_movie);
        buttonSend = findViewById(R.id.button_sendpush_send);
        progressBar = findViewById(R.id.progress_bar);

        findViewById(R.id.button_header_menu).setOnClickListener(v -> finish());
        buttonMovie.setOnClickListener(v -> onSelectMovieClicked());
        buttonSend.setOnClickListener(v -> onSendClicked());
    }

    @Override
    protected void onDestroyed() {
        super.onDestroyed();
        subscriptions.dispose();
    }

    private void onSelectMovieClicked() {
        setLoading(true);
        // Movies are fetched on every tap with the default cache policy; on success the list goes
        // into a selection dialog that reports the pick to onMovieSelected, and on failure only a
        // generic toast is shown.
        subscriptions.add(apiManager.getMovies(CacheControl.DEFAULT)
                .compose(rxSchedulers.applySingle())
                .subscribe(movies -> {
                    setLoading(false);
                    Dialogs.selectMovie(this, movies, this::onMovieSelected).show();
                }, e -> {
                    Timber.w(e, "movies for push");
                    setLoading(false);
                    LibraryUtil.shortToast(this, R.string.toast_errorgeneral);
                }));
    }

    private void onMovieSelected(Movie movie) {
        selectedMovie = movie;
        buttonMovie.setText(movie.getTitle());
    }

    private void onSendClicked() {
        final String title = etTitle.getText().toString().trim();
        final String message = etMessage.getText().toString().trim();
        // Both strings are trimmed first, so a title of only spaces counts as empty and blocks
        // sending.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
            LibraryUtil.shortToast(this, R.string.toast_errorincompleteinput);
            return;
        }
        // Title and message are read at the click, so the confirmed push carries exactly the text
        // that passed the check.
        Dialogs.sendPush(this, () -> send(title, message)).show();
    }

    private void send(String title, String message) {
        // The boxed Long lets the request carry null when no movie is linked.
        final Long movieId = selectedMovie != null ? selectedMovie.getId() : null;
        setLoading(true);
        subscriptions.add(apiManager.sendPushNotification(new SendPushNotification(title, message, movieId))
                .compose(rxSchedulers.applySingle())
                .subscribe(success -> {
                    setLoading(false);
                    // A completed call may still report false, which shows the same failure toast
                    // as an error.
                    LibraryUtil.longToast(this, success ? R.string.toast_sendpush_success : R.string.toast_sendpush_failed);
                }, e -> {
                    Timber.w(e, "send push");
                    setLoading(false);
                    LibraryUtil.longToast(this, R.string.toast_sendpush_failed);
                }));
    }

    /**
     * Used around both requests; the header back button stays active while loading.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        buttonMovie.setEnabled(!loading);
        buttonSend.setEnabled(!loading);
    }
}
