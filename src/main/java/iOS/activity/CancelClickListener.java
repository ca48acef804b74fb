/*
 * Cancel button handler: passes the dialog and 0 to the dialog's cancel listener when one is set,
 * then cancels the dialog.
 */
package iOS.activity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

  @Override
  public void onClick(View view) {
    if (dialog.cancelListener != null)
      dialog.cancelListener.onClick(
              dialog,
              0
      );
    dialog.cancel();
  }

  final IosDialog dialog;

  CancelClickListener(IosDialog dialog) {
    super();
    this.dialog = dialog;
  }

}
