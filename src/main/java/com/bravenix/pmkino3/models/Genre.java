package com.bravenix.pmkino3.models;

import java.io.Serializable;
import java.util.Locale;

/**
 * A movie genre, identified by its key as sent by the server (e.g. "COMEDY"); keys compare
 * case-insensitively. Display names come from {@link GenreName}.
 */
public final class Genre implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public Genre(String id) {
        this.id = id.trim().toUpperCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Genre && id.equals(((Genre) o).id));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}
