/*
 * Base item of the preference tree: title, key, summary and text come from XML attributes, values
 * are read and written in the manager's SharedPreferences under key, and title or text changes
 * invalidate the parent group's adapter. The manager must be set before any persist or
 * getPersisted call.
 */
package iOS.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

public class Preference {

	private Context ctx;
	protected String title;
	protected String key;
	protected String summary;
	private String text;
	private OnPreferenceClickListener onClickListener;
	PreferenceGroup parent;
	PreferenceScreenManager manager;
	
	public Preference(Context context) {
		this(context, null);
	}

	public Preference(Context context, AttributeSet attrs) {
		this.ctx = context;
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.title, android.R.attr.key, android.R.attr.summary, android.R.attr.text });
			title = ta.getString(0);
			key = ta.getString(1);
			summary = ta.getString(2);
			text = ta.getString(3);
			ta.recycle();
		}
	}
	
	public String getTitle() {
		return title;
    }
	
	public String getKey() {
		return key;
    }

    public Context getContext() {
        return ctx;
    }

    public String getSummary() {
		return summary;
	}

    public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
		if (parent != null) {
			// Runs only when attached to a group, and that group's adapter must exist by then.
			parent.adapter.notifyDataSetInvalidated();
		}
	}
	
	public void setTitle(String title) {
		this.title = title;
		if (parent != null) {
			parent.adapter.notifyDataSetInvalidated();
		}
	}
	
	protected boolean persistBoolean(boolean value) {
		SharedPreferences sp = manager.getSharedPreferences();
		// Reading with !value as the default makes a missing key count as a change: saving true
		// with no entry reads false and writes.
		if (sp.getBoolean(key, !value) != value) {
			Editor ed = sp.edit();
			ed.putBoolean(key, value);
			commit(ed);
		}
		return true;
	}
	
	protected boolean persistString(String value) {
		SharedPreferences sp = manager.getSharedPreferences();
		String old = sp.getString(key, null);
		// Writes only when the values differ, two nulls counting as equal: null to "a" writes,
		// while "a" to "a" and null to null do not.
		if (((old == null || !old.equals(value)) && (old != null || value != null))) {
			Editor ed = sp.edit();
			ed.putString(key, value);
			commit(ed);
		}
		return true;
	}
	
	protected boolean getPersistedBoolean(boolean def) {
		return manager.getSharedPreferences().getBoolean(key, def);
	}

	protected String getPersistedString(String def) {
		return manager.getSharedPreferences().getString(key, def);
	}
	
	@SuppressLint("NewApi")
	private static void commit(Editor ed) {
		// apply, added in Gingerbread, writes to disk asynchronously; earlier versions fall back
		// to the blocking commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			ed.apply();
		} else {
			ed.commit();
		}
	}
	
	public void setOnPreferenceClickListener(OnPreferenceClickListener l) {
		onClickListener = l;
	}
	
	@Override
	public String toString() {
		return title;
	}
	
	void onClick() {
		if (onClickListener != null) {
			onClickListener.onPreferenceClick(this);
		}
	}
}
