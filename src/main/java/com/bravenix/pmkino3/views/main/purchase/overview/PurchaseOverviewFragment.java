/*
 * Shows one card for each ticket purchase. On start, the fragment hands its injected purchase list
 * to the presenter, which builds the overview items and calls back onListUpdated; each item is
 * then inflated and filled from its TicketInfo. Card buttons either go back to the presenter
 * (passbook, watch, share) or start an activity directly (calendar, concession seat selection),
 * and presenter results return through onPassbookCreated, onPassbookCreationError and
 * onShareIntentProvided. Tapping a barcode zooms a large copy over the card, and tapping that copy
 * zooms it back, with qrAnimator holding the one zoom that is running.
 */
package com.bravenix.pmkino3.views.main.purchase.overview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.controllers.barcode.BarCodeGenerators;
import com.bravenix.pmkino3.interfaces.barcode.BarCodeGenerator;
import com.bravenix.pmkino3.models.Passbook;
import com.bravenix.pmkino3.models.Purchase;
import com.bravenix.pmkino3.models.TicketInfo;
import com.bravenix.pmkino3.models.barcode.BarCodeType;
import com.bravenix.pmkino3.utils.Export;
import com.bravenix.pmkino3.utils.KinoUtil;
import com.bravenix.pmkino3.utils.LibraryUtil;
import com.bravenix.pmkino3.utils.Views;
import com.bravenix.pmkino3.views.base.MvpFragment;
import com.bravenix.pmkino3.views.main.concession.seat.SeatSelectActivity;
import com.bravenix.ui.PMTextView;
import com.f2prateek.dart.InjectExtra;

import de.drivein.android.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOverviewFragment extends MvpFragment<PurchaseOverviewMvp.View, PurchaseOverviewMvp.Presenter> implements PurchaseOverviewMvp.View {

    @BindView(R.id.tv_wheel)
    PMTextView tvTitle;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.content_layout)
    ViewGroup contentLayout;

    @Override
    public PurchaseOverviewMvp.Presenter createPresenter() {
        return new PurchaseOverviewPresenter();
    }

    /**
     * Filled from the launching intent's "purchases" extra and read on every onStart.
     */
    @InjectExtra("purchases")
    ArrayList<Purchase> purchases;
    /**
     * The zoom animation in progress, or null; the listeners of both zoom directions reset it to
     * null on end or cancel, so a new zoom can cancel the old one first.
     */
    Animator qrAnimator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the cards are rebuilt each time the fragment becomes visible; in
        // the shown presenter the reply to onListUpdated comes back within this call.
        getPresenter().requestSetup(purchases);
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_list_purchase_overview;
    }

    @Override
    public void onPassbookCreated(Passbook passbook) {
        // A false return means the passbook could not be opened, and it gets the same toast as a
        // failed creation.
        if (!Export.launchPassbook(getContext(), passbook)) {
            LibraryUtil.shortToast(getActivity(), R.string.toast_errorpassbook);
        }
    }

    @Override
    public void onPassbookCreationError(Throwable error) {
        LibraryUtil.shortToast(getActivity(), R.string.toast_errorpassbook);
    }

    @Override
    public void onShareIntentProvided(Intent intent) {
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void onListUpdated(List<PurchaseOverview> items) {

        // Old cards are removed first, otherwise each repeated onStart would append a duplicate
        // set; cards keep the order of items.
        contentLayout.removeAllViews();
        for (PurchaseOverview overviewItem : items) {
            contentLayout.addView(createItem(overviewItem));
        }
    }

    private View createItem(final PurchaseOverview overviewItem) {

        final Context ctx = getContext();

        Purchase purchase = overviewItem.getPurchase();
        TicketInfo ticketInfo = overviewItem.getTicketInfo();

        // Inflated without a parent; the card only gets its layout params when addView attaches
        // it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.list_purchase_overview_item, null, false);
        TextView tvTheatre = view.findViewById(R.id.tv_ticket_theatre);
        TextView tvTitle = view.findViewById(R.id.tv_ticket_title);
        TextView tvNumbers = view.findViewById(R.id.tv_ticket_numbers);
        TextView tvSeatTypes = view.findViewById(R.id.tv_ticket_seattypes);
        TextView tvSeats = view.findViewById(R.id.tv_ticket_seats);
        TextView tvDatetime = view.findViewById(R.id.tv_ticket_date);
        TextView tvPrice = view.findViewById(R.id.tv_ticket_price);
        TextView tvResName = view.findViewById(R.id.tv_ticket_resname);
        final ImageView ivQrSmall = view.findViewById(R.id.iv_qr);
        final ImageView ivQrLarge = view.findViewById(R.id.iv_qr_large);
        Button btnCalendar = view.findViewById(R.id.button_calendar_add);
        Button btnConcession = view.findViewById(R.id.button_concession);
        Button btnPassbook = view.findViewById(R.id.button_passbook);
        Button btnOpenWatch = view.findViewById(R.id.button_openwatch);
        Button btnShare = view.findViewById(R.id.button_share);


        tvTheatre.setText(ticketInfo.theatreName(getContext()));
        tvTitle.setText(ticketInfo.movieTitle());
        tvNumbers.setText(ticketInfo.countsDescription());
        tvSeatTypes.setText(ticketInfo.typesDescription());
        tvSeats.setText(ticketInfo.seatsDescription(ctx));
        tvDatetime.setText(ctx.getString(R.string.tv_ticket_datetime_format, ticketInfo.date(ctx), ticketInfo.time(ctx)));
        // A price of zero or less leaves the field blank instead of showing a formatted zero
        // amount.
        if (ticketInfo.price() > 0) {
            tvPrice.setText(ctx.getString(R.string.tv_ticket_price_format, KinoUtil.toCurrencyString(ticketInfo.price(), getLocale())));
        } else {
            tvPrice.setText("");
        }
        tvResName.setText(ticketInfo.reservationName());

        Optional<BarCodeGenerator> bcGenerator = BarCodeGenerators.find(getContext());
        // A barcode is drawn only when a generator exists and the payload is non-empty; the
        // presenter passes a null payload when barcodes are switched off. Bought purchases get a
        // QR code, all others Code 128.
        if (bcGenerator.isPresent() && !TextUtils.isEmpty(overviewItem.getQrCode())) {
            if (purchase.isBought()) {
                ivQrSmall.setImageBitmap(bcGenerator.get().create(overviewItem.getQrCode(), BarCodeType.QRCODE));
            } else {
                ivQrSmall.setImageBitmap(bcGenerator.get().create(overviewItem.getQrCode(), BarCodeType.CODE128));
            }
        }
        // The same test hides the small image, so a card without a barcode has no empty slot; the
        // zoom later casts this image's drawable to BitmapDrawable, which setImageBitmap above
        // supplies.
        Views.setVisibleOrGoneIf(ivQrSmall, bcGenerator.isPresent() && !TextUtils.isEmpty(overviewItem.getQrCode()));
        Views.setVisibleOrGoneIf(btnPassbook, overviewItem.isExportPassbook());
        if (overviewItem.getCalendarEntry() != null) {
            btnCalendar.setOnClickListener(v -> {
                Intent intent = Export.createCalendarExportIntent(getContext(), overviewItem.getCalendarEntry());
                ctx.startActivity(intent);
            });
        }
        Views.setVisibleOrGoneIf(btnCalendar, overviewItem.getCalendarEntry() != null);
        // Shown when any seat has fast lane or seat delivery; the presenter leaves both false when
        // the cinema's concessions module is off.
        final boolean showConcessionButton = overviewItem.isConcessionFastLane() || overviewItem.isConcessionSeatDelivery();
        if (showConcessionButton) {
            btnConcession.setOnClickListener(v -> {
                Intent concessionIntent = new Intent(ctx, SeatSelectActivity.class);
                // The extra key is spelled as it stands and must match what SeatSelectActivity
                // reads.
                concessionIntent.putExtra("concession_finsh_after_success", true);
                ctx.startActivity(concessionIntent);
            });
        }
        Views.setVisibleOrGoneIf(btnConcession, showConcessionButton);

        // The card root is passed as the area that the large barcode grows to cover.
        ivQrSmall.setOnClickListener(v -> onBarCodeClicked(view, ivQrSmall, ivQrLarge));

        btnPassbook.setOnClickListener(v -> onPassbookClicked(overviewItem));

        btnOpenWatch.setOnClickListener(v -> onOpenWatchClicked(overviewItem));
        // Shown only for items the presenter flagged as having a connected wearable.
        Views.setVisibleOrGoneIf(btnOpenWatch, overviewItem.isWearableConnected());

        btnShare.setOnClickListener(v -> onShareClicked(overviewItem));
        return view;
    }

    void onBarCodeClicked(View root, ImageView ivSmallQr, ImageView ivLargeQr) {
        zoomInBarCode(root, ivSmallQr, ivLargeQr);
    }

    void onPassbookClicked(PurchaseOverview overviewItem) {
        getPresenter().createPassbook(overviewItem, getContext());
    }

    void onOpenWatchClicked(PurchaseOverview overviewItem) {
        getPresenter().sendMessageToWatch(overviewItem);
    }

    void onShareClicked(PurchaseOverview overviewItem) {
        getPresenter().requestShareIntent(overviewItem, getContext());
    }

    /**
     * Moves and scales the large image from the small barcode's place to the card's top-left
     * corner, then arms a tap on the large image that reverses the zoom.
     */
    private void zoomInBarCode(View rootView, ImageView ivBarSmall, ImageView ivBarLarge) {
        if (rootView == null) return;

        // Cancelling fires the old set's cancel listener, which resets qrAnimator before the new
        // set replaces it.
        if (qrAnimator != null) {
            qrAnimator.cancel();
        }

        // The large image reuses the bitmap of the small one, so no second barcode has to be
        // generated.
        ivBarLarge.setImageBitmap(((BitmapDrawable) ivBarSmall.getDrawable()).getBitmap());

        final Rect startBounds = new Rect();
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rects are in screen coordinates; shifting them by the root's global offset makes
        // both relative to the root's top-left, which is what the X and Y animations below use.
        ivBarSmall.getGlobalVisibleRect(startBounds);
        rootView.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);


        // The scale matches widths in portrait and heights in landscape. For example, a 200 px
        // small barcode in a 1000 px wide portrait card gives finalScale 1000 / 200 = 5.
        final boolean portrait = isPortrait();
        final float startWidth = portrait ? startBounds.width() : startBounds.height();

        final float endWidth = portrait ? finalBounds.width() : finalBounds.height();

        final float finalStartScale = 1f;

        final float finalScale = (endWidth * 1f) / startWidth;

        // Alpha 0 hides the small copy but keeps its layout space, so the card does not shift
        // during the zoom.
        ivBarSmall.setAlpha(0f);

        ivBarLarge.setVisibility(View.VISIBLE);

        // A top-left pivot makes scaling grow right and down from the animated X/Y, so the image's
        // corner follows the translated position.
        ivBarLarge.setPivotX(0);
        ivBarLarge.setPivotY(0);

        final AnimatorSet set = new AnimatorSet();

        set.play(ObjectAnimator.ofFloat(ivBarLarge, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(ivBarLarge, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(ivBarLarge, View.SCALE_X, finalStartScale, finalScale))
                .with(ObjectAnimator.ofFloat(ivBarLarge, View.SCALE_Y, finalStartScale, finalScale));
        // Zooming in and out both take 300 ms with the same deceleration, so the two directions
        // mirror each other.
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator(2.0f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                reset();
            }

            private void reset() {
                qrAnimator = null;
            }
        });
        set.start();
        qrAnimator = set;

        // The listener captures this zoom's startBounds, so zooming out returns to exactly where
        // the image started.
        ivBarLarge.setOnClickListener(v -> zoomOutQrView(finalStartScale, startBounds, ivBarSmall, ivBarLarge));
    }

    /**
     * Each animator gets only an end value, so it starts from the view's current position and
     * scale; a zoom-in cancelled halfway shrinks back from wherever it stopped.
     */
    private void zoomOutQrView(float finalStartScale, Rect startBounds, ImageView ivBarSmall, ImageView ivBarLarge) {

        if (qrAnimator != null) {
            qrAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(ivBarLarge, View.X, startBounds.left))
                .with(ObjectAnimator.ofFloat(ivBarLarge, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(ivBarLarge, View.SCALE_X, finalStartScale))
                .with(ObjectAnimator.ofFloat(ivBarLarge, View.SCALE_Y, finalStartScale));
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator(2.0f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                reset();
            }

            // Runs on end and on cancel, so an interrupted zoom-out still restores the small
            // barcode and hides the large one. When a new zoom-in cancels this set, this reset
            // runs first and the zoom-in then re-hides the small copy.
            private void reset() {
                ivBarSmall.setAlpha(1f);
                ivBarLarge.setVisibility(View.GONE);
                qrAnimator = null;
            }
        });
        set.start();
        qrAnimator = set;
    }

    @Override
    public void showLoading() {
        // The content is dimmed to half opacity while the progress bar shows; hideLoading below
        // restores full opacity.
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setAlpha(0.5f);
        contentLayout.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setAlpha(1f);
        contentLayout.setEnabled(true);
    }
}
