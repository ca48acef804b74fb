/*
 * On any dialog dismissal, detaches the shared EditText from the dialog so the next dialog can
 * host it again.
 */
package iOS.preference;

import android.content.DialogInterface;

class EditTextDismissListener implements DialogInterface.OnDismissListener
{
  final EditTextPreference preference;
  
  EditTextDismissListener(EditTextPreference preference)
  {
    this.preference = preference;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    this.preference.detachEditText();
  }
}
