package com.dorlarel.feimang.Baseclass;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Support Fragment base that keeps the host activity from onAttach and looks views up in the
 * fragment's own view, the one returned by onCreateView.
 */
public class MyBaseFragment extends Fragment {
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * Valid from onActivityCreated on, once onCreateView has returned the fragment's view.
	 */
	public View findViewById(int id) {
		return getView().findViewById(id);
	}
}
