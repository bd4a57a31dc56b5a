/*
 * Static help page: it shows a titled layout, reports resume and pause to ActivityTracker like the
 * other screens, and closes when the title back control is tapped.
 */
package zenderen.modules.antithief.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.utils.ActivityTracker;

public class AntithiefHelpPageActivity extends Activity implements OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antithief_help_page);
		((TextView) findViewById(R.id.title_text)).setText(R.string.help_page_title);
		findViewById(R.id.title_back).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.trackResume(this);
	}
	@Override
	protected void onPause() {
		// trackPause runs before super.onPause, which mirrors onResume, where trackResume runs
		// after super.onResume.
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
		if (id == R.id.title_back) {
			finish();
		}
	}
}
