/*
 * Shows the locally stored black list as an expandable list with one group open at a time; the
 * open position is kept in selectedGroup, and the report, edit and delete actions wired into the
 * adapter all act on blackList at that position. The list is read from DataBaseUtil on every
 * resume and replaced by an empty one in guest mode. Reporting calls SafeCenter.upBlackToNet on a
 * worker thread, writes the result to the database and to the in-memory entry, then posts message
 * 2 to the handler, which dismisses the progress dialog and refreshes the rows on the handler's
 * thread. The handler also serves message 0 to pop up input, 1 to reload, 5 to rebuild the adapter
 * and 6 to redraw.
 */
package com.lenovo.safecenter.antispam.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.antispam.adapter.BlackListAdapter;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.lenovoAntiSpam.utils.SafeCenter;
import com.lenovo.safecenter.antispam.utils.DataBaseUtil;
import com.lenovo.safecenter.antispam.utils.TraceLogger;
import com.lenovo.safecenter.antispam.utils.Utils;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.views.ManLocalBlackAddActivity;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

public class BlackManFragment extends Fragment {
    BlackListAdapter adapter;
    private TextView emptyView;
    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that constructs the fragment; worker threads use it to get back onto that thread.
     */
    private final Handler handler = new BlackManFragmentHandler();
    /**
     * The entries being shown; deleteSelectedEntry and reportNumber change them in place and then
     * notify the adapter instead of reloading.
     */
    List<BlackInfo> blackList;
    private Button addButton;
    ExpandableListView listView;
    private int mode;
    /**
     * Set by the group-expand listener; every action handler reads blackList at this position, so
     * it must be set before report, edit or delete can run.
     */
    int selectedGroup;
    private ProgressDialog progressDialog;
    private View rootView;

    /**
     * The database row is deleted by id before the entry leaves the list, since the id is read
     * from that entry. After removal the next entry shifts into the same position; for example,
     * deleting position 1 of 3 moves the old position 2 into 1, and that group is collapsed so it
     * does not show up already expanded.
     */
    public final void deleteSelectedEntry() {
        DataBaseUtil.deleteLocalBlack(getActivity(), this.blackList.get(this.selectedGroup).getId());
        this.blackList.remove(this.selectedGroup);
        this.adapter.notifyDataSetChanged();
        // When the last entry was deleted, selectedGroup equals the new size and there is no group
        // left to collapse.
        if (this.selectedGroup < this.blackList.size()) {
            this.listView.collapseGroup(this.selectedGroup);
        }
    }

    /**
     * Builds a fresh adapter on each call rather than updating the old one, wiring in three
     * listeners: report, edit through the number picker, and delete after confirmation.
     */
    public final void loadBlackList() {
        this.blackList = DataBaseUtil.getLocalBlackList(getActivity());
        // In guest mode the black list is shown empty.
        if (Settings.System.getInt(getActivity().getContentResolver(), "guest_mode_on", 0) == 1) {
            this.blackList = new ArrayList();
        }
        this.adapter = new BlackListAdapter(getActivity(), this.blackList, 2, new View.OnClickListener() {
            public final void onClick(View view) {
                // Only entries whose upload state is 0 get the report confirmation; any other
                // state just shows the already-reported toast.
                if (BlackManFragment.this.blackList.get(BlackManFragment.this.selectedGroup).getIsUpload() == 0) {
                    BlackManFragment.this.confirmReport();
                } else {
                    Toast.makeText(BlackManFragment.this.getActivity(), R.string.alreadyReported, Toast.LENGTH_SHORT).show();
                }
            }
        }, new View.OnClickListener() {
            public final void onClick(View view) {
                BlackManFragment.this.openNumberPicker();
            }
        }, new View.OnClickListener() {
            public final void onClick(View view) {
                // Deletion happens only on the positive button; the negative button closes the
                // dialog and changes nothing.
                new CustomDialog.DialogBuilder(BlackManFragment.this.getActivity()).setTitle(R.string.dialogTitle).setMessage(R.string.deleteBlackMessage).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BlackManFragment.this.deleteSelectedEntry();
                        Toast.makeText(BlackManFragment.this.getActivity(), R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Runs after onCreateView, so listView and addButton are already set here.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (Settings.System.getInt(getActivity().getContentResolver(), "guest_mode_on", 0) == 1) {
            this.addButton.setEnabled(false);
        }
        this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            public final void onGroupExpand(int groupPosition) {
                BlackManFragment.this.selectedGroup = groupPosition;
                // Only expanding the last group sets always-scroll mode, so the list keeps
                // scrolling to the bottom where that group's children appear; every other group
                // puts the list back in normal mode.
                if (groupPosition == BlackManFragment.this.blackList.size() - 1) {
                    BlackManFragment.this.listView.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                } else {
                    BlackManFragment.this.listView.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_NORMAL);
                }
                // Keep only the expanded group open.
                int i = 0;
                while (i < BlackManFragment.this.adapter.getGroupCount()) {
                    if (groupPosition != i) {
                        BlackManFragment.this.listView.collapseGroup(i);
                    }
                    i++;
                }
            }
        });
        this.addButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // The limit is checked against the row count in the database, not against
                // blackList; at 500 or more rows the add menu is not shown.
                if (DataBaseUtil.getBlackListCount(BlackManFragment.this.getActivity().getApplicationContext()) >= 500) {
                    Toast.makeText(BlackManFragment.this.getActivity(), R.string.blackListFull, Toast.LENGTH_SHORT).show();
                } else {
                    BlackManFragment.this.showAddMenu();
                }
            }
        });
    }

    /**
     * The title bar is hidden and the group indicator is removed. The list shows
     * emptyText whenever the adapter has no groups.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        this.rootView = layoutInflater.inflate(R.layout.blackManFragment, viewGroup, false);
        this.rootView.findViewById(R.id.titleBar).setVisibility(View.GONE);
        this.listView = (ExpandableListView) this.rootView.findViewById(R.id.blackListView);
        this.listView.setDivider(getResources().getDrawable(R.drawable.listDivider));
        this.listView.setGroupIndicator(null);
        this.addButton = (Button) this.rootView.findViewById(R.id.addButton);
        this.emptyView = (TextView) this.rootView.findViewById(R.id.emptyText);
        this.listView.setEmptyView(this.emptyView);
        return this.rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        // Paired with the onPageStart call in onResume, so each visible period is logged as one
        // page session.
        TraceLogger.onPageEnd("WBMainActivity", "BlackManFragment");
    }

    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up entries added in the activities started from
        // showAddMenu once the user comes back.
        loadBlackList();
        TraceLogger.onPageStart("WBMainActivity", "BlackManFragment");
        // Retry reporting the numbers whose earlier report did not succeed.
        new Thread("AntiSpam_BlackManFragment_onResume") {
            public final void run() {
                Cursor cursor = null;
                Uri uri = Uri.parse("content://com.lenovo.safecenter.harass/localblack");
                try {
                    // Only rows whose upload state is 2 are read, and only their id and number
                    // columns.
                    cursor = BlackManFragment.this.getActivity().getContentResolver().query(uri, new String[]{"_id", "phonenumber"}, "isupload = ?", new String[]{Integer.toString(2)}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            // A result of 2 sets the row's upload state to 1; any other result
                            // leaves it at 2, so it is tried again on the next resume.
                            if (SafeCenter.upBlackToNet(BlackManFragment.this.getActivity(), cursor.getString(cursor.getColumnIndex("phonenumber")), 1) == 2) {
                                DataBaseUtil.updateLocalBlack(BlackManFragment.this.getActivity(), cursor.getInt(cursor.getColumnIndex("_id")), 1);
                            }
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed on the normal path, after a logged Exception, and
                    // before any other Throwable is rethrown.
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable throwable) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw throwable;
                }
            }
        }.start();
    }

    /**
     * Shows a progress dialog that a touch outside cannot dismiss, then reports on a worker thread
     * so the network call stays off the handler's thread; the dialog is dismissed only by message
     * 2.
     */
    public final void reportNumber(final String numbers, final int sbId) {
        this.progressDialog = new ProgressDialog(getActivity());
        // Style 0 is ProgressDialog's spinner style.
        this.progressDialog.setProgressStyle(0);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setMessage(getResources().getString(R.string.reporting));
        this.progressDialog.show();
        new Thread("Antispam_BlackManFragment_report") {
            public final void run() {
                try {
                    int result = SafeCenter.upBlackToNet(BlackManFragment.this.getActivity(), numbers, 1);
                    // A result of 2 maps to state 1 and every other result to state 2. The same
                    // state is written to the database row and to the in-memory entry, so the list
                    // shows the new state without a reload.
                    int state = result == 2 ? 1 : 2;
                    DataBaseUtil.updateLocalBlack(BlackManFragment.this.getActivity(), sbId, result == 2 ? 1 : 2);
                    BlackManFragment.this.blackList.get(BlackManFragment.this.selectedGroup).setIsUpload(state);
                    Message message = new Message();
                    message.what = 2;
                    BlackManFragment.this.handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Message 2 is sent on failure too, so the progress dialog is dismissed even
                    // when the report throws.
                    BlackManFragment.this.handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Menu positions 0, 1 and 2 each open ManLocalBlackAddActivity with "type" set to 1, 0 and 4;
     * position 3 opens the number input with the fragment's mode and id 0.
     */
    public final void showAddMenu() {
        int itemsId = R.array.addBlackItems;
        new CustomDialog.DialogBuilder(getActivity()).setTitle(getString(R.string.addBlackPrompt)).setItems(itemsId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(BlackManFragment.this.getActivity(), ManLocalBlackAddActivity.class);
                        intent.putExtra("type", 1);
                        BlackManFragment.this.startActivity(intent);
                        return;
                    case 1:
                        Intent intentSms = new Intent(BlackManFragment.this.getActivity(), ManLocalBlackAddActivity.class);
                        intentSms.putExtra("type", 0);
                        BlackManFragment.this.startActivity(intentSms);
                        return;
                    case 2:
                        Intent intentContact = new Intent(BlackManFragment.this.getActivity(), ManLocalBlackAddActivity.class);
                        intentContact.putExtra("type", 4);
                        BlackManFragment.this.startActivity(intentContact);
                        return;
                    case 3:
                        new NumberInputLauncher().launch(BlackManFragment.this.getActivity(), true, BlackManFragment.this.mode, 0, BlackManFragment.this.handler);
                        // Message 0 arrives 500 ms after the input is launched and calls
                        // Utils.popUpInput.
                        BlackManFragment.this.handler.sendEmptyMessageDelayed(0, 500);
                        return;
                    default:
                        return;
                }
            }
        }).create().show();
    }

    /**
     * The number and id are read from the selected entry only when the user confirms, so
     * selectedGroup must still point at that entry.
     */
    public final void confirmReport() {
        new CustomDialog.DialogBuilder(getActivity()).setTitle(R.string.dialogTitle).setMessage(R.string.reportMessage).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                BlackManFragment.this.reportNumber(BlackManFragment.this.blackList.get(BlackManFragment.this.selectedGroup).getPhoneNumber(), BlackManFragment.this.blackList.get(BlackManFragment.this.selectedGroup).getId());
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Same flow as menu position 3, but with false, mode 0 and the selected entry's id.
     */
    public final void openNumberPicker() {
        new NumberInputLauncher().launch(getActivity(), false, 0, this.blackList.get(this.selectedGroup).getId(), this.handler);
        this.handler.sendEmptyMessageDelayed(0, 500);
    }

    private final class BlackManFragmentHandler extends Handler {
        private BlackManFragmentHandler() {
        }

        /**
         * Runs on the looper the handler was created on, so every case may touch views directly.
         */
        public final void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    Utils.popUpInput(BlackManFragment.this.getActivity());
                    return;
                case 1:
                    BlackManFragment.this.loadBlackList();
                    return;
                case 2:
                    // An exception from dismiss is only logged, so the toast and the refresh still
                    // run.
                    if (BlackManFragment.this.progressDialog != null) {
                        try {
                            BlackManFragment.this.progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Toast.makeText(BlackManFragment.this.getActivity(), R.string.reportDone, Toast.LENGTH_SHORT).show();
                    // The entry's state has already been set by reportNumber; notifying the
                    // adapter and invalidating the views redraws the report state.
                    BlackManFragment.this.adapter.notifyDataSetChanged();
                    BlackManFragment.this.listView.invalidateViews();
                    return;
                case 5:
                    if (BlackManFragment.this.progressDialog != null) {
                        try {
                            BlackManFragment.this.progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Builds the same adapter and listeners as loadBlackList, but without the
                    // guest-mode check. A null list instead shows the empty view and hides the
                    // list.
                    if (BlackManFragment.this.blackList != null) {
                        BlackManFragment.this.emptyView.setVisibility(View.GONE);
                        BlackManFragment.this.adapter = new BlackListAdapter(BlackManFragment.this.getActivity(), BlackManFragment.this.blackList, 2, new View.OnClickListener() {
                            public final void onClick(View view) {
                                if (BlackManFragment.this.blackList.get(BlackManFragment.this.selectedGroup).getIsUpload() == 0) {
                                    BlackManFragment.this.confirmReport();
                                } else {
                                    Toast.makeText(BlackManFragment.this.getActivity(), R.string.alreadyReported, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new View.OnClickListener() {
                            public final void onClick(View view) {
                                BlackManFragment.this.openNumberPicker();
                            }
                        }, new View.OnClickListener() {
                            public final void onClick(View view) {
                                new CustomDialog.DialogBuilder(BlackManFragment.this.getActivity()).setTitle(R.string.dialogTitle).setMessage(R.string.deleteBlackMessage).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        BlackManFragment.this.deleteSelectedEntry();
                                        Toast.makeText(BlackManFragment.this.getActivity(), R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            }
                        });
                        BlackManFragment.this.listView.setAdapter(BlackManFragment.this.adapter);
                        BlackManFragment.this.listView.setVisibility(View.VISIBLE);
                        return;
                    }
                    BlackManFragment.this.emptyView.setVisibility(View.VISIBLE);
                    BlackManFragment.this.listView.setVisibility(View.GONE);
                    return;
                case 6:
                    // Redraws the visible rows without notifying the adapter of a data change.
                    BlackManFragment.this.listView.invalidateViews();
                    return;
                default:
                    return;
            }
        }
    }
}
