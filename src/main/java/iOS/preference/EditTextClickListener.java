/*
 * OK-button handler for EditTextPreference's dialog: persists the edit field's current text as the
 * preference's string value.
 */
package iOS.preference;

import android.content.DialogInterface;

class EditTextClickListener implements DialogInterface.OnClickListener
{
  final EditTextPreference preference;
  
  EditTextClickListener(EditTextPreference preference)
  {
    this.preference = preference;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    this.preference.persistString(this.preference.getEditText().getText().toString());
  }
}
