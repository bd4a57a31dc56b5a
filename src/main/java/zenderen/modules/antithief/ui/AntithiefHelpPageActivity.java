package zenderen.modules.antithief.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lenovo.safecenter.AppResources;
import com.lenovo.safecenter.utils.ActivityTracker;

/**
 * Static help page; its only action is the back button.
 */
public class AntithiefHelpPageActivity extends Activity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.antithief_help_page);
		((TextView) findViewById(AppResources.IdRes.title_text)).setText(AppResources.StringIds.help_page_title);
		findViewById(AppResources.IdRes.title_back).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Tracking runs after super.onResume and before super.onPause, the same order as the other
		// screens.
		ActivityTracker.trackResume(this);
	}
	@Override
	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.title_back) {
			finish();
		}
	}
}
