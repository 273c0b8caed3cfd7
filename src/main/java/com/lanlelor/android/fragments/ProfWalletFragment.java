/*
 * Shows a professional's paid and unpaid balances, fetched from a Parse table. On creation it
 * checks connectivity, shows the host activity's loader and starts a background query for the
 * first ProfessionalBalance row. The callback hides the loader and writes both amounts as dollar
 * strings into the two text views, or hands the error to the host. The host must be a
 * GeneralActivity, since every path casts mActivity to it.
 */
package com.lanlelor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.GeneralActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.ProfessionalBalance;
import com.lanlelor.android.utils.MyUtility;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class ProfWalletFragment extends GeneralFragment {

	private TextView				paid;
	private TextView				notPaid;

	/**
	 * The arguments bundle is empty; it only gives the fragment a non-null argument set.
	 */
	public static ProfWalletFragment newInstance() {
		ProfWalletFragment fragment = new ProfWalletFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs from onCreate, so the query starts before onCreateView has assigned paid and
		// notPaid; the views exist by the time the callback writes to them.
		bindFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_prof_wallet, container, false);
		paid = (TextView) view.findViewById(R.id.prof_dashboard_paid_value);
		notPaid = (TextView) view.findViewById(R.id.prof_dashboard_not_paid_value);
		return view;
	}

	public void bindFragment() {
		if (MyUtility.isNetworkAvailable(mActivity)) {
			// The loader can be absent, so it is only shown when the host returns one.
			if (((GeneralActivity) mActivity).getLoader() != null)
				((GeneralActivity) mActivity).getLoader().show();
			getWalletValues();
		} else
			((GeneralActivity) mActivity).showNoInternetPopup();
	}

	private void getWalletValues() {
		// getFirstInBackground returns only one row of the table, with no filter added here, and
		// delivers it on the callback.
		ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.ProfessionalBalance);
		query.getFirstInBackground(new GetCallback<ParseObject>() {

			@Override
			public void done(ParseObject object, ParseException e) {
				if (((GeneralActivity) mActivity).getLoader() != null)
					((GeneralActivity) mActivity).getLoader().hide();
				if (e == null) {
					// Each amount is read as a double, passed through MyUtility.roundToPlace with
					// 2 and then getNumberInLocaleFormat, and prefixed with "$".
					paid.setText("$"
							+ MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(
									object.getDouble(ProfessionalBalance.paid), 2))));
					notPaid.setText("$"
							+ MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(
									object.getDouble(ProfessionalBalance.remaining), 2))));
				} else {
					((GeneralActivity) mActivity).handleError(e);
				}
			}
		});
	}
}
