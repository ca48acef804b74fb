/*
 * Handler for one list dialog row: reports its id to the dialog's item listener when one is set,
 * then dismisses the dialog.
 */
package iOS.activity;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

  @Override
  public void onClick(View view) {
    if (dialog.listener != null)
      dialog.listener.onItemClick(id);
    dialog.dismiss();
  }

  final ListDialog dialog;
  private final int id;

  ItemClickListener(ListDialog dialog, int id) {
    super();
    this.dialog = dialog;
    this.id = id;
  }

}
