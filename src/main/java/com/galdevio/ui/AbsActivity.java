/*
 * Base screen that runs a fixed setup sequence in onCreate: set the subclass layout, wire an
 * optional back button to onBackPressed, then call initApplication followed by initData.
 * Subclasses supply only the layout id and those two hooks. The title and top-bar helpers look
 * views up by id in the layout that was set, so they only work after onCreate has set it.
 */
package com.galdevio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.R;

import galdevio.app.GaldevioActivity;

public abstract class AbsActivity extends GaldevioActivity{
	
	protected abstract int getLayoutId();
	
	protected abstract void initApplication();

	protected abstract void initData(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		// The back button is optional; a layout without btnBack simply gets no listener.
		View backView = findViewById(R.id.btnBack);
		if(backView!=null){
			backView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		initApplication();
		initData(savedInstanceState);
	}
	
	public void onPause() {
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	public void onRestart() {
		super.onRestart();
	}

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public final void setTopBarVisible(boolean visible) {
		View topbar = findViewById(R.id.btnMenu);
		if (visible) {
			topbar.setVisibility(View.VISIBLE);
		} else {
			topbar.setVisibility(View.GONE);
		}
	}

	public void setTitle(CharSequence title) {
		TextView title_view = (TextView) findViewById(R.id.function_title_text);
		title_view.setText(title);
	}
	
	public void setTitle(int title) {
		TextView title_v = (TextView) findViewById(R.id.function_title_text);
		if(title_v!=null){
			title_v.setText(title);
		}
	}
	
}
