package com.pritelor.core.view.list;

import android.util.SparseIntArray;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for indexing elements based on their alphabetical classification
 *
 * @param <T> the type of the element being indexed
 */
public abstract class AlphaIndexer<T> implements MutableSectionIndexer<List<T>> {

    private final SparseIntArray sectionPositionCache;
    private final CharSequence sourceText;
    private final String[] sectionLabels;
    private final Collator collator;
    private final int sourceLength;
    private List<T> items = new ArrayList<>();

    /**
     * Each character of sourceText is one section, with the label at the same index, e.g. "#ABC"
     * gives four sections.
     */
    public AlphaIndexer(CharSequence sourceText) {
        this.sourceText = sourceText;
        this.sourceLength = this.sourceText.length();
        this.sectionLabels = new String[sourceLength];
        for (int i = 0; i < sourceLength; i++) {
            this.sectionLabels[i] = Character.toString(this.sourceText.charAt(i));
        }
        // Cache of section start positions, keyed by the section's character.
        this.sectionPositionCache = new SparseIntArray(sourceLength);
        this.collator = Collator.getInstance();
        // Primary strength ignores case and accents, so "a", "A" and "á" fall in the same section.
        this.collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Gets the key of the item being indexed
     */
    protected abstract String getItemKey(T item);

    @Override
    public int getPositionForSection(int section) {
        // Use a cache for fast lookups
        SparseIntArray positionCache = sectionPositionCache;
        List<T> items = this.items;
        CharSequence sourceText = this.sourceText;

        if (items == null || sourceText == null) {
            return 0;
        }

        // Section 0 and negative sections always start at position 0.
        if (section <= 0) {
            return 0;
        }
        // Sections past the end are clamped to the last one.
        if (section >= sourceLength) {
            section = sourceLength - 1;
        }

        int itemCount = items.size();
        char firstLetterOfSection = sourceText.charAt(section);
        String sectionLabel = Character.toString(firstLetterOfSection);
        int start = 0;
        int end = itemCount;

        // Integer.MIN_VALUE marks a character with no cached entry.
        int cachedPosition = positionCache.get(firstLetterOfSection, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != cachedPosition) {
            if (cachedPosition >= 0) {
                // Exact section position
                return cachedPosition;
            } else {
                // A negative value marks the upper bound of the search.
                end = -cachedPosition;
            }
        }

        if (section > 0) {
            // A cached start of the previous section bounds where the search begins.
            int cached = positionCache.get(sourceText.charAt(section - 1), Integer.MIN_VALUE);
            if (cached != Integer.MIN_VALUE) {
                start = Math.abs(cached);
            }
        }

        // Binary search for the first item whose first letter is not before the section. Items
        // must be sorted in the collator's order.
        int middle = (start + end) / 2;
        while (middle < end) {
            T currentItem = items.get(middle);
            String key = getItemKey(currentItem);
            // Null keys are skipped by stepping back one item, stopping at the search start.
            if (key == null) {
                if (middle <= start) {
                    break;
                } else {
                    middle--;
                    continue;
                }
            }
            int sectionDiff = compareSections(key, sectionLabel);
            if (sectionDiff == 0) {
                end = middle;
                if (start == middle) {
                    // We have entered the desired section.
                    break;
                }
            } else if (sectionDiff < 0) {
                if (middle + 1 < itemCount) {
                    start = middle + 1;
                } else {
                    // We have entered the very last section.
                    middle = itemCount;
                    break;
                }
            } else {
                end = middle;
            }
            middle = (start + end) / 2;
        }

        // Cached until addItems or setItems clears the cache.
        positionCache.put(firstLetterOfSection, middle);
        return middle;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (items.isEmpty()) {
            return 0;
        }
        // Positions past the end are clamped to the last item.
        if (position >= items.size()) {
            position = items.size() - 1;
        }
        final T item = items.get(position);
        String key = getItemKey(item);
        if (key != null) {
            // Returns the first section whose label matches the key's first letter under the
            // collator. A null key or no match gives section 0.
            for (int i = 0; i < sourceLength; i++) {
                if (compareSections(key, Character.toString(sourceText.charAt(i))) == 0) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public void addItems(List<T> items) {
        this.items.addAll(items);
        // Positions shift when items are added, so cached starts are dropped.
        sectionPositionCache.clear();
    }

    @Override
    public void setItems(List<T> items) {
        // Copies the list, so later changes to the caller's list do not affect the index. addItems
        // appends to this copy.
        this.items = new ArrayList<>(items);
        sectionPositionCache.clear();
    }

    /**
     * Check if an item key is in the same section.
     *
     * @param key a key of an item being indexed
     * @param sectionLabel a label of the section being checked
     * @return and integer, < 0, 0 or > 0 - similarly to {@link Comparable#compareTo}.
     */
    protected int compareSections(String key, String sectionLabel) {
        String firstLetter;
        if (key.length() == 0) {
            // An empty key is placed in the first section.
            firstLetter = sectionLabels[0];
        } else {
            firstLetter = key.substring(0, 1);
        }
        // Only the first character is compared, e.g. "apple" against "A" gives 0.
        return collator.compare(firstLetter, sectionLabel);
    }
}
