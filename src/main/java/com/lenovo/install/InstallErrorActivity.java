/*
 * Shows an install-error screen for the package named by the uri intent extra. If parsing fails,
 * it shows the parse-error icon and message. Otherwise it shows the app's icon and label, and when
 * the extra is present it uses the desc intent extra as a string resource for the message. The
 * close button finishes the activity.
 */
package com.lenovo.install;

import android.app.Activity;
import android.content.pm.PackageParser;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;

public class InstallErrorActivity extends Activity {
    private TextView closeButton;
    private ImageView iconView;
    private TextView appNameView;
    private TextView messageView;
    private PackageParser.Package packageInfo;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_error);
        closeButton = (TextView)findViewById(R.id.close_button);
        messageView = (TextView)findViewById(R.id.error_message);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        appNameView = (TextView)findViewById(R.id.app_name);
        iconView = (ImageView)findViewById(R.id.app_icon);
        packageInfo = InstallHelper.parsePackage(Uri.parse(getIntent().getStringExtra("uri")));
        if (packageInfo == null) {
        	iconView.setImageResource(R.drawable.ic_parse_error);
        	messageView.setText(R.string.parse_package_failed);
        } else {
        	// The uri extra is parsed again here so the label and icon can be looked up from the
        	// same location.
        	InstallHelper.LabelAndIcon ai = InstallHelper.getLabelAndIcon(this, packageInfo.applicationInfo, Uri.parse(getIntent().getStringExtra("uri")));
        	iconView.setImageDrawable(ai.icon);
        	appNameView.setText(ai.label);
        	// -1 marks an absent desc extra. In that case the message view keeps the text it was
        	// given by the layout.
        	if (getIntent().getIntExtra("desc", -1) != -1) {
        		messageView.setText(getIntent().getIntExtra("desc", -1));
        	}
        }
        
	}

}
