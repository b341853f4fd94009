/*
 * Walks a ticket cancellation from end to end. The customer's purchase list opens, a row's popup
 * starts the cancel page for a result, the page's form is posted to the server directly, and the
 * WebViewClient is told the load started and finished at the resulting URL. The page must then
 * finish with result 200, which the list receives and uses to reload from four rows to three, and
 * the server's purchases no longer include id 100002. Process state is reset before the test so no
 * earlier sign-in or cinema carries over.
 */
package com.bravenix.pmkino3.views.cancelres;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.views.main.purchase.list.PurchaseListActivity;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelResTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    @Before
    public void freshProcess() {
        StandIn.resetProcessState();
    }

    @Test
    public void ticketCancelledOnTheCancelPageIsGoneHereAndAtTheServer() throws Exception {
        StandIn.chooseCinema("hafen");
        StandIn.signIn("anna.berger@example.org", "anna1234");
        Activity list = StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), PurchaseListActivity.class));
        RecyclerView rows = list.findViewById(R.id.rv_items);
        // All four rows must have loaded before one can be tapped; nextFrame then lets them lay
        // out.
        StandIn.await(() -> rows.getAdapter().getItemCount() == 4);
        StandIn.nextFrame();
        ((View) StandIn.withText(rows, "Raketen-Rudi").getParent()).performClick();
        // Awaiting true lets pending work run, so the popup the row click opened is showing before
        // its item is tapped.
        StandIn.await(() -> true);
        StandIn.tapPopupItem("Cancel purchase");
        // Robolectric records the startActivityForResult call instead of launching it; the intent
        // is launched by hand next and later used to route the result back.
        ShadowActivity.IntentForResult cancel = shadowOf(list).getNextStartedActivityForResult();

        Activity page = StandIn.launch(cancel.intent);
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/cinemas/hafen/cancel/100002"));
        // the page's "cancel now" button posts its form; the browser then follows to the result page
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        // The POST is sent with an empty body; getResponseCode sends it and follows redirects, so
        // getURL afterwards gives the result page's address.
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().close();
        post.getResponseCode();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client only sees these callbacks, and they are how the page learns the cancel went
        // through and sets its result.
        client.onPageStarted(web, post.getURL().toString(), null);
        client.onPageFinished(web, post.getURL().toString());

        // The page's result code is 200, and the same code is handed to the list through
        // receiveResult.
        assertEquals(200, shadowOf(page).getResultCode());
        shadowOf(list).receiveResult(cancel.intent, 200, shadowOf(page).getResultIntent());
        StandIn.await(() -> rows.getAdapter().getItemCount() == 3);
        // blockingGet reads the server's current purchases, so this checks the cancellation
        // happened at the server and not only in the list.
        for (Purchase p : StandIn.component().apiManager().getPurchases().blockingGet()) {
            assertFalse(p.getId().equals("100002"));
        }
    }
}
