package com.bravenix.pmkino3.utils;

/**
 * String helpers.
 */
public final class Strings {

    private static final String PLACEHOLDER = "{}";

    /**
     * SLF4J style formatting: each {@code {}} is replaced by the next argument, e.g.
     * {@code format("{}x", 3)} gives "3x". Placeholders without an argument stay as they are and
     * surplus arguments are ignored.
     */
    public static String format(String pattern, Object... args) {
        if (pattern == null) return null;
        if (args == null || args.length == 0) return pattern;

        final StringBuilder sb = new StringBuilder(pattern.length() + 16 * args.length);
        int start = 0;
        for (Object arg : args) {
            final int index = pattern.indexOf(PLACEHOLDER, start);
            if (index < 0) break;
            sb.append(pattern, start, index).append(arg);
            start = index + PLACEHOLDER.length();
        }
        return sb.append(pattern, start, pattern.length()).toString();
    }
}
