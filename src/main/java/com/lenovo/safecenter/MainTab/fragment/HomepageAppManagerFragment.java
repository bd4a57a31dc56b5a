/*
 * Homepage tile for app management. onCreateView inflates the shared homepage item layout with the
 * app manager icon and a fixed Chinese label. onActivityCreated then makes the whole tile open the
 * apps manager main activity, so it relies on the view stored by onCreateView.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

public class HomepageAppManagerFragment extends Fragment {
	private View view;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The target is named by a string through setClassName, so a renamed or removed
				// activity only fails when the tile is clicked, not at compile time.
				HomepageAppManagerFragment.this
						.startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.amg.ui.AppsManagerMainActivity"));
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.homepage_item, container,
				false);

		ImageView iconImageView = (ImageView) view.findViewById(R.id.item_icon);
		TextView itemTextView = (TextView) view.findViewById(R.id.item_name);

		iconImageView
				.setImageResource(R.drawable.ic_app_manager);
		itemTextView.setText("应用管理");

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
