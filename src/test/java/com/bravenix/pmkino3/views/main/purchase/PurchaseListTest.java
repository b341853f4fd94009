/*
 * Drives the purchase list screen under Robolectric against the server from StandIn. Each test
 * signs in, opens the list and waits for its four rows, then taps rows, reads popup menus, decodes
 * the ticket barcode, or compares what the API and local Storage hold. The rows field ties the
 * helpers together: showList sets it, and tapRow and actions read it, so showList must run first
 * within a test. API and Storage results are read with blockingGet or blockingFirst, so the
 * assertions run on finished values.
 */
package com.bravenix.pmkino3.views.main.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravenix.pmkino3.controllers.storage.Storage;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.Tickets;
import com.bravenix.pmkino3.models.User;
import com.bravenix.pmkino3.testing.StandIn;
import com.bravenix.pmkino3.utils.Json;
import com.bravenix.pmkino3.views.main.MainActivity;
import com.bravenix.pmkino3.views.main.purchase.list.PurchaseListActivity;
import com.bravenix.pmkino3.views.main.purchase.overview.PurchaseOverviewActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import de.drivein.android.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "My tickets" of Anna at Kino am Hafen: a reservation, a bought ticket, an expired one and a voucher. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListTest {

    /**
     * As a class rule, the resource's before and after steps wrap the whole class once, not each
     * test.
     */
    @ClassRule public static final ExternalResource server = StandIn.server();

    /**
     * The purchase list's RecyclerView. showList sets it and tapRow and actions read it, so those
     * two need showList to have run earlier in the same test.
     */
    private RecyclerView rows;

    @Before
    public void freshProcess() {
        StandIn.resetProcessState();
    }

    /**
     * Reaches the list through the drawer entry, then opens the bought ticket through its popup.
     * The overview is launched from the intent the list started, and its barcode must decode as a
     * QR code carrying id 100002.
     */
    @Test
    public void boughtTicketIsListedAndItsOverviewShowsAQrCode() throws Exception {
        StandIn.chooseCinema("hafen");
        StandIn.signIn("anna.berger@example.org", "anna1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity list = showList(StandIn.fromDrawer(main, "My tickets"));

        tapRow("Raketen-Rudi", "Bought");
        StandIn.tapPopupItem("Show ticket");
        // StandIn.nextStarted yields the intent the list activity asked to start, and
        // StandIn.launch brings it up as the overview.
        Activity overview = StandIn.launch(StandIn.nextStarted(list));

        assertEquals("Raketen-Rudi", ((TextView) overview.findViewById(R.id.tv_ticket_title)).getText().toString());
        Result code = barCode(overview);
        // Format and text are joined so that one assertion checks both, as in QR_CODE plus 100002.
        assertEquals("QR_CODE 100002", code.getBarcodeFormat() + " " + code.getText());
    }

    /**
     * Removing the expired row takes the list from four rows to three. The API still returns id
     * 100001 while local storage no longer does, so the removal is local only.
     */
    @Test
    public void expiredTicketIsRemovedHereButNotAtTheServer() {
        User anna = signIn();
        showList(new Intent(RuntimeEnvironment.getApplication(), PurchaseListActivity.class));

        // Both title and state are matched because the same title appears once as Reserved and
        // once as Expired.
        tapRow("Die Nordsee-Saga", "Expired");
        StandIn.tapPopupItem("Remove");

        StandIn.await(() -> rows.getAdapter().getItemCount() == 3);
        assertTrue(ids(StandIn.component().apiManager().getPurchases().blockingGet()).contains("100001"));
        assertFalse(ids(StandIn.component().storage().storedPurchases(anna).blockingFirst()).contains("100001"));
    }

    @Test
    public void launchFromTheMyTicketsShortcutIsReported() {
        signIn();
        // Starts the list from the my-tickets shortcut intent. The ShortcutManager shadow must
        // then have recorded exactly one reported use, with id mypurchases.
        showList(StandIn.shortcut(R.string.intent_action_shortcut_my_tickets));

        assertEquals(Arrays.asList("mypurchases"), shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(ShortcutManager.class)).getReportedShortcutsUsed());
    }

    /**
     * Checks the popup menu of each of the four rows. Reserved, bought and expired tickets get
     * three items whose third depends on the state, and the voucher gets only Show ticket.
     */
    @Test
    public void eachTicketOffersTheActionsOfItsState() {
        signIn();
        showList(new Intent(RuntimeEnvironment.getApplication(), PurchaseListActivity.class));

        assertEquals(Arrays.asList("Show ticket", "Show seats", "Cancel reservation"), actions("Die Nordsee-Saga", "Reserved"));
        assertEquals(Arrays.asList("Show ticket", "Show seats", "Cancel purchase"), actions("Raketen-Rudi", "Bought"));
        assertEquals(Arrays.asList("Show ticket", "Show seats", "Remove"), actions("Die Nordsee-Saga", "Expired"));
        assertEquals(Arrays.asList("Show ticket"), actions("Voucher WERT25", "Bought"));
    }

    @Test
    public void reservedTicketShowsACode128BarCode() throws Exception {
        User anna = signIn();
        Storage storage = StandIn.component().storage();
        // The merge fills local storage from the server first. storedPurchases only reads what
        // storage holds, so without the merge the filter below could find nothing and get() would
        // throw.
        storage.mergePurchasesWithNetwork(anna).blockingGet();
        Purchase reserved = storage.storedPurchases(anna).blockingFirst().stream()
                .filter(p -> p.getId().equals("100003")).findFirst().get();

        // Opens the overview directly with newIntent instead of through the list, using the stored
        // reserved purchase with id 100003.
        Activity overview = StandIn.launch(PurchaseOverviewActivity.newIntent(RuntimeEnvironment.getApplication(), reserved));

        Result code = barCode(overview);
        // A reserved ticket gives CODE_128, where the bought one in the first test gives QR_CODE.
        assertEquals("CODE_128 100003", code.getBarcodeFormat() + " " + code.getText());
    }

    /**
     * Seeds storage with two expired tickets, 900001 kept and 900002 not, and deletes bought
     * 100002 locally before merging. Afterwards storage holds 100001, 100003, 900001 and WERT25,
     * so both the unkept expired ticket and the deleted one stay out.
     */
    @Test
    public void mergeKeepsExpiredKeptTicketsAndLeavesDeletedOnesOut() {
        User anna = signIn();
        Storage storage = StandIn.component().storage();
        storage.storePurchase(anna, expiredTicket("900001", true)).blockingGet();
        storage.storePurchase(anna, expiredTicket("900002", false)).blockingGet();
        // The bought purchase is taken from the API, so deletePurchase gets the object as the
        // server returns it.
        Purchase bought = StandIn.component().apiManager().getPurchases().blockingGet().stream()
                .filter(p -> p.getId().equals("100002")).findFirst().get();
        storage.deletePurchase(anna, bought).blockingGet();

        storage.mergePurchasesWithNetwork(anna).blockingGet();

        // Both sides are TreeSets, so the comparison ignores order.
        assertEquals(new TreeSet<>(Arrays.asList("100001", "100003", "900001", "WERT25")),
                ids(storage.storedPurchases(anna).blockingFirst()));
    }

    private static User signIn() {
        StandIn.chooseCinema("hafen");
        return StandIn.signIn("anna.berger@example.org", "anna1234");
    }

    /**
     * Launches the given intent and waits until the adapter holds four items, the count the other
     * tests start from. It returns the activity so callers can read what it starts next.
     */
    private Activity showList(Intent intent) {
        Activity list = StandIn.launch(intent);
        rows = list.findViewById(R.id.rv_items);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 4);
        return list;
    }

    private void tapRow(String title, String state) {
        // Each position is scrolled to and a frame is run so its view holder exists before it is
        // read. findViewHolderForAdapterPosition returns null for a row that is not laid out.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            StandIn.nextFrame();
            android.view.View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_purchase_title)).getText())
                    && state.contentEquals(((TextView) row.findViewById(R.id.tv_purchase_state)).getText())) {
                row.performClick();
                StandIn.await(() -> true);
                return;
            }
        }
        // Reached only when no row matches both texts. The message names the pair that was
        // searched for.
        throw new AssertionError("no row " + title + ", " + state);
    }

    /**
     * Taps the row and returns the item titles of the popup it opens, as StandIn.popupItems
     * reports them.
     */
    private List<String> actions(String title, String state) {
        tapRow(title, state);
        return StandIn.popupItems();
    }

    /**
     * Collects ids into a TreeSet, so order is dropped and a repeated id counts once. An empty
     * list gives an empty set.
     */
    private static Set<String> ids(List<? extends Purchase> purchases) {
        Set<String> ids = new TreeSet<>();
        for (Purchase p : purchases) ids.add(p.getId());
        return ids;
    }

    /**
     * Builds a bought ticket from JSON with one seat and a fixed performance. Only the id and
     * keepAfterExpiration vary: ("900001", true), for example, sets keepAfterExpiration to true.
     */
    private static Tickets expiredTicket(String id, boolean keep) {
        return Json.from("{\"id\":\"" + id + "\",\"bought\":true,\"keepAfterExpiration\":" + keep
                + ",\"movieTitle\":\"Alt\",\"movieLength\":90,\"seats\":[{\"row\":1,\"col\":1}],"
                + "\"performance\":{\"id\":\"p\",\"theatreID\":\"1\",\"timeUtc\":1600000000}}", Tickets.class);
    }

    /**
     * Decodes the barcode drawn in the overview's iv_qr image. The cast requires a BitmapDrawable,
     * and the pixels are copied row by row with the bitmap width as stride. MultiFormatReader then
     * tries the formats it knows and throws NotFoundException when none decodes.
     */
    private static Result barCode(Activity overview) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) overview.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // Holds one int per pixel, so a 300 by 300 bitmap needs 90000 entries.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
    }
}
