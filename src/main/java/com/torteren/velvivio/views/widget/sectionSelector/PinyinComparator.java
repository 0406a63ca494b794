package com.torteren.velvivio.views.widget.sectionSelector;

import java.util.Comparator;

/**
 * Orders items by their sort letters, with "#" (names not starting with A-Z) last.
 */
public class PinyinComparator implements Comparator<BaseSortModel> {

    @Override
    public int compare(BaseSortModel o1, BaseSortModel o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        } else if (l1.equals("#")) {
            return 1;
        } else if (l2.equals("#")) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
