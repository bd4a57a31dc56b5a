/*
 * Builds a floating acceleration panel from float_window_accelerate. A circular progress ring and
 * large-digit labels show ProcessCleaner.getConfigValue() as a percentage, next to a managed-app
 * count, used and free storage, today's traffic and whether a traffic plan is set. Tapping the
 * accelerate button hides the ring and button, spins two icons in opposite directions, calls
 * killManagedApps, and posts message 1 to updateHandler one second later. That message calls
 * showIdleState to restore the ring, then refreshes the percentage and sets the app count to zero.
 * The other buttons only start activities.
 */
package com.lenovo.desktoptoast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.cleanmanager.CleanMainActivity;
import com.lenovo.performance.engine.ProcessCleaner;
import com.lenovo.safecenter.MainTab.ZendeRenMainActivity;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.TrafficQuotaReader;
import zenderen.modulelib.sim.SimcardInfo;
import com.lenovo.safecenter.R;

public class FloatWindowAKeyToAcclerate extends LinearLayout
{
  /**
   * One listener serves every clickable child and branches on the clicked view's id. A new button
   * needs an id branch here and a setOnClickListener call in the constructor.
   */
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    public final void onClick(View paramView)
    {
      Intent localIntent;
      if (paramView.getId() == R.id.float_setting){
          localIntent = new Intent(FloatWindowAKeyToAcclerate.this.getContext(), FloatWindowSettingActivity.class);
          FloatWindowAKeyToAcclerate.this.getContext().startActivity(localIntent);
      }else if (paramView.getId() == R.id.accelerate_button){
          // Swaps the idle ring and button for the accelerating layout and the two rotating icons;
          // showIdleState reverses each of these steps.
          progressView.setVisibility(View.GONE);
          accelerateButton.setVisibility(View.GONE);
          leftIcon.setVisibility(View.VISIBLE);
          rightIcon.setVisibility(View.VISIBLE);
          ((LinearLayout)findViewById(R.id.accelerating_layout)).setVisibility(View.VISIBLE);
          ((TextView)findViewById(R.id.accelerating_percent)).setText(ProcessCleaner.getConfigValue() + "%");
          // Repeat count -1 is Animation.INFINITE, so the icons keep spinning until showIdleState
          // clears their animations. Linear interpolation keeps the speed constant across repeats.
          clockwiseAnim.setDuration(1000L);
          clockwiseAnim.setRepeatCount(-1);
          clockwiseAnim.setInterpolator(new LinearInterpolator());
          counterClockwiseAnim.setDuration(1000L);
          counterClockwiseAnim.setRepeatCount(-1);
          counterClockwiseAnim.setInterpolator(new LinearInterpolator());
          leftIcon.startAnimation(counterClockwiseAnim);
          rightIcon.startAnimation(clockwiseAnim);
          // The idle state comes back on a fixed one-second timer, not when killManagedApps
          // finishes.
          accelerator.killManagedApps();
          Message localMessage = new Message();
          localMessage.what = 1;
          updateHandler.sendMessageDelayed(localMessage, 1000L);
      }else if (paramView.getId() == R.id.open_main){
          localIntent = new Intent(FloatWindowAKeyToAcclerate.this.getContext(), ZendeRenMainActivity.class);
          FloatWindowAKeyToAcclerate.this.getContext().startActivity(localIntent);
      }else if (paramView.getId() == R.id.open_clean){
          localIntent = new Intent(FloatWindowAKeyToAcclerate.this.getContext(), CleanMainActivity.class);
          FloatWindowAKeyToAcclerate.this.getContext().startActivity(localIntent);
      }else if(paramView.getId() == R.id.traffic_layout){
          localIntent = new Intent();
          // Implicit intent, resolved by its action and the default category rather than by a
          // named class.
          localIntent.setAction("com.lenovo.safecenter.net.traffic");
          localIntent.addCategory("android.intent.category.DEFAULT");
          FloatWindowAKeyToAcclerate.this.getContext().startActivity(localIntent);
      }
    }
  };
  private Button accelerateButton;
  private ProcessCleaner accelerator;
  private RotateAnimation clockwiseAnim;
  private RotateAnimation counterClockwiseAnim;
  private ImageView leftIcon;
  private ImageView rightIcon;
  private Spannable spannableText;
    private SimcardInfo trafficToken;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view. Only
     * what 1 does anything; every other message returns at once.
     */
    private Handler updateHandler = new Handler()
    {
        public final void handleMessage(Message paramMessage)
        {
            switch (paramMessage.what){
                default:
                    return;
                case 1:
                    showIdleState();
                    accelerateButton.setText("一键加速");
                    // After acceleration the percentage is read again from ProcessCleaner, and the
                    // app count is shown as 0 instead of calling countManagedApps again.
                    progressView.setProgress(ProcessCleaner.getConfigValue() / 100.0F);
                    ((TextView)findViewById(R.id.memory_percent)).setText(buildCountSpannable(ProcessCleaner.getConfigValue(), "%"));
                    ((TextView)findViewById(R.id.app_count)).setText(buildCountSpannable(0, "个"));
            }
        }
    };

    private CleanCircleProgressCustomView progressView;

    public FloatWindowAKeyToAcclerate(Context context, AttributeSet attrs){
        super(context, attrs);

        inflate(context, R.layout.float_window_accelerate, this);
        // The ProcessCleaner must exist before countManagedApps is called just below and before
        // any click reaches killManagedApps.
        accelerator = new ProcessCleaner(context);
        ((TextView)findViewById(R.id.memory_percent)).setText(buildCountSpannable(ProcessCleaner.getConfigValue(), "%"));
        ((TextView)findViewById(R.id.app_count)).setText(buildCountSpannable(accelerator.countManagedApps(), "个"));
        progressView = ((CleanCircleProgressCustomView)findViewById(R.id.progress_view));
        progressView.setProgress(ProcessCleaner.getConfigValue() / 100.0F);
        accelerateButton = ((Button)findViewById(R.id.accelerate_button));
        accelerateButton.setOnClickListener(clickListener);

        leftIcon = ((ImageView)findViewById(R.id.rotate_left));
        rightIcon = ((ImageView)findViewById(R.id.rotate_right));
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so both rotations turn about the icon's
        // center (0.5, 0.5). The clockwise one turns from 0 to 500 degrees per cycle and the other
        // from 360 back to 0.
        clockwiseAnim = new RotateAnimation(0.0F, 500.0F, 1, 0.5F, 1, 0.5F);
        counterClockwiseAnim = new RotateAnimation(360.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        ((TextView)findViewById(R.id.storage_used)).setText("已用:" + Formatter.formatFileSize(getContext(), StorageUtils.getTotalStorageSize() - StorageUtils.getAvailableStorageSize()));
        ((TextView)findViewById(R.id.storage_free)).setText("剩余:" + Formatter.formatFileSize(getContext(), StorageUtils.getAvailableStorageSize()));
        findViewById(R.id.float_setting).setOnClickListener(clickListener);
        findViewById(R.id.open_main).setOnClickListener(clickListener);
        findViewById(R.id.open_clean).setOnClickListener(clickListener);
        // Traffic figures come from the first SIM returned by NetMonitorManager. Its settings give
        // the monthly quota, and its stats give today's usage, which Formatter.formatFileSize
        // reads as bytes.
        NetMonitorManager localNetMonitorManager = NetMonitorManager.getInstance();
        trafficToken = localNetMonitorManager.getFirstSimcard(getContext());
        getContext();
        NetSettingsAccessor localNetSettingsAccessor = localNetMonitorManager.getTrafficSetting(trafficToken);
        TrafficQuotaReader localTrafficQuotaReader = localNetMonitorManager.getTrafficStats(getContext(), trafficToken);
        // "-1" means no monthly traffic plan has been set
        if ("-1".equals(String.valueOf(localNetSettingsAccessor.getMonthlyQuota(getContext()).getMonthlyQuotaMb())))
            ((TextView)findViewById(R.id.traffic_plan)).setText("未设置流量套餐");
        else
            ((TextView)findViewById(R.id.traffic_plan)).setText("设置流量套餐");
        long l = localTrafficQuotaReader.getTodayUsedTraffic(getContext());
        ((TextView)findViewById(R.id.traffic_today)).setText("今日已用:" + Formatter.formatFileSize(getContext(), l));
        findViewById(R.id.traffic_layout).setOnClickListener(clickListener);
    }

    /**
     * Returns the number followed by the unit, with the digits at 20dp and the next single
     * character at 10dp. For example, (45, "%") gives "45%" with spans over 0–2 and 2–3. Only the
     * first unit character is sized, and each call replaces the spannableText field.
     */
    private Spannable buildCountSpannable(int paramInt, String paramString)
    {
        this.spannableText = new SpannableString(paramInt + paramString);
        this.spannableText.setSpan(new AbsoluteSizeSpan(dpToPx(getContext(), 20.0F)), 0, ("" + paramInt).length(), 33);
        this.spannableText.setSpan(new AbsoluteSizeSpan(dpToPx(getContext(), 10.0F)), ("" + paramInt).length(), 1 + ("" + paramInt).length(), 33);
        return this.spannableText;
    }

    /**
     * Converts dp to pixels using the display density, adding 0.5 before the int cast to round to
     * the nearest pixel; e.g. 10dp at density 1.75 is 17.5 + 0.5 = 18px.
     */
    private static int dpToPx(Context paramContext, float paramFloat)
    {
        float f = paramContext.getResources().getDisplayMetrics().density;
        return (int)(0.5F + paramFloat * f);
    }

    /**
     * Restores the idle layout. clearAnimation is needed because the rotations repeat forever and
     * would otherwise keep running on the hidden icons.
     */
    public final void showIdleState()
    {
        accelerateButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.accelerating_layout)).setVisibility(View.GONE);
        leftIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        leftIcon.clearAnimation();
        rightIcon.clearAnimation();
    }
}
