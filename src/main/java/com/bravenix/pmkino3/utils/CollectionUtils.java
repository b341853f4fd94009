package com.bravenix.pmkino3.utils;

import java.util.Map;

public final class CollectionUtils {

    /**
     * True when both maps hold the same keys and each key maps to equal values in both.
     */
    public static <K, V> boolean valuesEquals(Map<K, V> a, Map<K, V> b) {
        if (a == b) return true;
        if (a == null || b == null || a.size() != b.size()) return false;
        for (Map.Entry<K, V> entry : a.entrySet()) {
            if (!b.containsKey(entry.getKey())) return false;
            final V other = b.get(entry.getKey());
            if (entry.getValue() == null ? other != null : !entry.getValue().equals(other)) return false;
        }
        return true;
    }
}
