package com.bravenix.pmkino3.models;

import com.annimon.stream.Optional;

/**
 * What to share about a movie visit: a subject, a message text and, if known, the poster.
 */
public final class MovieShare {

    private final String title;
    private final String text;
    private final Optional<String> posterUrl;

    public MovieShare(String title, String text, Optional<String> posterUrl) {
        this.title = title;
        this.text = text;
        this.posterUrl = posterUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public Optional<String> getPosterUrl() {
        return posterUrl;
    }
}
