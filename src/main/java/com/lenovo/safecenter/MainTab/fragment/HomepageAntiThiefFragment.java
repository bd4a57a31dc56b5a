/*
 * Homepage tile for the anti-theft feature. onCreateView inflates the shared homepage item layout
 * with the anti-theft icon and label. onActivityCreated attaches the click handler to that stored
 * view, so it depends on onCreateView having run first. With a password set, a click shows the
 * password dialog for the anti-theft settings action and posts message 1 to the handler 500 ms
 * later. Without a password, it starts that settings action directly.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.dialog.PasswordDialogs;
import com.lenovo.safecenter.utils.PasswordUtils;
import com.lenovo.safecenter.R;

public class HomepageAntiThiefFragment extends Fragment {
	private View view;

	/**
	 * Bound to the looper of the thread that builds the fragment. It acts only on what == 1,
	 * toggling the soft input through the hosting activity, and ignores every other code.
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PasswordUtils.isPasswordSet(getActivity())) {
					PasswordDialogs.showPasswordDialog("com.lenovo.safecenter.AgainstTheftSet",
									getActivity(), 1);
					// show the soft keyboard once the password dialog is up
					handler.sendEmptyMessageDelayed(1, 500);
				} else {
					Intent intent = new Intent(
							"com.lenovo.safecenter.AgainstTheftSet");
					// CLEAR_TOP removes activities above an existing instance of the settings
					// screen instead of stacking a second copy on top of it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.homepage_item, container, false);

		ImageView iconImageView = (ImageView) view
				.findViewById(R.id.item_icon);
		TextView itemTextView = (TextView) view
				.findViewById(R.id.item_name);

		iconImageView.setImageResource(R.drawable.ic_anti_thief);
		itemTextView.setText(R.string.anti_thief);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
