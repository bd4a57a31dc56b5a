/*
 * Runs a draggable overlay icon over the home screen and a full-screen center overlay, and frees
 * memory when the icon is dropped near the screen center. onCreate builds both views, their layout
 * params and the icon's touch listener, and adds both windows. onStartCommand starts a 500 ms
 * timer that attaches the icon only while a home-category app is on top and detaches it otherwise.
 * The touch listener, the timer and the handler share the layout params as, the attach flag
 * mScollerAttached and the center flag mCenterViewShown. Timer work is posted to the handler, so
 * view changes run on the handler's thread, and delayed handler messages show the cleanup result,
 * restore the icon and vibrate.
 */
package com.lenovo.desktoptoast;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lenovo.performance.engine.ProcessCleaner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：侧滑图标后台服务类
 * 介绍：该类为侧滑键后台服务类，内容主要为侧滑图标显示的view有关操作以及根据用户不同操作所做出的相关事件的处理
 */
public class FloatWindowBackService extends Service {

    /**
     * 获取服务绑定
     * @return 服务绑定
     */
    public IBinder onBind(Intent intent) {
        // Returns no binder, so clients cannot bind; the settings screen drives the service with
        // startService and stopService instead.
        return null;
    }

    /**
     * 创建服务
     */
    public void onCreate() {
        // Service names are passed as plain strings; they equal the VIBRATOR_SERVICE and
        // WINDOW_SERVICE constants.
        mVibrator = (Vibrator) getSystemService("vibrator");
        mWindowManager = (WindowManager) getSystemService("window");
        //创建侧滑图标view
        mLogo = new MyScollerImage(getApplicationContext());
        //创建中间圆形view
        mCenter = new MyCenterView(getApplicationContext());
        //init mProcessCleaner
        mProcessCleaner = new ProcessCleaner(getBaseContext());
        //设置侧滑图标view的触摸监听事件
        mLogo.setOnTouchListener(new View.OnTouchListener() {
            //定义int型变量1、2用于记录发生的触摸事件手指停留的坐标点1、2
            int a = 0;
            // a and b hold the last raw screen point, set on DOWN and refreshed after each MOVE,
            // so each MOVE applies only the change since the previous event.
            int b = 0;
            //定义int型变量3、4用于记录发生的DOWN触摸事件手指停留的点3、4
            int c = 0;
            // c and d keep the DOWN point; UP compares them with a and b to tell a tap from a
            // drag.
            int d = 0;

            public final boolean onTouch(View v, MotionEvent event) {
                //获取触摸事件的键类型
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://触摸事件为DOWN事件
                        a = (int) event.getRawX();
                        b = (int) event.getRawY();
                        c = (int) event.getRawX();
                        d = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE://触摸事件为MOVE事件
                        //中间圆形view显示动画和圆形view状态赋值为显示
                        if (!mCenterViewShown) {
                            // The flag makes the enter animation play once per gesture rather than
                            // on every MOVE; it is cleared on UP or by handler message 1.
                            mCenterViewShown = true;
                            mCenter.setVisibility(View.VISIBLE);
                            mCenter.playEnterAnimation();
                        }
                        //获取手指pointer停留的当前坐标
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        //将当前坐标减去就坐标停留点偏移量
                        int movedX = x - a;
                        int movedY = y - b;
                        //如果偏移量向右或向下则记录为已移动
                        if (movedX > 0 || movedY > 0) {
                            hasMoved = true;
                        }
                        // Applies the delta, then the checks below clamp the origin to 0..display
                        // width and 0..display height: as.x 50 moved by -30 gives 20, and a
                        // further move of -40 gives -20, which is stored as 0.
                        as.x = as.x + movedX;
                        as.y = as.y + movedY;
                        //如果管理者参数x、y小于零参数x、y赋值为零
                        if (as.x < 0) {
                            as.x = 0;
                        }
                        if (as.y < 0) {
                            as.y = 0;
                        }

                        //如果管理者参数x、y大于屏幕相应大小参数x、y赋值为屏幕相应大小
                        if (as.x > mWindowManager.getDefaultDisplay().getWidth()) {
                            as.x = mWindowManager.getDefaultDisplay()
                                    .getWidth();
                        }
                        if (as.y > mWindowManager.getDefaultDisplay().getHeight()) {
                            as.y = mWindowManager.getDefaultDisplay()
                                    .getHeight();
                        }

                        //更新侧滑图标view
                        mWindowManager.updateViewLayout(mLogo, as);
                        // Refreshed only after the window moves, so the next MOVE measures from
                        // this point.
                        a = (int) event.getRawX();
                        b = (int) event.getRawY();

                        //as.y在屏幕1/2处+-180的范围内时显示主视图，否则显示次视图
                        if ((as.y) >= mWindowManager.getDefaultDisplay().getHeight() / 2 - 180 && (as.y) <= mWindowManager.getDefaultDisplay().getHeight() / 2 + 180) {
                            // The band is tested on the window's top edge; on a 1920-pixel-high
                            // display it runs from 780 to 1140.
                            mLogo.showPrimaryView();
                        } else {
                            mLogo.showSecondaryView();
                        }

                        // Each MOVE event near the center queues its own message, so lingering
                        // there can trigger several 500 ms vibrations, each one second after its
                        // event.
                        if (isTouchNearCenter(event)) {
                            //定义消息msgTouch，延迟1000毫秒后震动
                            Message msgTouch = Message.obtain();
                            msgTouch.what = 3;
                            handler.sendMessageDelayed(msgTouch, 1000);
                        }
                        break;
                    case MotionEvent.ACTION_UP://触摸事件为UP事件
                        // Release always returns the icon to its secondary view, whatever band it
                        // ended in.
                        mLogo.showSecondaryView();
                        // True when no MOVE changed a and b after DOWN, or when the finger ended
                        // exactly on the DOWN point; such a release counts as a tap and opens
                        // FloatWindowActivity, which needs NEW_TASK because it starts from a
                        // service context.
                        if (c == a && d == b) {
                            //如果停留点与点击点相同
                            //定义意图intent
                            Intent intent = new Intent(FloatWindowBackService.this,
                                    FloatWindowActivity.class);
                            //intent的标志添加为FLAG_ACTIVITY_NEW_TASK
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            //启动FloatWindowActivity
                            startActivity(intent);
                        }

                        // Snaps the icon to a side edge by where the finger lifted: on a
                        // 1080-pixel-wide display, a release at x 600 sets as.x to 1080 and one at
                        // 400 sets it to 0.
                        if (event.getRawX() > (mWindowManager.getDefaultDisplay().getWidth() / 2f)) {
                            as.x = mWindowManager.getDefaultDisplay().getWidth();
                        } else {
                            as.x = 0;
                        }
                        //更新侧滑图标view
                        mWindowManager.updateViewLayout(mLogo, as);

                        //触摸点靠近屏幕中心时清理内存
                        if (isTouchNearCenter(event)) {
                            // A drop near the center plays the loading animation, hides the icon
                            // and runs the cleanup synchronously on this thread; one second later
                            // handler message 0 shows the returned counts.
                            mCenter.startLoadingAnimation();
                            mLogo.setVisibility(View.GONE);
                            int[] mem = mProcessCleaner.killAllAndStat();
                            //定义消息msg，将mem值赋给msg.obj
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = mem;
                            handler.sendMessageDelayed(msg, 1000);
                        } else if (mCenterViewShown && !isTouchNearCenter(event)) {
                            //中间圆形view已显示且触摸点不靠近中心
                            mCenter.setVisibility(View.GONE);
                            //窗口显示赋值为不显示
                            mCenterViewShown = false;
                        } else {
                            //其它情况
                            mCenter.setVisibility(View.GONE);
                            // This branch runs when the center view was not shown, and unlike the
                            // branch above it also stops the center view's animations.
                            mCenter.stopAnimations();
                            //窗口显示赋值为不显示
                            mCenterViewShown = false;
                        }

                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still receives it.
                return false;
            }
        });

        //定义窗口管理者参数as
        as = new WindowManager.LayoutParams();
        //as的gravity为左上
        as.gravity = Gravity.LEFT | Gravity.TOP;
        //as的高、宽为WRAP_CONTENT
        as.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The icon window wraps its content at the top-left origin, so as.x and as.y are its
        // screen offsets; not-focusable leaves key input with the app underneath.
        as.width = WindowManager.LayoutParams.WRAP_CONTENT;
        //as的标志为FLAG_KEEP_SCREEN_ON | FLAG_NOT_FOCUSABLE
        as.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //as的格式为TRANSLUCENT
        as.format = PixelFormat.TRANSLUCENT;
        //as的类型为TYPE_PRIORITY_PHONE
        as.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

        //定义窗口管理者参数ab
        ab = new WindowManager.LayoutParams();
        //ab的gravity为居中
        ab.gravity = Gravity.CENTER;
        //ab的高、宽为MATCH_PARENT
        ab.height = WindowManager.LayoutParams.MATCH_PARENT;
        // The center window fills the screen but is not touchable, so touches pass through it
        // while it shows animations and messages.
        ab.width = WindowManager.LayoutParams.MATCH_PARENT;
        //ab的标志为FLAG_KEEP_SCREEN_ON | FLAG_NOT_TOUCHABLE | FLAG_NOT_FOCUSABLE
        ab.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //ab的格式为TRANSLUCENT
        ab.format = PixelFormat.TRANSLUCENT;
        //ab的类型为TYPE_PRIORITY_PHONE
        ab.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;

        // The center window stays attached for the service's whole life and is only shown or
        // hidden; onDestroy removes it.
        mWindowManager.addView(mCenter, ab);
        // Posted, so the icon refresh runs after onCreate returns, once the icon has been added.
        handler.post(new Runnable() {
            public void run() {
                // 更新侧滑图标状态
                mLogo.updateStateIcon();
            }
        });
        mWindowManager.addView(mLogo, as);
        // Marks the icon as attached so the timer does not add it a second time.
        mScollerAttached = true;
    }

    /**
     * 使服务所有工作开始
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        //判断是否执行定时器task
        if (mTimer == null) {
            // The null check keeps repeated start requests from creating extra timers; onDestroy
            // cancels the timer and resets the field.
            mTimer = new Timer();
            //每500毫秒检查一次前台是否为桌面
            mTimer.scheduleAtFixedRate(new TimerTask() {
                // Runs on the timer's own thread, so the work is posted to the handler and window
                // changes happen on the handler's thread.
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            if (isHomeActivity() && !mScollerAttached) {
                                //桌面&&logo添加到桌面前台
                                handler.post(new Runnable() {
                                    public void run() {
                                        // Rechecks the flag when the runnable runs, because an
                                        // earlier queued tick may already have added the icon, and
                                        // adding the same view twice would fail.
                                        if (mScollerAttached) {
                                            return;
                                        }
                                        mWindowManager.addView(mLogo, as);
                                        //logo添加状态标准赋值为已添加
                                        mScollerAttached = true;
                                    }
                                });
                            } else if (!isHomeActivity() && mScollerAttached) {
                                // 不是桌面，但是logo还在前台
                                mWindowManager.removeView(mLogo);
                                //logo添加状态标准赋值为未添加
                                mScollerAttached = false;
                            } else if (isHomeActivity() && mScollerAttached) {
                                // 桌面,logo在前台
                                handler.post(new Runnable() {
                                    public void run() {
                                        mLogo.updateStateIcon();
                                    }
                                });
                            }
                        }
                    });

                }
            }, 0, 500);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 服务销毁
     */
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed messages and posted runnables so none of them touch the views
        // after they are removed below.
        handler.removeCallbacksAndMessages(null);
        //销毁定时器
        mTimer.cancel();
        mTimer = null;
        // The overlay windows go with the service.
        mWindowManager.removeView(mCenter);
        if (mScollerAttached) {
            mWindowManager.removeView(mLogo);
            mScollerAttached = false;
        }
    }

    /**
     * 当前前台任务是否为桌面
     */
    private boolean isHomeActivity() {
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        // getRunningTasks(1) returns at most the top task; with none, home is not on top.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        // Collects the package of every activity that answers the MAIN/HOME intent, then checks
        // whether the top task's top activity belongs to one of those packages.
        List<String> launcherApps = new ArrayList<String>();
        PackageManager pm = getPackageManager();
        Intent filter = new Intent("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.HOME");
        for (ResolveInfo ri : pm.queryIntentActivities(filter, PackageManager.MATCH_DEFAULT_ONLY)) {
            launcherApps.add(ri.activityInfo.packageName);
        }
        return !runningTaskInfos.isEmpty() && launcherApps.contains(runningTaskInfos.get(0).topActivity.getPackageName());
    }

    /**
     * 
     * 触摸是否靠近中心
     * @return if touch is near center return true
     */
    public final boolean isTouchNearCenter(MotionEvent event) {
        // True only when the raw touch point lies within 100 pixels of the display center on both
        // axes, after the distance is cut to an int: on a 1080x1920 display the center is (540,
        // 960), so a touch at (620, 1000) is 80 and 40 away and counts.
        return (int) Math.abs(event.getRawY() - mWindowManager
                .getDefaultDisplay().getHeight() / 2f) < 100
                && (int) Math.abs(event.getRawX()
                - mWindowManager.getDefaultDisplay().getWidth() / 2f) < 100;
    }

    //定义一个侧滑图标view
    private MyScollerImage mLogo;

    //定义一个中间图标view
    private MyCenterView mCenter;

    //定义一个震动mVibrator
    private Vibrator mVibrator;

    //定义一个视图管理对象mWindowManager
    private WindowManager mWindowManager;

    //定义侧滑图标view的窗口管理参数as
    private WindowManager.LayoutParams as;

    //定义中间圆形view的窗口管理参数ab
    private WindowManager.LayoutParams ab;

    //记录是否移动的hasMoved
    private boolean hasMoved = false;

    //标志中间圆形view是否显示变量mCenterViewShown
    protected boolean mCenterViewShown = false;

    //标准是否添加到窗口变量mScollerAttached
    private boolean mScollerAttached = false;

    //定义int数组memoryInfo用于存储内存信息
    private int[] memoryInfo;

    //定义一个定时器mTimer
    private Timer mTimer;

    //定义内存清理对象mProcessCleaner
    private ProcessCleaner mProcessCleaner;

    //定义handler
    private Handler handler = new Handler() {
        // Message 0 shows the cleanup result and schedules message 1 a second later; message 1
        // restores the icon and hides the center view; message 3 vibrates for 500 ms.
        public final void handleMessage(Message msg) {
            //获取消息类型
            switch (msg.what) {
                case 0://服务类型为0
                    //显示内存释放信息

                    memoryInfo = (int[]) msg.obj;
                    // msg.obj is the array from killAllAndStat: index 1 is formatted as a byte
                    // size and index 0 is printed as the count of ended apps.
                    mCenter.showMessage("已释放内存"
                            + Formatter.formatFileSize(getBaseContext(), memoryInfo[1])
                            + ",结束" + memoryInfo[0] + "应用程序");

                    //定义消息msg2，延迟1000毫秒
                    Message msg2 = Message.obtain();
                    msg2.what = 1;
                    // Message 1 clears the result a second later and brings the icon back, since
                    // the drop hid it.
                    handler.sendMessageDelayed(msg2, 1000);
                    break;
                case 1://服务类型为1
                    mLogo.setVisibility(View.VISIBLE);
                    mCenter.setVisibility(View.GONE);
                    mCenter.stopAnimations();
                    mCenterViewShown = false;
                    break;
                case 3://服务类型为3
                    mVibrator.vibrate(500);
                    break;
                default:
                    break;
            }
        }
    };
}
