/*
 * Models a push message as an immutable value, built through a builder with defaults: category
 * DEFAULT and an empty title and message. A null title, message or category passed to the builder
 * falls back to those defaults. The movie id and the URLs stay null in the builder and become
 * Optional fields on build. Each Category pairs a notification channel id with an importance
 * level.
 */
package com.bravenix.pmkino3.models.notify;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.annimon.stream.Optional;

/**
 * A push message to show to the user. Immutable; build it with {@link #newBuilder()}.
 */
public final class Notification {

    /**
     * Each category is one notification channel.
     */
    public enum Category {
        MOVIE("movies", NotificationManagerCompat.IMPORTANCE_DEFAULT),
        DEFAULT("general", NotificationManagerCompat.IMPORTANCE_DEFAULT);

        public final String channelId;
        public final int importance;

        Category(String channelId, int importance) {
            this.channelId = channelId;
            this.importance = importance;
        }

        /**
         * Case-insensitive lookup by constant name; null for null or an unknown name.
         */
        @Nullable
        public static Category of(@Nullable String name) {
            // Trims the input and matches in any case, so " Movie " yields MOVIE, while "movies"
            // (the channel id) yields null.
            if (name == null) return null;
            for (Category category : values()) {
                if (category.name().equalsIgnoreCase(name.trim())) return category;
            }
            return null;
        }
    }

    public final Category category;
    public final String title;
    public final String message;
    public final Optional<Long> movieId;
    public final Optional<String> iconUrl;
    public final Optional<String> ambientUrl;

    private Notification(Builder builder) {
        this.category = builder.category;
        this.title = builder.title;
        this.message = builder.message;
        // movieId is boxed in the builder, so an unset id becomes an empty Optional rather than 0.
        this.movieId = Optional.ofNullable(builder.movieId);
        this.iconUrl = Optional.ofNullable(builder.iconUrl);
        this.ambientUrl = Optional.ofNullable(builder.ambientUrl);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "Notification{category=" + category + ", title='" + title + "', message='" + message
                + "', movieId=" + movieId + ", iconUrl=" + iconUrl + ", ambientUrl=" + ambientUrl + '}';
    }

    public static final class Builder {
        /**
         * These defaults let build succeed even when no setter was called.
         */
        private Category category = Category.DEFAULT;
        private String title = "";
        private String message = "";
        private Long movieId;
        private String iconUrl;
        private String ambientUrl;

        private Builder() {
        }

        public Builder title(String title) {
            this.title = title != null ? title : "";
            return this;
        }

        public Builder message(String message) {
            this.message = message != null ? message : "";
            return this;
        }

        public Builder category(Category category) {
            this.category = category != null ? category : Category.DEFAULT;
            return this;
        }

        public Builder iconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder ambientUrl(String ambientUrl) {
            this.ambientUrl = ambientUrl;
            return this;
        }

        /**
         * Boxed on store, so calling this with 0 still yields a present movieId.
         */
        public Builder movieId(long movieId) {
            this.movieId = movieId;
            return this;
        }

        public Notification build() {
            // Each call makes a new Notification from the builder's current fields, so one builder
            // can produce several.
            return new Notification(this);
        }
    }
}
