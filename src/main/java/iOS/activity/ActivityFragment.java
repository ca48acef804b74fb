package iOS.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import net.norteza.res.Anim;

/**
 * Fragment whose activity launches route through getActivity(), so outgoing intents get the caller's title
 * and the open animation.
 */
public class ActivityFragment extends Fragment {
	
	@Override
	public void startActivity(Intent intent) {
		getActivity().startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		intent.putExtra(FragmentTitleBarActivity.PREVIOUS_ACTIVITY_TITLE, getActivity().getTitle());
		super.startActivityForResult(intent, requestCode);
		// Runs right after the launch so the open animation replaces the default transition.
		getActivity().overridePendingTransition(Anim.activity_open_enter, Anim.activity_open_exit);
	}
}
