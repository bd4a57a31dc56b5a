package com.lenovo.safecenter.AppsManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.services.SafeCenterService;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.SafeModeState;
import com.lenovo.safecenter.utils.ToastUtils;

public class NotiSMSActivity extends Activity implements android.view.View.OnClickListener {
    Handler handler = new Handler() {

        public final void handleMessage(Message msg)
        {
            if(msg.what == 0)
            {
                finish();
                Toast.makeText(NotiSMSActivity.this, R.string.sendSucceeded, 0).show();
            } else
            if(msg.what == 1)
            {
                finish();
                Toast.makeText(NotiSMSActivity.this, R.string.sendFailed, 0).show();
            } else
            if(msg.what == 3)
                finish();
            else
            if(msg.what == 4)
            {
                finish();
                Toast.makeText(NotiSMSActivity.this, getString(R.string.closeNotice), 0).show();
            } else
            if(msg.what == 5)
                Toast.makeText(NotiSMSActivity.this, getString(R.string.statusNotice), 0).show();
            else
            if(msg.what == 6)
                Toast.makeText(NotiSMSActivity.this, getString(R.string.alertNotice), 0).show();
            else
            if(msg.what == 7)
                if(notificationType == 11)
                    blockButton.setText(String.format(getString(R.string.smsCountdown), new Object[] {
                        Integer.valueOf(8 - elapsedSeconds)
                    }));
                else
                    blockButton.setText(String.format(getString(R.string.networkCountdown), new Object[] {
                        Integer.valueOf(8 - elapsedSeconds)
                    }));
        }
    };
    long startTime;
    AppSafeFacade safeCenterManager;
    private int elapsedSeconds;
    private int notificationType;
    private int uid;
    TextView allowButton;
    TextView blockButton;
    private CheckBox rememberCheckBox;
    private TextView sendButton;
    private PackageManager packageManager;
    String appLabel;
    String packageName;
    String valueName;
    String phoneNumber;
    String messageBody;
    private String content;
    Context context;
    ProgressBar progressBar;
    private String tag;

    public NotiSMSActivity()
    {
        tag = "NotiSMSActivity";
        startTime = System.currentTimeMillis();
        elapsedSeconds = 0;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notiSmsActivity);
        if(Build.VERSION.SDK_INT >= 11)
            setFinishOnTouchOutside(false);
        packageManager = getPackageManager();
        context = this;
        safeCenterManager = AppSafeFacade.getInstance(this);
        Intent intent = getIntent();
        uid = intent.getIntExtra("uid", 0x2711);
        notificationType = intent.getIntExtra("pid", 0);
        content = intent.getStringExtra("content");
        packageName = intent.getStringExtra("packageName");
        valueName = intent.getStringExtra("valueName");
        ImageView iconView = (ImageView)findViewById(R.id.appIcon);
        TextView labelView = (TextView)findViewById(R.id.appLabel);
        TextView promptView = (TextView)findViewById(R.id.promptText);
        EditText contentText = (EditText)findViewById(R.id.smsContent);
        final TextView activity = (TextView)findViewById(R.id.actionButton);
        ScrollView contentScroll = (ScrollView)findViewById(R.id.smsScroll);
        rememberCheckBox = (CheckBox)findViewById(R.id.rememberCheck);
        allowButton = (TextView)findViewById(R.id.allowButton);
        blockButton = (TextView)findViewById(R.id.blockButton);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        int i;
        if(packageName == null)
        {
            appLabel = getText(R.string.defaultAppLabel).toString();
            iconView.setBackgroundResource(R.drawable.defaultAppIcon);
        } else
        {
            try
            {
                appLabel = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
                iconView.setBackgroundDrawable(packageManager.getApplicationIcon(packageName));
                if(AppSafeFacade.getState(packageName) == 1)
                {
                    activity.setText(R.string.actionDoneLabel);
                    activity.setEnabled(false);
                } else
                {
                    activity.setText(R.string.actionLabel);
                    activity.setEnabled(true);
                }
            }
            catch(PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        labelView.setText(appLabel);
        if(notificationType == 11)
        {
            // SMS request: content is "number,body"
            contentScroll.setVisibility(0);
            rememberCheckBox.setVisibility(8);
            phoneNumber = content.substring(0, content.indexOf(","));
            messageBody = content.substring(1 + content.indexOf(","), content.length());
            promptView.setText((new StringBuilder(String.valueOf(getString(R.string.smsPromptPrefix)))).append(phoneNumber).append(getString(R.string.smsPromptSuffix)).toString());
            contentText.setText((new StringBuilder(String.valueOf(getString(R.string.smsContentPrefix)))).append(messageBody).toString());
            allowButton.setText(R.string.smsAllowLabel);
            blockButton.setText(String.format(getString(R.string.smsCountdown), new Object[] {
                Integer.valueOf(8)
            }));
        } else
        {
            contentScroll.setVisibility(8);
            rememberCheckBox.setVisibility(0);
            Object[] formatArgs = new Object[1];
            String s = "";
            i = notificationType;
            switch(i)
            {
            case 16:
                s = "WLAN";
                break;

            case 17:
                s = "3G";
                break;

            case 51:
                s = getString(R.string.bluetoothName);
                break;

            default:
                break;
            }
            formatArgs[0] = s;
            promptView.setText(String.format(getString(R.string.networkPrompt), formatArgs));
            allowButton.setText(R.string.networkAllowLabel);
            blockButton.setText(String.format(getString(R.string.networkCountdown), new Object[] {
                Integer.valueOf(8)
            }));
        }
        View.OnClickListener clickListener = new View.OnClickListener() {

            public final void onClick(View v)
            {
                allowButton.setEnabled(false);
                blockButton.setEnabled(false);
                activity.setEnabled(false);
                int id = v.getId();
                if(id == R.id.allowButton)
                {
                    SafeCenterService.setDecision(valueName, 0);
                    finish();
                } else
                if(id == R.id.blockButton)
                {
                    SafeCenterService.setDecision(valueName, 1);
                    finish();
                } else
                if(id == R.id.actionButton)
                {
                    if(SafeCenterService.getDecision(valueName) == -1)
                        SafeCenterService.setDecision(valueName, 1);
                    progressBar.setVisibility(0);
                    (new Thread() {

                        public final void run()
                        {
                            Context context = NotiSMSActivity.this.context;
                            String s = packageName;
                            String s1 = appLabel;
                            String s2 = Long.toString(startTime);
                            if(SafeModeState.sendSms(context, s, s1, ToastUtils.encode(s2), phoneNumber, messageBody) == 2)
                            {
                                safeCenterManager.hasPackage(packageName);
                                handler.sendMessage(handler.obtainMessage(0));
                            } else
                            {
                                handler.sendMessage(handler.obtainMessage(1));
                            }
                        }
                    }).start();
                }
            }
        };
        allowButton.setOnClickListener(clickListener);
        blockButton.setOnClickListener(clickListener);
        activity.setOnClickListener(clickListener);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(17);
        attributes.width = -1;
        window.setAttributes(attributes);
    }

    protected void onResume()
    {
        super.onResume();
        ActivityTracker.trackResume(this);
        // Eight second countdown; applies the default decision if the user made none
        (new Thread() {

            public final void run()
            {
                while(elapsedSeconds < 8)
                {
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch(InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    elapsedSeconds = 1 + elapsedSeconds;
                    handler.sendMessage(handler.obtainMessage(7));
                    if(SafeCenterService.getDecision(valueName) != -1)
                        return;
                }
                if(SafeCenterService.getDecision(valueName) == -1)
                {
                    SafeCenterService.setDecision(valueName, 1);
                    finish();
                }
            }
        }).start();
    }

    protected void onPause()
    {
        ActivityTracker.trackPause(this);
        super.onPause();
        if(rememberCheckBox.isChecked())
        {
            AppSafeFacade facade = safeCenterManager;
            int i = SafeCenterService.getDecision(valueName);
            String s1 = packageName;
            String s = null;
            switch(notificationType)
            {
            case 17:
                s = "3g";
                break;

            case 16:
                s = "wifi";
                break;

            case 11:
                s = "sendmessage";
                break;

            case 51:
                s = "bluetooth";
                break;

            default:
                break;
            }
            facade.updateSelected(i, s1, s);
            AppSafeFacade.startSafeService();
            Intent intent = new Intent("com.lenovo.safecenter.refreshAppsManager");
            sendBroadcast(intent);
        }
    }

    public void onClick(View view)
    {
        allowButton.setEnabled(false);
        blockButton.setEnabled(false);
        sendButton.setEnabled(false);
        int id = view.getId();
        if(id == R.id.allowButton)
        {
            SafeCenterService.setDecision(valueName, 0);
            finish();
        } else
        if(id == R.id.blockButton)
        {
            SafeCenterService.setDecision(valueName, 1);
            finish();
        } else
        if(id == R.id.actionButton)
        {
            if(SafeCenterService.getDecision(valueName) == -1)
                SafeCenterService.setDecision(valueName, 1);
            progressBar.setVisibility(0);
            (new Thread() {

                public final void run()
                {
                    Context context = NotiSMSActivity.this.context;
                    String s = packageName;
                    String s1 = appLabel;
                    String s2 = Long.toString(startTime);
                    if(SafeModeState.sendSms(context, s, s1, ToastUtils.encode(s2), phoneNumber, messageBody) == 2)
                    {
                        safeCenterManager.hasPackage(packageName);
                        handler.sendMessage(handler.obtainMessage(0));
                    } else
                    {
                        handler.sendMessage(handler.obtainMessage(1));
                    }
                }
            }).start();
        }
    }

    // The back key is ignored while the prompt is shown
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == 4)
            keyCode = -1;
        return super.onKeyDown(keyCode, event);
    }
}
