/*
 * Supplies slideshow pages for movies. createViewHolder inflates slideshow_item_movie for each
 * page without attaching it to the parent, and Holder.bind fills in the page from a Movie. The
 * title is always set. The teaser is shown only when the movie has one, and the picture is loaded
 * from its URL or replaced by a placeholder drawable.
 */
package com.bravenix.pmkino3.views.main.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.annimon.stream.Optional;
import com.bravenix.pmkino3.models.Movie;
import com.bravenix.pmkino3.utils.Image;
import com.bravenix.slideshow.SlideshowPagerAdapter;

import de.drivein.android.R;

public class MovieSlideshowAdapter extends SlideshowPagerAdapter<Movie> {

    public MovieSlideshowAdapter(long intervalMillis) {
        // The interval is handed to SlideshowPagerAdapter unchanged.
        super(intervalMillis);
    }

    @Override protected Holder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.slideshow_item_movie, parent, false));
    }

    static final class Holder extends SlideshowPagerAdapter.ViewHolder<Movie> {

        @BindView(R.id.iv_image) ImageView ivImage;
        @BindView(R.id.tv_title) TextView tvTitle;
        @BindView(R.id.tv_teaser) TextView tvTeaser;

        private final Unbinder unbinder;

        public Holder(View itemView) {
            super(itemView);
            // Binding in the constructor fills ivImage, tvTitle and tvTeaser before bind can be
            // called.
            this.unbinder = ButterKnife.bind(this, itemView);
        }

        @Override protected void bind(Movie item, int position) {
            tvTitle.setText(item.getTitle());

            Optional<String> teaser = item.getTeaser();
            if (teaser.isPresent()) {
                tvTeaser.setText(teaser.get());
                tvTeaser.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the teaser's space, so the page layout does not
                // shift between movies with and without a teaser.
                tvTeaser.setVisibility(View.INVISIBLE);
            }

            Optional<String> imageUrl = item.getPictureUrl();
            if (imageUrl.isPresent()) {
                Image.load(imageUrl.get()).into(ivImage);
            } else {
                // With no picture URL, the general background drawable is used instead.
                ivImage.setImageResource(R.drawable.bg_general);
            }
        }
    }

}
