/*
 * OK button handler: passes the dialog and 1 to the dialog's OK listener when one is set, then
 * dismisses the dialog.
 */
package iOS.activity;

import android.view.View;

class OkClickListener implements View.OnClickListener {

  @Override
  public void onClick(View view) {
    if (dialog.okListener != null)
      dialog.okListener.onClick(
              dialog,
              1
      );
    dialog.dismiss();
  }

  final IosDialog dialog;

  OkClickListener(IosDialog dialog) {
    super();
    this.dialog = dialog;
  }

}
