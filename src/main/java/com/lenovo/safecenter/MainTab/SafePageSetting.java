package com.lenovo.safecenter.MainTab;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.AppResources;
import com.lenovo.safecenter.browser.BrowserHomePage;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.utils.ActivityTracker;
import galdevio.app.GaldevioContext;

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
        setContentView(AppResources.LayoutRes.safePageSetting);
        statusIcon = (ImageView) findViewById(AppResources.IdRes.statusIcon);
        statusText = (TextView) findViewById(AppResources.IdRes.statusText);
        actionText = (TextView) findViewById(AppResources.IdRes.actionText);
        actionText
                .setText(AppResources.StringIds.safePageAction);
        findViewById(AppResources.IdRes.hiddenRowOne).setVisibility(View.GONE);
        findViewById(AppResources.IdRes.hiddenRowTwo).setVisibility(View.GONE);
        findViewById(AppResources.IdRes.safePagePanel)
                .setVisibility(View.VISIBLE);

        // The icon doubles as the toggle, handled in onClick.
        statusIcon.setOnClickListener(this);

        enableHint = (TextView) findViewById(AppResources.IdRes.enableHint);
        disableHint = (TextView) findViewById(AppResources.IdRes.disableHint);

        GaldevioContext context = (GaldevioContext) getApplicationContext();
        // Read once here and never re-read, so a change while the screen is open is not seen.
        enabled = context.isRooted();
        if (enabled == false) {
            enableHint.setVisibility(View.VISIBLE);
        }

        settingsHelper = new BrowserHomePage();
        // When not enabled, the switch shows off whatever BrowserHomePage reports.
        if (!enabled) {
            statusIcon.setImageResource(AppResources.DrawableRes.switchOff);
            statusText
                    .setText(AppResources.StringIds.safePageOff);
        } else {
            if (BrowserHomePage.isHomePageOn(this)) {
                statusIcon.setImageResource(AppResources.DrawableRes.switchOn);
                statusText
                        .setText(AppResources.StringIds.safePageOn);
            } else {
                statusIcon.setImageResource(AppResources.DrawableRes.switchOff);
                statusText
                        .setText(AppResources.StringIds.safePageOff);
            }
        }
        setTitleBar(Integer.valueOf(AppResources.DrawableRes.safePageIcon),
                AppResources.StringIds.safePageTitle,
                null);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.lenovo.safecenter.AppResources.IdRes.titleBarBack) {
            finish();
        } else if (id == com.lenovo.safecenter.AppResources.IdRes.statusIcon) {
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
                    statusIcon.setImageResource(AppResources.DrawableRes.switchOff);
                    statusText
                            .setText(AppResources.StringIds.safePageOff);
                } else {
                    // Tracked only when turning the page on.
                    ActivityTracker.trackSafePageOn(this);
                    settingsHelper.setHomePageOn(this, true);
                    statusIcon.setImageResource(AppResources.DrawableRes.switchOn);
                    statusText
                            .setText(AppResources.StringIds.safePageOn);
                }
            }
        }
    }

}
