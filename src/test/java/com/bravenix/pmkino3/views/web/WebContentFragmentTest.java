/*
 * Robolectric tests of the WebViewClient that WebContentActivity installs on its web view, opened
 * on a bundled asset page. Each test launches the activity, takes the client from the WebView's
 * shadow and calls its callbacks by hand, so no page is really fetched. The tests cover the
 * progress bar and dim layer during a page load, the toast shown after a failed host lookup,
 * mailto links handed to a mail app, tel links copied to the clipboard when no dialer exists, and
 * a login request from another host being cancelled.
 */
package com.bravenix.pmkino3.views.web;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravenix.pmkino3.testing.StandIn;

import de.drivein.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebContentFragmentTest {

    private static final String PAGE = "file:///android_asset/html/contact.html";

    private final Application app = RuntimeEnvironment.getApplication();
    private WebContentActivity screen;
    private WebView web;

    /**
     * Keeps the activity and its web view in fields so the tests can assert on them. The client is
     * read from the Robolectric shadow, which records the client the activity set.
     */
    private WebViewClient open() {
        screen = StandIn.launch(new Intent(app, WebContentActivity.class).putExtra("web_url", PAGE));
        web = screen.findViewById(R.id.web_view);
        return shadowOf(web).getWebViewClient();
    }

    @Test
    public void pageIsDimmedWhileLoadingAndAMissedHostSaysNoOfflineCopy() {
        WebViewClient client = open();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // These calls stand in for WebView's own callbacks; the test then checks that the client
        // toggled the progress bar and the dim layer.
        client.onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, screen.findViewById(R.id.dim_content).getVisibility());

        // A host lookup failure on the asset url is the case that must produce the
        // no-cached-version toast.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
        assertEquals(app.getString(R.string.toast_errornocachedversion), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailLinksGoToTheMailAppAndPhoneLinksWithoutPhoneAppAreCopied() {
        WebViewClient client = open();

        // Activity checking is still off at this point, so the ACTION_SENDTO intent is recorded as
        // started even though no mail app is installed.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@kino-am-hafen.example.org"));
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@kino-am-hafen.example.org", mail.getDataString());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // That forces the tel: link down the no-dial-app path, which copies the number and shows a
        // toast.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:+49401234567"));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("+49401234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.toast_errornodialapp_copiednumber, "+49401234567"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherHostAskingForALoginGetsNoBuiltInAccount() {
        WebViewClient client = open();
        List<String> answers = new ArrayList<>();

        // The handler records what the client decides: the username on proceed, or "cancelled" on
        // cancel. The list therefore shows both which branch ran and how many times.
        client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answers.add(username);
            }

            @Override
            public void cancel() {
                answers.add("cancelled");
            }
        }, "members.example.org", "Members");

        // Exactly one cancel and no proceed is expected, because the host asking for the login is
        // not the host of the page that was opened.
        assertEquals(List.of("cancelled"), answers);
    }
}
