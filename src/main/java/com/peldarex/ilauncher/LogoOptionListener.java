/*
 * Handles the choice made in the logo option dialog, where each item's key is a string resource
 * ID. Change starts the image picker through the fragment, remove deletes the stored logo from the
 * launcher's database, and any other ID does nothing.
 */
package com.peldarex.ilauncher;

import iOS.activity.ItemSelectListener;

class LogoOptionListener implements ItemSelectListener {

    private final LauncherActivity launcher;
    final ChangeLogoListener changeLogoListener;

    LogoOptionListener(ChangeLogoListener changeLogoListener,
                       LauncherActivity launcher) {
        this.changeLogoListener = changeLogoListener;
        this.launcher = launcher;
    }

    @Override
    public void onItemClick(int res) {
        switch (res) {
            case R.string.change_logo:
                changeLogoListener.settings.pickImage();
                break;
            case R.string.remove_logo:
                launcher.database.deleteLogo();
                break;
        }
    }
}
