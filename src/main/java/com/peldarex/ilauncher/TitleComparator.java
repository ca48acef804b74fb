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

    public int compareByTitle(ItemInfo compare, ItemInfo compare2) {
        String compareToInto = compare.getLabel();
        String gotoCompareIntoDetails2 = compare2.getLabel();
        // A null label sorts as an empty string, so it comes before every other label instead of
        // throwing.
        if (compareToInto == null) compareToInto = "";
        if (gotoCompareIntoDetails2 == null) gotoCompareIntoDetails2 = "";
        return compareToInto.compareTo(gotoCompareIntoDetails2);
    }

}
