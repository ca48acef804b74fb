package iOS.activity;

import android.view.View;

/**
 * Reports the chosen item's key, then dismisses the list dialog.
 */
class ItemClickListener implements View.OnClickListener {

  @Override
  public void onClick(View view) {
    if (dialog.listener != null)
      dialog.listener.onItemClick(position);
    dialog.dismiss();
  }

  final ListDialog dialog;
  private final int position;

  ItemClickListener(ListDialog dialog, int position) {
    super();
    this.dialog = dialog;
    this.position = position;
  }

}
