/*
 * Maps a Genre key to a string resource for the fourteen listed genres and builds a readable
 * fallback from the key itself for any other.
 */
package com.bravenix.pmkino3.models;

import android.content.Context;

import de.drivein.android.R;

/**
 * Localized genre names; unknown genres show their key in title case.
 */
public final class GenreName {

    private GenreName() {
    }

    public static String of(Context context, Genre genre) {
        // The upper-case case labels match because Genre's constructor trims its id and
        // upper-cases it with Locale.ROOT.
        switch (genre.getId()) {
            case "ACTION": return context.getString(R.string.genre_action);
            case "ADVENTURE": return context.getString(R.string.genre_adventure);
            case "ANIMATION": return context.getString(R.string.genre_animation);
            case "COMEDY": return context.getString(R.string.genre_comedy);
            case "CRIME": return context.getString(R.string.genre_crime);
            case "DOCUMENTARY": return context.getString(R.string.genre_documentary);
            case "DRAMA": return context.getString(R.string.genre_drama);
            case "FAMILY": return context.getString(R.string.genre_family);
            case "FANTASY": return context.getString(R.string.genre_fantasy);
            case "HORROR": return context.getString(R.string.genre_horror);
            case "MUSIC": return context.getString(R.string.genre_music);
            case "ROMANCE": return context.getString(R.string.genre_romance);
            case "SCIENCE_FICTION": return context.getString(R.string.genre_science_fiction);
            case "THRILLER": return context.getString(R.string.genre_thriller);
            // An unlisted key such as "WAR_DRAMA" reaches titleCase and is shown as "War drama".
            default: return titleCase(genre.getId());
        }
    }

    private static String titleCase(String key) {
        // Underscores become spaces and the whole text is lowered; only the very first character
        // is raised again, so later words stay lower case.
        String words = key.replace('_', ' ').toLowerCase();
        // The empty check guards charAt(0), because a blank genre string becomes the id "" in
        // Genre and returns "" here.
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
