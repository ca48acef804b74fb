/*
 * Confirmed action that sorts the launcher's icons by label with TitleComparator, lays them out
 * again in that order through layoutItems and shows a toast; nothing here keeps the old order.
 */
package com.peldarex.ilauncher;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Collections;
import java.util.Vector;

class RearrangeConfirmListener implements DialogInterface.OnClickListener {

    private final LauncherActivity launcher;
    final RearrangeIconsListener rearrangeListener;

    RearrangeConfirmListener(RearrangeIconsListener rearrangeListener,
                             LauncherActivity launcher) {
        this.rearrangeListener = rearrangeListener;
        this.launcher = launcher;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The Vector returned by collectIcons is sorted in place before layoutItems receives it.
        Vector icons = launcher.collectIcons(false, false);
        Collections.sort(icons, new TitleComparator(this));
        launcher.layoutItems(icons);
        Toast.makeText(launcher, R.string.message_icon_rearranged, Toast.LENGTH_SHORT).show();
    }

}
