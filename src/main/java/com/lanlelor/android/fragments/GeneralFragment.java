/*
 * Gives subclasses a reference to the activity the fragment was attached to.
 */
package com.lanlelor.android.fragments;

import android.app.Activity;
import android.app.Fragment;

public class GeneralFragment extends Fragment {

	public Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Saved here because onAttach runs before onCreate, so subclasses can use mActivity there.
		mActivity = activity;
	}
}
