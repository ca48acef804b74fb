/*
 * Callback receiving the id of the row chosen in a list dialog.
 */
package iOS.activity;

public interface ItemSelectListener {

  void onItemClick(int id);

}
