/*
 * Shows one SIM's mobile data usage for the current billing period as a horizontally scrolling bar
 * chart with one column per day, above a list of apps and their usage. onCreate works out today's
 * position in the billing cycle, then fetches the daily totals on a background executor. When the
 * fetch finishes, it posts message 0 to updateHandler, which builds the chart on the main thread
 * and then posts scrollRunnable to bring today's column into view. The app list loads separately
 * through netMonitor.loadNetApps, which calls back into setItems, clear and refresh. These
 * callbacks fill the shared appList that DailyUsageAdapter reads. onDestroy drops pending messages
 * and nulls netMonitor, and handleMessage checks netMonitor for null before doing any work.
 */
package com.lenovo.safecenter.net.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.net.support.TrafficUtils;
import com.lenovo.safecenter.net.traffic.UidDetailBinder;
import com.lenovo.safecenter.net.traffic.UidDetailProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import zenderen.modulelib.netmonitor.ListLoader;
import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.database.DailyTrafficStatsData;
import zenderen.modulelib.netmonitor.netstats.MobileNetApp;
import zenderen.modulelib.netmonitor.netstats.TrafficStatsApi;
import zenderen.modulelib.netmonitor.task.NetMonitorHelper;
import zenderen.modulelib.netmonitor.task.TimeUtils;
import zenderen.modulelib.sim.SimcardInfo;

public class TrafficDailyDetailUi extends FragmentActivity
        implements View.OnClickListener, ListLoader<MobileNetApp> {
    Context context;
    NetMonitorManager netMonitor;
    /**
     * Keyed by year-month-day strings built in handleMessage. It is written on the background
     * thread and stays null until that fetch succeeds.
     */
    HashMap<String, DailyTrafficStatsData> trafficStats;
    private int simSlot;
    private SimcardInfo simInfo;
    private ImageView backButton;
    private ImageView rightIcon;
    private HorizontalScrollView scrollView;
    private LinearLayout dayContainer;
    private TextView titleView;
    private TextView subtitleView;
    private DailyUsageAdapter appAdapter;
    private ProgressBar loadingBar;
    private TextView emptyView;
    private TextView headerView;
    /**
     * 1-based position of today within the billing period; scrollRunnable uses it to pick which
     * page of columns to show.
     */
    private int currentDayIndex;
    private List<MobileNetApp> appList = new ArrayList<>();
    private ListView listView;
    private UidDetailProvider iconProvider;
    /**
     * Width of one day column in pixels; it is also the unit of the scroll offsets.
     */
    private int columnWidth;
    private int listInset = 0;

    public TrafficDailyDetailUi() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trafficDailyDetail);
        context = this;
        netMonitor = NetMonitorManager.getInstance();
        simSlot = getIntent().getIntExtra("sim_slot", 0);
        simInfo = netMonitor.getSimcardInSlot(context, simSlot, false);
        backButton = (ImageView) findViewById(R.id.titleBack);
        rightIcon = (ImageView) findViewById(R.id.titleRightIcon);
        headerView = (TextView) findViewById(R.id.titleText);
        rightIcon.setVisibility(4);
        backButton.setOnClickListener(this);
        scrollView = (HorizontalScrollView) findViewById(R.id.dailyScrollView);
        dayContainer = (LinearLayout) findViewById(R.id.dailyChartContainer);
        titleView = (TextView) findViewById(R.id.listTitle);
        subtitleView = (TextView) findViewById(R.id.listSubtitle);
        loadingBar = (ProgressBar) findViewById(R.id.loadingProgress);
        emptyView = (TextView) findViewById(android.R.id.empty);
        listView = (ListView) findViewById(R.id.appListView);
        int billingDay = getBillingDay(simInfo);
        // Calendar field 5 is DAY_OF_MONTH. With billing day 10: today 25 gives 25 - 10 + 1 = 16,
        // and today 5 in a 30-day month gives 30 - 10 + 5 = 25.
        int todayDate = Calendar.getInstance().get(5);
        int daysInMonth = TimeUtils.getDaysInCurrentMonth();
        currentDayIndex = todayDate >= billingDay
                ? (todayDate - billingDay) + 1
                : (daysInMonth - billingDay) + todayDate;
        columnWidth = TrafficUtils.getPixelSize45Int(context);
        String simLabel;
        if (netMonitor.isNetMonitorSupported(context)) {
            // Slot 1 is labelled SIM2 and any other slot SIM1; single-SIM monitoring shows no
            // label.
            simLabel = simInfo.getSlot() == 1 ? "SIM2" : "SIM1";
        } else {
            simLabel = "";
        }
        // Copied into a local variable so the anonymous thread below can capture it.
        SimcardInfo simcard = simInfo;
        NetMonitorHelper.getExecutor().execute(new Thread() {
            public final void run() {
                try {
                    TrafficStatsApi policy = netMonitor.getTrafficStatsApi(context);
                    trafficStats = policy.getDailyStats(context, simcard);
                    // Message 0 is sent only on success; if getDailyStats throws, the exception is
                    // printed and the chart is never built.
                    updateHandler.sendMessage(updateHandler.obtainMessage(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        headerView.setText(simLabel + getString(R.string.dailyDetailTitle));
        titleView.setText(R.string.dailyListTitle);
        subtitleView.setText(getString(R.string.dailyListSubtitle));
        iconProvider = new UidDetailProvider(context);
        appAdapter = new DailyUsageAdapter(iconProvider, listInset);
        listView.setItemsCanFocus(true);
        listView.setAdapter(appAdapter);
        SimcardInfo[] simcards = {simInfo};
        // Passes this activity as the ListLoader, so the loader drives refresh, setItems and
        // clear.
        netMonitor.loadNetApps(context, getSupportLoaderManager(), simcards, this);
    }

    protected void onDestroy() {
        // Removes the queued chart build and scroll so they do not run against a destroyed
        // activity; the null netMonitor covers a message that is already executing.
        updateHandler.removeCallbacksAndMessages(null);
        context = null;
        netMonitor = null;
        super.onDestroy();
    }

    @Override
    public final void setItems(List<MobileNetApp> items) {
        loadingBar.setVisibility(8);
        // Replaces the list reference instead of copying it; the adapter always reads the current
        // appList, so notifyDataSetChanged picks up the new items. 8 is View.GONE.
        appList = items;
        appAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public final void clear() {
        // Empties whatever list setItems last stored, in place.
        appList.clear();
        appAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void updateEmptyView() {
        // 0 is View.VISIBLE and 8 is View.GONE; the empty text shows only when the adapter has no
        // rows.
        emptyView.setVisibility(appAdapter.isEmpty() ? 0 : 8);
    }

    @Override
    public final void refresh() {
        loadingBar.setVisibility(0);
    }

    @Override
    public final Class<MobileNetApp> getItemClass() {
        return MobileNetApp.class;
    }

    public void onClick(View v) {
        finish();
    }

    /**
     * Reads the billing day of the month from the SIM's monthly quota setting; both onCreate and
     * the chart build depend on it.
     */
    private int getBillingDay(SimcardInfo simcardInfo) {
        NetMonitorManager manager = netMonitor;
        NetSettingsAccessor setting = manager.getTrafficSetting(simcardInfo);
        return setting.getMonthlyQuota(context).getBillingDate();
    }

    private static String padTwoDigits(int number) {
        // Produces the two-digit parts of the stats keys: 7 becomes "07", 12 stays "12", and a
        // negative number becomes "".
        return number < 0 ? "" : number < 10 ? "0" + number : String.valueOf(number);
    }

    /**
     * Inner class so it can read the activity's appList, netMonitor and context directly.
     */
    public final class DailyUsageAdapter extends BaseAdapter {
        private final UidDetailProvider wrappedProvider;
        private final int insetSide;

        public DailyUsageAdapter(UidDetailProvider provider, int insetSide) {
            wrappedProvider = TrafficUtils.checkNotNull(provider);
            this.insetSide = insetSide;
        }

        public final int getCount() {
            return appList.size();
        }

        public final Object getItem(int position) {
            return appList.get(position);
        }

        public final long getItemId(int position) {
            // Uses the app's uid as the row id.
            return appList.get(position).getUid();
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            // Padding is applied only when a row is inflated; recycled rows keep the padding they
            // already have.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trafficAppItem, parent, false);
                if (insetSide > 0) {
                    convertView.setPadding(insetSide, 0, insetSide, 0);
                }
            }

            TextView mTotalTextView = (TextView) convertView.findViewById(R.id.totalTrafficText);
            TextView mBackGroundTotalTextView = (TextView) convertView.findViewById(R.id.backgroundTrafficText);
            // On devices that are not multi-SIM, the background-usage line is hidden.
            if (!netMonitor.isMultiSimDevice(context)) {
                mBackGroundTotalTextView.setVisibility(8);
            }

            MobileNetApp item = appList.get(position);
            UidDetailBinder.bindUidDetail(wrappedProvider, item, convertView, context);
            String formatMobileTotalDetail = TrafficUtils.formatTraffic(context, item.getTotalUsed());
            mTotalTextView.setText(formatMobileTotalDetail);

            String formatBackGroundTotalDetail =
                    TrafficUtils.formatTraffic(context, item.getBackgroundUsed());
            String backGround = String.format(
                    getString(R.string.backgroundTrafficFormat), formatBackGroundTotalDetail);
            mBackGroundTotalTextView.setText(backGround);
            return convertView;
        }
    }

    /**
     * Message 0 rebuilds the whole chart from trafficStats; other message codes are ignored.
     */
    public final Handler updateHandler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (netMonitor == null) {
                        return;
                    }
                    // Cleared first so a repeated message 0 replaces the columns instead of
                    // appending to them.
                    dayContainer.removeAllViews();
                    int daysInCurrentMonth = TimeUtils.getDaysInCurrentMonth();
                    int currentMonth = TimeUtils.getCurrentMonth();
                    // Calendar field 1 is YEAR and field 5 is DAY_OF_MONTH.
                    int currentYear = Calendar.getInstance().get(1);
                    int todayDate = Calendar.getInstance().get(5);
                    int skipDays = 0;
                    int billingDay = getBillingDay(simInfo);
                    int startDay = billingDay;
                    int lastMonth;
                    // Today is on or after the billing day, so the period began this month:
                    // columns run from the billing day for one month's length and roll into the
                    // next month.
                    if (todayDate >= billingDay) {
                        lastMonth = currentMonth;
                    } else {
                        // The billing period started in the previous month
                        if (currentMonth == 1) {
                            // January's previous month is December of the year before, so the year
                            // used for the keys goes back by one.
                            currentMonth = 12;
                            currentYear--;
                        } else {
                            currentMonth--;
                        }
                        // The column count now comes from the length of the month in which the
                        // period started.
                        daysInCurrentMonth = TimeUtils.getDaysInMonth(currentMonth);
                        Log.i("day","count = "+daysInCurrentMonth+",month ="+currentMonth);
                        lastMonth = currentMonth;
                        // A period starting on January 30 or 31 would run past the end of
                        // February. With billing day 31 in a non-leap year, skipDays 2 makes the
                        // loop run from 31 up to, but not including, 31 + 31 - 2 = 60. That gives
                        // 29 columns, Jan 31 to Feb 28; in a leap year, skipDays 1 adds Feb 29.
                        if (currentMonth == 1) {
                            if (billingDay == 31 ) {
                                skipDays = 2;
                                if (TimeUtils.isLeapYear()){
                                    skipDays = 1;
                                }
                            }
                            if (billingDay == 30){
                                skipDays = 1;
                                if (TimeUtils.isLeapYear()){
                                    skipDays = 0;
                                }
                            }
                        }
                        // Billing day 30 with a 28-day February gives startDay 28 and skipDays -(2
                        // + 1) = -3. The loop then runs from 28 up to, but not including, 28 + 28
                        // + 3 = 59, which gives 31 columns: Feb 28, then Mar 1 to Mar 30.
                        if (currentMonth == 2 && (billingDay > TimeUtils.getDaysInMonth(2))) {
                            startDay = TimeUtils.getDaysInMonth(2);
                            skipDays = -((billingDay - startDay) + 1);
                        }
                    }
                    // day counts on from startDay; any value above daysInCurrentMonth becomes that
                    // many days into the following month.
                    for (int day = startDay; day < (daysInCurrentMonth + startDay) - skipDays; day++) {
                        int displayDayNum;
                        int displayMonth;
                        int displayYear = currentYear;
                        if (day > daysInCurrentMonth) {
                            if (day - daysInCurrentMonth == 0) {
                                displayDayNum = 1;
                            } else {
                                displayDayNum = day - daysInCurrentMonth;
                            }
                            // After December comes January of the next year, so the year in the
                            // key advances too.
                            displayMonth = (lastMonth == 12)
                                    ? 1
                                    : lastMonth + 1;
                            if (lastMonth == 12) {
                                displayYear = currentYear + 1;
                            }
                        } else {
                            displayMonth = lastMonth;
                            displayDayNum = day;
                        }
                        RelativeLayout dayLayout = new RelativeLayout(TrafficDailyDetailUi.this);
                        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so each column is columnWidth
                        // wide and full height.
                        dayLayout.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, -1));
                        RelativeLayout.LayoutParams paramDate = new RelativeLayout.LayoutParams(-2, -2);
                        // Rule 14 is CENTER_HORIZONTAL and rule 12 is ALIGN_PARENT_BOTTOM; -1 is
                        // RelativeLayout.TRUE.
                        paramDate.addRule(14, -1);
                        paramDate.addRule(12);
                        TextView dateText = new TextView(TrafficDailyDetailUi.this);
                        // Given id 1 so that rule 2 (ABOVE) can place the bar container on top of
                        // the date label.
                        dateText.setId(1);
                        dateText.setPadding(0, 0, 0, 0);
                        dateText.setTextSize(12.0f);
                        // Only the day number is compared with today's date.
                        if (displayDayNum == todayDate) {
                            dateText.setText(R.string.todayLabel);
                        } else {
                            dateText.setText(displayMonth + "." + displayDayNum);
                        }
                        dayLayout.addView(dateText, paramDate);
                        RelativeLayout.LayoutParams paramBarContainer = new RelativeLayout.LayoutParams(columnWidth, -1);
                        RelativeLayout barContainer = new RelativeLayout(TrafficDailyDetailUi.this);
                        barContainer.setBackgroundResource(R.drawable.chartColumnBackground);
                        paramBarContainer.addRule(2, 1);
                        // Must match the keys of trafficStats: month 3, day 7 gives year-03-07,
                        // with the year followed by two-digit month and day.
                        String key = displayYear + "-" + padTwoDigits(displayMonth) + "-"
                                + padTwoDigits(displayDayNum);

                        DailyTrafficStatsData trafficDate = null;
                        if (trafficStats != null) {
                            trafficDate = trafficStats.get(key);
                        }

                        // A day with no entry gets a zero-height bar and a blank amount.
                        int height = trafficDate == null ? 0 : trafficDate.getTrafficHeight();
                        long trafficTotal = trafficDate == null ? 0 : trafficDate.getTrafficTotal();
                        if (trafficDate == null) {
                            Log.i("newui", "trafficDate is null ");
                        }
                        Log.i("newui","time = "+displayYear+"-"+displayMonth+"-"+displayDayNum+",");
                        // The bar's height in pixels comes directly from getTrafficHeight.
                        RelativeLayout.LayoutParams paramBar = new RelativeLayout.LayoutParams(-2, height);
                        paramBar.addRule(14, -1);
                        paramBar.addRule(12);
                        ImageView barView = new ImageView(TrafficDailyDetailUi.this);
                        // Given id 2 so that the amount text can be placed directly above the bar.
                        barView.setId(2);
                        if (displayDayNum == todayDate) {
                            barView.setBackgroundResource(R.drawable.trafficBarToday);
                        } else {
                            barView.setBackgroundResource(R.drawable.trafficBarNormal);
                        }
                        barContainer.addView(barView, paramBar);
                        RelativeLayout.LayoutParams paramTrafficText =
                                new RelativeLayout.LayoutParams(-2, -2);
                        paramTrafficText.addRule(14, -1);
                        paramTrafficText.addRule(2, 2);
                        TextView trafficText = new TextView(TrafficDailyDetailUi.this);
                        trafficText.setTextSize(12);
                        trafficText.setText(
                                trafficTotal == 0 ? "" : Formatter.formatShortFileSize(TrafficDailyDetailUi.this, trafficTotal));
                        barContainer.addView(trafficText, paramTrafficText);
                        dayLayout.addView(barContainer, paramBarContainer);
                        dayContainer.addView(dayLayout);
                    }
                    // Posted rather than run at once, so the scroll happens on a later pass after
                    // the new columns are added.
                    updateHandler.post(scrollRunnable);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Scrolls to the page of 8 columns that contains today. An index of 9 to 16 moves 8 columns,
     * 17 to 24 moves 16, and 25 to 31 moves 24; with columnWidth 100, index 20 scrolls by 1600.
     * Indexes up to 8 need no scroll.
     */
    private Runnable scrollRunnable = new Runnable() {
        public final void run() {
            int scrollDistance = columnWidth * 8;
            if (currentDayIndex > 8 && currentDayIndex < 17) {
                scrollView.scrollBy(scrollDistance, 0);
                if (scrollView.getScrollX() == scrollDistance) {
                    updateHandler.removeCallbacks(this);
                } else {
                    updateHandler.post(this);
                }
            } else if (currentDayIndex > 16 && currentDayIndex < 25) {
                scrollView.scrollBy(scrollDistance * 2, 0);
                if (scrollView.getScrollX() == scrollDistance * 2) {
                    updateHandler.removeCallbacks(this);
                } else {
                    updateHandler.post(this);
                }
            } else if (currentDayIndex > 24 && currentDayIndex < 32) {
                scrollView.scrollBy(scrollDistance * 3, 0);
                if (scrollView.getScrollX() == scrollDistance * 3) {
                    updateHandler.removeCallbacks(this);
                }
            }
            // Removes any pending copy of this runnable, including one queued just above, so each
            // chart build scrolls only once.
            updateHandler.removeCallbacks(this);
        }
    };
}
