package com.peldarex.ilauncher;

import java.util.Comparator;

/**
 * Orders ItemInfo objects by label using String.compareTo. This is case-sensitive, so uppercase
 * letters sort before lowercase.
 */
class TitleComparator implements Comparator {

    final RearrangeConfirmListener confirmListener;

    TitleComparator(RearrangeConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return this.compareByTitle((ItemInfo) obj1, (ItemInfo) obj2);
    }

    public int compareByTitle(ItemInfo item1, ItemInfo item2) {
        String label1 = item1.getLabel();
        String label2 = item2.getLabel();
        // A null label sorts as an empty string, so it comes before every other label instead of
        // throwing.
        if (label1 == null) label1 = "";
        if (label2 == null) label2 = "";
        return label1.compareTo(label2);
    }

}
