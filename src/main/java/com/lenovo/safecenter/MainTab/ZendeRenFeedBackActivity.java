/*
 * Runs a feedback chat in which the user's sent messages and received replies are listed in time
 * order. onCreate starts AnalyticsTracker, creates a FeedbackStore and registers it as the
 * tracker's message listener, subscribes to HealthEventBus and stores a welcome message chosen by
 * network state. Records are first loaded on a background thread. Later they are reloaded through
 * refreshList whenever the user sends text or a Tip event arrives. FeedBackAdapter draws each
 * record either as a sent row or as a reply row, depending on isReceived. The event bus
 * registration in onCreate is matched by unregister in onDestroy.
 */
package com.lenovo.safecenter.MainTab;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.HealthCheck.HealthEventBus;
import com.lenovo.safecenter.HealthCheck.model.Tip;
import com.lenovo.safecenter.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZendeRenFeedBackActivity extends Activity implements View.OnClickListener {

    private ListView listView = null;

    private EditText inputEdit = null;

    private FeedbackStore feedBackManager = null;

    /**
     * The key under which each sent text is queued for upload.
     */
    private final String feedBackKey = "AvatarMobile-FeedBack";

    /**
     * One formatter is shared by all rows; it is only used from getView.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    private FeedBackAdapter adapter = null;

    private HealthEventBus eventBus;

    /**
     * HealthEventBus calls this for Tip events. The tip text is only logged, and the list is
     * reloaded from the store.
     */
    public void onEventMainThread(Tip content) {
        Log.i("jdoe", " onEventMainThread Message= " + content.getMessage());
        refreshList();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        AnalyticsTracker.getInstance();
        AnalyticsTracker.init(this);
        feedBackManager = new FeedbackStore(this);

        AnalyticsTracker.getInstance();
        // Registering the store as listener lets messages delivered by the tracker be saved into
        // the same store the list reads. The store therefore has to exist before this call.
        AnalyticsTracker.setOnMsgListener(feedBackManager);
        eventBus = HealthEventBus.getInstance(this);
        eventBus.register(this);
        // The welcome text goes in as a received record, so it appears as a reply row.
        if (NetworkUtils.isNetworkAvailable(this)) {
            feedBackManager.saveReceived(this
                    .getString(R.string.feedbackWelcomeOnline));
        } else {
            feedBackManager.saveReceived(this
                    .getString(R.string.feedbackWelcomeOffline));
        }

        findViewById(R.id.titleBackIcon).setOnClickListener(this);
        findViewById(R.id.feedbackSend).setOnClickListener(this);

        inputEdit = (EditText) findViewById(R.id.feedbackInput);
        listView = (ListView) findViewById(R.id.feedbackList);
        adapter = new FeedBackAdapter();
        listView.setAdapter(adapter);

        // The first load runs off the main thread, and the adapter is updated through
        // runOnUiThread. A null or empty result leaves the adapter's initial empty list.
        new Thread() {
            public final void run() {
                List<FeedbackRecord> dataList = feedBackManager
                        .loadFeedbacks();
                if (dataList != null && dataList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        public final void run() {
                            adapter.setItems(dataList);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }.start();
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == com.lenovo.safecenter.R.id.titleBackIcon) {
            onBackPressed();
        } else if (id == com.lenovo.safecenter.R.id.feedbackSend) {
            // Trimming means input made only of spaces counts as empty and triggers the toast.
            String text = inputEdit.getEditableText().toString().trim();
            if (text == null || text.length() == 0) {
                Toast.makeText(
                        this,
                        getString(com.lenovo.safecenter.R.string.feedbackEmpty),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The field is cleared first; the text is then uploaded, stored as a sent record
                // and shown by the reload.
                inputEdit.setText("");
                AnalyticsTracker.getInstance();
                AnalyticsTracker.addUploadMsg(feedBackKey, text);
                feedBackManager.saveSent(text);
                refreshList();
            }
        }
    }

    /**
     * Reloads synchronously. An empty or null result keeps the previous items, so the list never
     * clears itself.
     */
    private void refreshList() {
        List<FeedbackRecord> dataList = feedBackManager.loadFeedbacks();
        if (dataList != null && dataList.size() > 0) {
            if (adapter != null) {
                adapter.setItems(dataList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    protected void onPause() {
        super.onPause();
        AnalyticsTracker.getInstance();
        AnalyticsTracker.trackPagePause(this);
    }

    protected void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance();
        AnalyticsTracker.trackPageResume(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from calling onEventMainThread on a destroyed activity.
        eventBus.unregister(this);
        super.onDestroy();

    }

    private final class FeedBackAdapter extends BaseAdapter {

        /**
         * Starts as an empty list so getCount works before any data arrives. setItems keeps the
         * given list reference rather than a copy.
         */
        private List<FeedbackRecord> items = new ArrayList<FeedbackRecord>();

        public final Object getItem(int position) {
            return getEntry(position);
        }

        public final void setItems(List<FeedbackRecord> dataList) {
            this.items = dataList;

        }

        public final int getCount() {
            return items.size();
        }

        private FeedbackRecord getEntry(int position) {
            return items.get(position);
        }

        /**
         * Positions serve as ids, so ids change whenever the list is replaced.
         */
        public final long getItemId(int position) {
            return (long) position;
        }

        public final View getView(int position, View view, ViewGroup parent) {
            final FeedbackRecord content = getEntry(position);

            FeedBackViewHolder holder;
            // New rows are inflated once and their child views cached in a holder on the tag.
            // Recycled rows reuse the holder, which skips the lookups.
            if (view == null) {
                holder = new FeedBackViewHolder();
                view = LayoutInflater.from(ZendeRenFeedBackActivity.this)
                        .inflate(R.layout.feedbackItem, null);
                holder.sentContent = (TextView) view
                        .findViewById(R.id.sentContent);
                holder.sentTime = (TextView) view
                        .findViewById(R.id.sentTime);
                holder.replyContent = (TextView) view
                        .findViewById(R.id.replyContent);
                holder.replyTime = (TextView) view
                        .findViewById(R.id.replyTime);
                holder.sentLayout = (LinearLayout) view
                        .findViewById(R.id.sentLayout);
                holder.replyLayout = (LinearLayout) view
                        .findViewById(R.id.replyLayout);

                view.setTag(holder);
            } else {
                holder = (FeedBackViewHolder) view.getTag();
            }

            // Records that are not received fill the sent* views and sentTimeFormat. Received
            // records fill the reply* views.
            if (!content.isReceived()) {
                // Both branches set both layouts' visibility, because a recycled row may last have
                // shown the other kind of record.
                holder.replyLayout.setVisibility(View.GONE);
                holder.sentTime
                        .setText(getString(
                                com.lenovo.safecenter.R.string.sentTimeFormat,
                                dateFormat.format(new Date(content.getTime()))));
                holder.sentContent.setText(content.getContent());
                holder.sentLayout.setVisibility(View.VISIBLE);
            } else {
                holder.sentLayout.setVisibility(View.GONE);
                holder.replyTime
                        .setText(getString(
                                com.lenovo.safecenter.R.string.replyTimeFormat,
                                dateFormat.format(new Date(content.getTime()))));
                holder.replyContent.setText(content.getContent());
                holder.replyLayout.setVisibility(View.VISIBLE);
            }

            return view;
        }

    }

    /**
     * Caches one row's child views so getView looks them up only when the row is first inflated.
     */
    private final class FeedBackViewHolder {
        private TextView replyTime;

        private TextView replyContent;

        private TextView sentTime;

        private TextView sentContent;

        private LinearLayout sentLayout;

        private LinearLayout replyLayout;
    }

}
