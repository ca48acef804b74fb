/*
 * Orders app items by title for sorting; compare casts both arguments to AppItem and passes them
 * to compareTitles, which uses String.compareTo, so the order is case-sensitive.
 */
package com.peldarex.ilauncher;

import java.util.Comparator;

class AppTitleComparator implements Comparator
{
    final ActivityAppManagement manager;

    AppTitleComparator(ActivityAppManagement manager)
    {
        super();
        this.manager = manager;
    }

    @Override
    public int compare(Object app1, Object app2)
    {
        return compareTitles((AppItem)app1, (AppItem)app2);
    }

    public int compareTitles(AppItem app1, AppItem app2)
    {
        // A null item or a null title makes the pair compare as equal (0).
        int result = 0;
        if(app1 != null && app2 != null)
        {
            String s1 = app1.getTitle();
            String s2 = app2.getTitle();
            if(s1 != null && s2 != null)
                result = s1.compareTo(s2);
        }
        return result;
    }
}
