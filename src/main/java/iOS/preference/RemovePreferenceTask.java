/*
 * Runnable that detaches one preference from its group. It first drops the row from the group's
 * adapter and notifies it, only when the group has an adapter. It then removes the preference from
 * the group's children and clears its parent link.
 */
package iOS.preference;

class RemovePreferenceTask implements Runnable
{
    final PreferenceGroup group;
    private final Preference preference;
    
    RemovePreferenceTask(PreferenceGroup preferenceGroup, Preference preference)
    {
        this.group = preferenceGroup;
        this.preference = preference;
    }

    @Override
    public void run() {
        if (group.adapter != null) {
            group.adapter.remove(preference);
            group.adapter.notifyDataSetChanged();
        }
        group.children.remove(preference);
        preference.parent = null;
    }
}
