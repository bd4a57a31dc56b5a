/*
 * Fragment showing a list of contacts read from AppDbHelper, plus three buttons that open dialogs
 * or screens. onCreateView only builds the views; the adapter is replaced in onResume, so rows
 * added or removed on the screens it starts appear when the user returns. Each dialog choice is
 * turned into an intent extra by its position in the string array.
 */
package com.lenovo.safecenter.safemode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.AppListAdapter;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.permission.AppDbHelper;

/**
 * The contacts page of SafeMainActivity: the private contacts, and the ways to add one (by hand,
 * HandActivity; from the contacts, the call log or the messages, AddContract with fromtype 0, 1, 2),
 * to delete their messages, or their calls and messages (ManWhiteSms with type 0, 1), and the
 * safe-mode settings (NewContractSetting). The list is read again whenever the page is shown.
 */
public class WhiteContactFragment extends Fragment implements View.OnClickListener {
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.white_contact_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.contact_list);
		// ListView shows the empty view whenever the adapter has no rows.
		listView.setEmptyView(rootView.findViewById(R.id.empty_text));
		rootView.findViewById(R.id.add_contact_button).setOnClickListener(this);
		rootView.findViewById(R.id.delete_records_button).setOnClickListener(this);
		rootView.findViewById(R.id.safe_settings_button).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh AppDbHelper query and a fresh adapter are built on every resume; nothing is
		// cached between visits.
		listView.setAdapter(new AppListAdapter(getActivity(), new AppDbHelper(getActivity()).queryContacts(), 0));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_contact_button) {
			new CustomDialog.DialogBuilder(getActivity()).setTitle(R.string.add_contact_title)
					.setItems(R.array.add_contact_sources, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Position 0 of add_contact_sources is entry by hand. Positions 1..3
							// become fromtype 0..2, so choice 2 sends fromtype 1.
							if (which == 0) {
								startActivity(new Intent(getActivity(), HandActivity.class));
							} else {
								startActivity(new Intent(getActivity(), AddContract.class).putExtra("fromtype", which - 1));
							}
						}
					}).show();
		} else if (v.getId() == R.id.delete_records_button) {
			new CustomDialog.DialogBuilder(getActivity()).setTitle(R.string.delete_records_title)
					.setItems(R.array.delete_records_choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The chosen position is passed unchanged as type, so
							// delete_records_choices must list its entries in ManWhiteSms's type
							// order.
							startActivity(new Intent(getActivity(), ManWhiteSms.class).putExtra("type", which));
						}
					}).show();
		} else if (v.getId() == R.id.safe_settings_button) {
			startActivity(new Intent(getActivity(), NewContractSetting.class));
		}
	}
}
