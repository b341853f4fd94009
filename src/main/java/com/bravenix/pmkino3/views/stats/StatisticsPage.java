package com.bravenix.pmkino3.views.stats;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.bravenix.pmkino3.functions.Func0;

/**
 * One page of the statistics pager: the id of its bottom navigation item, its title and how its
 * fragment is created.
 */
public final class StatisticsPage {

    @IdRes final int id;
    final CharSequence title;
    final Func0<Fragment> fragmentCreator;

    private StatisticsPage(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.fragmentCreator = builder.fragmentCreator;
    }

    public static final class Builder {
        private final Context context;
        @IdRes private int id;
        private CharSequence title;
        private Func0<Fragment> fragmentCreator;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder id(@IdRes int id) {
            this.id = id;
            return this;
        }

        public Builder title(@StringRes int title) {
            this.title = context.getString(title);
            return this;
        }

        /**
         * Called whenever the pager needs a new instance of the page's fragment.
         */
        public Builder fragmentCreator(Func0<Fragment> fragmentCreator) {
            this.fragmentCreator = fragmentCreator;
            return this;
        }

        public StatisticsPage build() {
            return new StatisticsPage(this);
        }
    }
}
