/*
 * Builds a fixed drawer description through a one-shot builder. addGroup and addItem append
 * entries in call order, and each group's children are copied into an unmodifiable list keyed by
 * the header object itself. Readers walk entries with count and elementAt and ask childrenOf for
 * each one; the logo flag and the optional caption travel alongside.
 */
package com.bravenix.pmkino3.models.drawer;

import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawer's top-level entries in order: group headers (with their children) and single items.
 */
public final class DrawerContents {

    private final List<DrawerItem> entries = new ArrayList<>();
    /**
     * Identity-keyed, so childrenOf finds a list only for the exact header instance that was
     * passed to addGroup.
     */
    private final Map<DrawerItem, List<DrawerItem>> children = new IdentityHashMap<>();
    private boolean showCinemaLogo;
    private String headerCaption;

    private DrawerContents() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean showCinemaLogo() {
        return showCinemaLogo;
    }

    public Optional<String> getHeaderCaption() {
        return Optional.ofNullable(headerCaption);
    }

    /**
     * Number of top-level entries (groups count once).
     */
    public int count() {
        return entries.size();
    }

    public DrawerItem elementAt(int index) {
        return entries.get(index);
    }

    /**
     * The items of a group header; empty for a single item.
     */
    public List<DrawerItem> childrenOf(DrawerItem item) {
        List<DrawerItem> list = children.get(item);
        // A single item, or a header from another instance, gets the shared immutable empty list,
        // never null.
        return list != null ? list : Collections.emptyList();
    }

    public static final class Builder {
        private final DrawerContents contents = new DrawerContents();

        private Builder() {
        }

        public Builder addGroup(DrawerItem header, List<DrawerItem> items) {
            contents.entries.add(header);
            // Copies the items, so later changes to the caller's list don't reach the drawer.
            contents.children.put(header, Collections.unmodifiableList(new ArrayList<>(items)));
            return this;
        }

        public Builder addItem(DrawerItem item) {
            contents.entries.add(item);
            return this;
        }

        public Builder showCinemaLogo(boolean show) {
            contents.showCinemaLogo = show;
            return this;
        }

        public Builder setHeaderCaption(String caption) {
            contents.headerCaption = caption;
            return this;
        }

        /**
         * Hands out the builder's own instance rather than a copy, so every build call returns
         * that one object.
         */
        public DrawerContents build() {
            return contents;
        }
    }
}
