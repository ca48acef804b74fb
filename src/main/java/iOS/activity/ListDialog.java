/*
 * Extends the base dialog with a vertical column of buttons, one per entry of a LinkedHashMap from
 * Integer id to title, in insertion order. onCreate installs the column as the custom content and
 * renders any stored entries. setButtons renders at once if the column exists and otherwise only
 * stores the map. A click reports the entry's id to the item listener and dismisses the dialog.
 */
package iOS.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListDialog extends IosDialog {

  public ListDialog(Context context) {
    super(context);
    initCancelable();
  }

  private void initCancelable() {
    setCanceledOnTouchOutside(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after the base onCreate has found its content container, so setCustomView can show the
    // column there.
    findViews();
    renderButtons(buttons);
  }

  private void findViews() {
    itemContainer = new LinearLayout(this.getContext());
    itemContainer.setOrientation(LinearLayout.VERTICAL);
    this.setCustomView(itemContainer);
  }

  /**
   * Before onCreate the column is null and rendering is skipped, so the stored map is drawn later.
   */
  public void setButtons(LinkedHashMap items) {
    renderButtons(items);
    buttons = items;
  }

  private void renderButtons(LinkedHashMap items) {
    if (itemContainer == null)
      return;
    itemContainer.removeAllViews();
    if (items == null)
      return;
    // 4 dp between buttons, converted to pixels, for example 8 at density 2.
    int buttonSpacing =
            Math.round(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            4.0F,
                            this.getContext().getResources()
                                    .getDisplayMetrics()
                    )
            );
    LayoutInflater layoutInflater = this.getLayoutInflater();
    for (Object o : items.entrySet()) {
      Map.Entry mapEntry = (Map.Entry) o;
      // Keys must be Integers or this cast throws. Titles come from each value's toString.
      int id =
              (Integer) mapEntry.getKey();
      String itemTitle =
              mapEntry.getValue().toString();
      Button button =
              (Button) layoutInflater
                      .inflate(net.norteza.res.Layout.dialog_button, null);
      button.setText(itemTitle);
      button.setOnClickListener(
              new ItemClickListener(this, id));
      LinearLayout.LayoutParams layoutParams =
              new LinearLayout.LayoutParams(
                      LinearLayout.LayoutParams.FILL_PARENT,
                      LinearLayout.LayoutParams.WRAP_CONTENT
              );
      // Only buttons after the first get the top gap.
      if (itemContainer.getChildCount() > 0)
        layoutParams.topMargin = buttonSpacing;
      itemContainer.addView(button, layoutParams);
    }
  }

  public void setOnItemClickListener(
          ItemSelectListener itemSelectListener) {
    listener = itemSelectListener;
  }

  /**
   * Package-private, so row handlers read the current listener at click time.
   */
  ItemSelectListener listener;
  private LinkedHashMap buttons;
  private LinearLayout itemContainer;

}
