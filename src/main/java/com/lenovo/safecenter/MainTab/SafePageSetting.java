package com.lenovo.safecenter.MainTab;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.browser.BrowserHomePage;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.utils.ActivityTracker;
import galdevio.app.b_2;

/**
 * Switch for the browser safe home page. It is only operable when the application context reports
 * enabled.
 */
public class SafePageSetting extends BaseTitleActivity {

    private TextView statusText;

    private ImageView statusIcon;

    private TextView actionText;

    private TextView enableHint;

    private TextView disableHint;

    private boolean enabled = false;

    private BrowserHomePage settingsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safePageSetting);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        statusText = (TextView) findViewById(R.id.statusText);
        actionText = (TextView) findViewById(R.id.actionText);
        actionText
                .setText(R.string.safePageAction);
        findViewById(R.id.hiddenRowOne).setVisibility(View.GONE);
        findViewById(R.id.hiddenRowTwo).setVisibility(View.GONE);
        findViewById(R.id.safePagePanel)
                .setVisibility(View.VISIBLE);

        // The icon doubles as the toggle, handled in onClick.
        statusIcon.setOnClickListener(this);

        enableHint = (TextView) findViewById(R.id.enableHint);
        disableHint = (TextView) findViewById(R.id.disableHint);

        b_2 context = (b_2) getApplicationContext();
        // Read once here and never re-read, so a change while the screen is open is not seen.
        enabled = context.b_();
        if (enabled == false) {
            enableHint.setVisibility(View.VISIBLE);
        }

        settingsHelper = new BrowserHomePage();
        // When not enabled, the switch shows off whatever BrowserHomePage reports.
        if (!enabled) {
            statusIcon.setImageResource(R.drawable.switchOff);
            statusText
                    .setText(R.string.safePageOff);
        } else {
            if (BrowserHomePage.isHomePageOn(this)) {
                statusIcon.setImageResource(R.drawable.switchOn);
                statusText
                        .setText(R.string.safePageOn);
            } else {
                statusIcon.setImageResource(R.drawable.switchOff);
                statusText
                        .setText(R.string.safePageOff);
            }
        }
        initTitleBar(Integer.valueOf(R.drawable.safePageIcon),
                R.string.safePageTitle,
                null);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.lenovo.safecenter.R.id.titleBarBack) {
            finish();
        } else if (id == com.lenovo.safecenter.R.id.statusIcon) {
            // Not enabled: a tap changes no setting and only swaps the enable hint for the disable
            // hint.
            if (!enabled) {
                enableHint.setVisibility(View.GONE);
                disableHint.setVisibility(View.VISIBLE);
            } else {
                // The current state is read from BrowserHomePage on each tap, not from the icon,
                // so the icon follows the stored setting.
                if (BrowserHomePage.isHomePageOn(this)) {
                    settingsHelper.setHomePageOn(this, false);
                    statusIcon.setImageResource(R.drawable.switchOff);
                    statusText
                            .setText(R.string.safePageOff);
                } else {
                    // Tracked only when turning the page on.
                    ActivityTracker.trackSafePageOn(this);
                    settingsHelper.setHomePageOn(this, true);
                    statusIcon.setImageResource(R.drawable.switchOn);
                    statusText
                            .setText(R.string.safePageOn);
                }
            }
        }
    }

}
