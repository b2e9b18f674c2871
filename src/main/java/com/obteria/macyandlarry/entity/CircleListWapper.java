/*
 * Keeps the shown themes in one final list and appends older pages to it without duplicates.
 * getIdStr turns the held ids into one comma-joined string.
 */
package com.obteria.macyandlarry.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The themes a paged list shows. items is one list for the whole life of the wrapper, so an
 * adapter can hold it; older pages are appended to it.
 */
public class CircleListWapper<T extends MessageTheme> {

    public final List<T> items = new ArrayList<T>();

    /**
     * Appends an older page, skipping themes already in the list.
     */
    public void addOldData(List<T> oldData) {
        if (oldData == null) {
            return;
        }
        for (T item : oldData) {
            // contains relies on T's equals and scans the whole list, so duplicates are skipped
            // only as far as equals matches them.
            if (item != null && !items.contains(item)) {
                items.add(item);
            }
        }
    }

    /**
     * The ids of all items joined with ",", "" when there are none.
     */
    public String getIdStr() {
        // LinkedHashSet drops repeated ids while keeping list order: ids a, b, a become "a,b".
        Set<String> ids = new LinkedHashSet<String>();
        for (T item : items) {
            if (item != null) {
                ids.add(item.id);
            }
        }
        return HWContentStatus.joinIds(ids);
    }
}
