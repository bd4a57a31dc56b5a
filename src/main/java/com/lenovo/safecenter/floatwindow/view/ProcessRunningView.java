/*
 * Shows the running processes with their memory in a grid and force-stops one when the user taps
 * it. The constructor inflates the layout and sends message 0 to its own handler. That message
 * hides the grid, shows a loading animation and builds the process list on a new thread from the
 * name-to-memory map of ProcessCleaner. The thread replaces the shared list and builds the adapter
 * when the list has items. It then posts message 1 to show the grid or message 2 to show the empty
 * text. A tap stops that process, reports its memory to ProcessClearView and removes it from the
 * list the adapter shows.
 */
package com.lenovo.safecenter.floatwindow.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.performance.engine.ProcessCleaner;
import com.lenovo.safecenter.R;
import com.lenovo.safecenter.floatwindow.adapter.RunningProcessAdapter;
import com.lenovo.safecenter.floatwindow.model.RunningProcess;

import galdevio.app.GaldevioActivityManager;
import galdevio.app.GaldevioContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 正在运行视图
 */
public class ProcessRunningView extends LinearLayout {
    public Context context;
    RunningProcessAdapter adapter;
    Handler handler;
    /**
     * Replaced as a whole by the loader thread; the click listener indexes into it by grid
     * position, so it must be the same list the adapter was built over.
     */
    List<RunningProcess> runningProcesses;
    /**
     * Holds the most recently constructed view, as a static handle for other code.
     */
    public static ProcessRunningView instance;
    private GridView gridView;
    private TextView emptyText;
    private CommonLoadingAnim loadingAnim;
    private GaldevioActivityManager activityService;

    public final void showEmptyView() {
        gridView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
    }

    public ProcessRunningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The cast requires the application context to be a GaldevioContext; otherwise building
        // the view throws.
        activityService = (GaldevioActivityManager) ((GaldevioContext) context.getApplicationContext()).getSystemService("galdevio_activity");
        runningProcesses = new ArrayList<RunningProcess>();
        // Created without a looper argument, so it is bound to the constructing thread's looper
        // and all three messages are handled there.
        handler = new RunningHandler();
        inflate(this.context, R.layout.process_running_view, this);
        gridView = (GridView) findViewById(R.id.process_grid);
        emptyText = (TextView) findViewById(R.id.empty_text);
        loadingAnim = (CommonLoadingAnim) findViewById(R.id.loading_anim);
        // Loading starts as soon as the view is built; the message is handled later, after the
        // child views above have been found.
        handler.sendEmptyMessage(0);
        instance = this;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                activityService.forceStop(runningProcesses.get(position).processName);
                // Integer division by 1024 happens before the memory is added, so 1500 adds 1 and
                // any value under 1024 adds 0.
                ProcessClearView.instance.addClearedMemory(runningProcesses.get(position).memory / 1024);
                // Removal must come after both reads of position, since it shifts later items down
                // by one.
                runningProcesses.remove(position);
                adapter.notifyDataSetChanged();
                // Removing the last process by tapping leads to the same empty text as an empty
                // load.
                if (runningProcesses.size() == 0)
                    showEmptyView();
            }

        });
    }

    /**
     * 0: start loading, 1: processes loaded, 2: nothing running
     */
    private final class RunningHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                gridView.setVisibility(View.GONE);
                loadingAnim.setVisibility(View.VISIBLE);
                new Thread() {
                    @Override
                    public final void run() {
                        List<RunningProcess> mList = new ArrayList<RunningProcess>();
                        Map<String, int[]> runningProcessesMap = new ProcessCleaner(context)
                                .getRunningMemoryMap();
                        for (Map.Entry<String, int[]> entry : runningProcessesMap.entrySet()) {
                            String processName = entry.getKey();
                            // Only the first element of each array is used as the process memory.
                            int memory = entry.getValue()[0];
                            RunningProcess runningProcess = new RunningProcess(processName,
                                    memory);
                            mList.add(runningProcess);
                        }
                        // The new list is swapped in before the adapter is built over it, so the
                        // adapter and the click listener share one list.
                        runningProcesses = mList;
                        // An empty map leaves adapter unset and goes straight to message 2.
                        if (runningProcesses.size() == 0) {
                            handler.sendEmptyMessage(2);
                        } else {
                            adapter = new RunningProcessAdapter(context, runningProcesses);
                            handler.sendEmptyMessage(1);
                        }
                    }
                }.start();
                break;
            case 1:
                loadingAnim.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setAdapter(adapter);
                break;
            case 2:
                loadingAnim.setVisibility(View.GONE);
                showEmptyView();
                break;
            }
        }

    }

}
