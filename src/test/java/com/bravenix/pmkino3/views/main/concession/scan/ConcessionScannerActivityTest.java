/*
 * Feeds ConcessionScannerActivity decoded barcode results through handleResult, because no camera
 * runs. It checks the outcome: a toast for a refused code, a dialog asking for the seat after a
 * ticket code where seats are scanned, or a RESULT_OK intent carrying SeatSelectData once the
 * selection is complete. read() snapshots the toast count and latest dialog, then waits until one
 * of those outcomes appears.
 */
package com.bravenix.pmkino3.views.main.concession.scan;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravenix.pmkino3.models.SeatSelectData;
import com.bravenix.pmkino3.testing.StandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The camera can't run here: the tests hand the presenter what the scanner view would read. */
@RunWith(RobolectricTestRunner.class)
public class ConcessionScannerActivityTest {

    @ClassRule public static final ExternalResource server = StandIn.server();

    private static ConcessionScannerActivity scanner(String cinemaId) {
        // The cinema is chosen before launch because the tests expect it to decide whether a seat
        // code must follow the ticket code (hafen) or not (lindenau).
        StandIn.chooseCinema(cinemaId);
        return StandIn.launch(new Intent(RuntimeEnvironment.getApplication(), ConcessionScannerActivity.class));
    }

    private static void read(ConcessionScannerActivity scanner, String text, BarcodeFormat format) {
        int toasts = ShadowToast.shownToastCount();
        Object dialog = ShadowDialog.getLatestDialog();
        // Only the text and barcode format are filled in; raw bytes and result points are null.
        scanner.handleResult(new Result(text, null, null, format));
        // The dialog is compared by reference, so only a newly shown dialog counts.
        StandIn.await(() -> scanner.isFinishing() || ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != dialog);
    }

    private static SeatSelectData result(ConcessionScannerActivity scanner) {
        // The result code is asserted before the intent is read, so a missing result fails here
        // rather than with a null.
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        return shadowOf(scanner).getResultIntent().getParcelableExtra("seat_select_data");
    }

    @Test
    public void ticketCodeThenSeatCodeFillTheSelection() {
        ConcessionScannerActivity scanner = scanner("hafen");

        read(scanner, "100002", BarcodeFormat.CODE_128);
        MaterialDialog seatFirst = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A "Next" button means a seat code is still expected after the ticket code.
        assertEquals("Next", seatFirst.getActionButton(DialogAction.POSITIVE).getText().toString());
        seatFirst.getActionButton(DialogAction.POSITIVE).performClick();
        read(scanner, "B-4", BarcodeFormat.QR_CODE);

        assertEquals(new SeatSelectData("100002", "B", "4"), result(scanner));
    }

    @Test
    public void codesInOtherFormatsOrShapesAreRefused() {
        ConcessionScannerActivity scanner = scanner("hafen");

        read(scanner, "4006381333931", BarcodeFormat.EAN_13);
        assertEquals("This code is not valid.", ShadowToast.getTextOfLatestToast());
        // The ticket code in CODE_39 gets no assertion of its own; the next check is on the seat
        // code read after it.
        read(scanner, "100002", BarcodeFormat.CODE_39);
        read(scanner, "B-4", BarcodeFormat.CODE_128);
        assertEquals("This seat code is not valid.", ShadowToast.getTextOfLatestToast());
        // The reset clears earlier toasts, so the following assertion can only pass on a toast
        // from the B-4-1 read.
        ShadowToast.reset();
        read(scanner, "B-4-1", BarcodeFormat.QR_CODE);
        assertEquals("This seat code is not valid.", ShadowToast.getTextOfLatestToast());

        assertFalse(scanner.isFinishing());
    }

    @Test
    public void ticketAloneCompletesWhereSeatsAreNotScanned() {
        ConcessionScannerActivity scanner = scanner("lindenau");

        read(scanner, "100010", BarcodeFormat.QR_CODE);

        // With no seat scanned, row and seat in the result are null.
        assertEquals(new SeatSelectData("100010", null, null), result(scanner));
    }
}
