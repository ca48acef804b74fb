/*
 * Shows a themed modal dialog with a title, an optional message, an optional custom content view
 * and optional OK and Cancel buttons. Each setter stores its value in a field and calls a matching
 * update method, which does nothing until onCreate has found the views. onCreate then replays all
 * stored values, so the dialog can be configured before or after it is first shown. The button
 * handlers read okListener and cancelListener at click time; OK dismisses the dialog while Cancel
 * cancels it.
 */
package iOS.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IosDialog extends Dialog {

  public IosDialog(Context context) {
    // The dialog theme resource is applied through the Dialog constructor.
    super(context, net.norteza.res.Style.Theme_iOS_Dialog);
    initCancelable();
  }

  private void initCancelable() {
    // Touching outside the window cancels the dialog.
    setCanceledOnTouchOutside(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before findViews looks up its children. The views must be found
    // before the update calls, which skip views that are still null.
    setContentView(net.norteza.res.Layout.dialog);
    configureWindow();
    findViews();
    setTitleText(titleText);
    updateMessage();
    updateOkButton();
    updateCancelButton();
    updateCustomView();
  }

  private void findViews() {
    contentContainer = (LinearLayout) findViewById(
            net.norteza.res.Id.content_container
    );
    titleView = (TextView) findViewById(
            net.norteza.res.Id.dialog_title
    );
    messageView = (TextView) findViewById(
            net.norteza.res.Id.dialog_message
    );
    buttonContainer = (LinearLayout) findViewById(
            net.norteza.res.Id.ok_cancel_container
    );
    okButton = (Button) findViewById(
            net.norteza.res.Id.button_ok
    );
    cancelButton = (Button) findViewById(
            net.norteza.res.Id.button_cancel
    );
  }

  private void configureWindow() {
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams =
            window.getAttributes();
    // Dims whatever is behind the dialog, with a dim amount of 0.3.
    layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    layoutParams.dimAmount = 0.3F;
    window.setAttributes(layoutParams);
  }

  private void setTitleText(String title) {
    if (titleView != null)
      titleView.setText(title);
  }

  /**
   * Goes through the CharSequence overload, so the text is also kept in titleText for onCreate to
   * replay.
   */
  @Override
  public void setTitle(int title) {
    setTitle(getContext().getString(title));
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    titleText = title.toString();
    setTitleText(titleText);
  }

  public void setMessage(int textResource) {
    setMessage(getContext().getString(textResource));
  }

  public void setMessage(String text) {
    messageText = text;
    updateMessage();
  }

  /**
   * Before onCreate only the field changes. A null message hides the view entirely.
   */
  private void updateMessage() {
    if (messageView != null)
      if (messageText == null) {
        messageView.setVisibility(View.GONE);
      } else {
        messageView.setText(messageText);
        messageView.setVisibility(View.VISIBLE);
      }
  }

  public void setCustomView(View view) {
    customView = view;
    updateCustomView();
  }

  /**
   * The container is emptied first, so repeated calls never add a view twice. With no custom view
   * the container is hidden.
   */
  private void updateCustomView() {
    if (contentContainer != null) {
      contentContainer.removeAllViews();
      if (customView != null) {
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.addView(customView);
      } else {
        contentContainer.setVisibility(View.GONE);
      }
    }
  }


  public void setOkButton(
          int textResource,
          DialogInterface.OnClickListener okClickListener) {
    setOkButton(
            getContext().getResources().getString(
                    textResource
            ),
            okClickListener
    );
  }

  public void setOkButton(
          String okButtonText,
          DialogInterface.OnClickListener okClickListener) {
    okText = okButtonText;
    okListener = okClickListener;
    updateOkButton();
  }

  /**
   * A button appears only once its text is set. Setting null text later leaves it showing with its
   * old text.
   */
  private void updateOkButton() {
    if (okButton != null && okText != null) {
      buttonContainer.setVisibility(View.VISIBLE);
      okButton.setVisibility(View.VISIBLE);
      okButton.setText(okText);
      okButton.setOnClickListener(new OkClickListener(this));
    }
  }

  public void setCancelButton(
          int textResource,
          DialogInterface.OnClickListener cancelClickListener) {
    setCancelButton(
            getContext().getResources().getString(
                    textResource
            ),
            cancelClickListener
    );
  }

  public void setCancelButton(
          String cancelButtonText,
          DialogInterface.OnClickListener cancelClickListener) {
    this.cancelText = cancelButtonText;
    this.cancelListener = cancelClickListener;
    updateCancelButton();
  }

  private void updateCancelButton() {
    if (cancelButton != null && cancelText != null) {
      buttonContainer.setVisibility(View.VISIBLE);
      cancelButton.setVisibility(View.VISIBLE);
      cancelButton.setText(cancelText);
      cancelButton.setOnClickListener(
              new CancelClickListener(this)
      );
      // With no OK text at this point, Cancel loses its right margin. onCreate updates OK first,
      // so during onCreate this check sees the OK text already stored.
      if (okText == null) {
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) cancelButton
                        .getLayoutParams();
        layoutParams.rightMargin = 0;
        cancelButton.setLayoutParams(layoutParams);
      }
    }
  }

  private TextView titleView;
  private TextView messageView;
  private Button okButton;
  private Button cancelButton;
  private View customView;

  private String titleText;
  private String messageText;
  private String okText;
  private String cancelText;

  /**
   * Package-private, so the click handlers read whichever listener is current when clicked.
   */
  DialogInterface.OnClickListener okListener;
  DialogInterface.OnClickListener cancelListener;

  private LinearLayout buttonContainer;
  private LinearLayout contentContainer;

}
