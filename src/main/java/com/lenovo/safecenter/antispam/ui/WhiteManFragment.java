/*
 * Shows the phone-number whitelist in an expandable list and lets the user add, edit and delete
 * entries stored through DataBaseUtil. onCreateView inflates and caches the views,
 * onActivityCreated wires the expand listener and the add button, and each onResume calls
 * reloadList, which reads the database and builds a new adapter carrying the edit and delete
 * callbacks. selectedPosition is set when a group expands, and it is the shared index the edit
 * dialog and deleteSelectedEntry use to find the entry in whiteList and its database id. Manual
 * adds post message 4 to the handler so the list reloads, while edits patch whiteList in place.
 * When the guest_mode_on system setting is 1, the list is shown empty and the add button is
 * disabled.
 */
package com.lenovo.safecenter.antispam.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.antispam.adapter.BlackListAdapter;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.antispam.utils.DataBaseUtil;
import com.lenovo.safecenter.antispam.utils.TraceLogger;
import com.lenovo.safecenter.antispam.utils.Utils;
import com.lenovo.safecenter.dialog.CustomDialog.DialogBuilder;
import com.lenovo.safecenter.lenovoAntiSpam.views.ManAddWhiteContract;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

public class WhiteManFragment extends Fragment {
    /**
     * Rebuilt on every reloadList call, so listeners always reach the adapter for the current
     * whiteList.
     */
    BlackListAdapter adapter;
    ExpandableListView listView;
    /**
     * In-memory copy of the database rows. Group positions in the list view are indexes into this
     * list, so it must change in step with the adapter.
     */
    List< BlackInfo > whiteList;
    /**
     * Index of the last group expanded. Only onGroupExpand sets it, and edit and delete act on it
     * rather than on the clicked view.
     */
    int selectedPosition;

    private Button addButton;

    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private final Handler handler = new WhiteManHandler();     // 创建handler
    private TextView emptyView;
    private View rootView;
    /**
     * 删除对应的白名单人
     */
    public final void deleteSelectedEntry() {
        // 得到点击的子项在数据库中的id
        int tmpid = whiteList.get(selectedPosition).getId();

        // The id is read before the removal below, because removing shifts every later entry down
        // by one index.
        DataBaseUtil.deleteWhiteListBaseOnId(getActivity(), tmpid);

        // After this, the entry that followed the deleted one now sits at selectedPosition.
        whiteList.remove(selectedPosition);
        adapter.notifyDataSetChanged();

        // Example: with 5 entries, deleting index 2 leaves size 4, and since 2 < 4 the group now
        // at 2 (formerly 3) is collapsed. Deleting index 4 leaves size 4, so no group is at that
        // index and nothing is collapsed.
        if (selectedPosition < whiteList.size()) { // 删除的不是最后一个元素
            listView.collapseGroup(selectedPosition);
        }
    }

    /**
     * 重新加载保存在数据库里的白名单，然后将其显示在listView里
     */
    public final void reloadList() {
        // Fresh list from the database on every call, replacing the previous list object.
        whiteList = DataBaseUtil.getWhiteList(getActivity());

        // Reads guest_mode_on from the system settings, defaulting to 0 when it is absent. When it
        // is 1, the database result is dropped for an empty but non-null list, so later size
        // checks still work.
        int code = Settings.System.getInt(getActivity().getContentResolver(), "guest_mode_on", 0);
        if (code == 1 ) {
            whiteList = new ArrayList<BlackInfo>();
        }

        // The adapter wraps this same list object, so in-place edits followed by
        // notifyDataSetChanged show up without a reload. The first listener handles edit and the
        // second handles delete.
        adapter = new BlackListAdapter(getActivity(), whiteList, 4, null, new View.OnClickListener() {

            // The clicked view is ignored; the entry edited is the one at selectedPosition.
            @Override
            public void onClick(View arg0) {
                // 编辑白名单上的人

                WhiteManFragment.this.showEditNumberDialog();

            }
        }, new View.OnClickListener() {

            // Deletion happens only from the positive button of this confirmation dialog.
            @Override
            public void onClick(View arg0) {
                // 实现从白名单上删除，弹出一个confirm的dialog,用户确认后执行删除，否则取消
                new DialogBuilder(getActivity())
                        .setTitle(R.string.deleteTitle).setMessage(R.string.deleteMessage)
                        .setPositiveButton(R.string.deleteConfirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 执行删除

                                WhiteManFragment.this.deleteSelectedEntry();
                                // Shown only after deleteSelectedEntry has removed the row from
                                // both the database and the list.
                                Toast.makeText(WhiteManFragment.this.getActivity(), R.string.deleteDone,
                                        Toast.LENGTH_SHORT).show();

                            }
                        }).setNegativeButton(R.string.deleteCancel, new DialogInterface.OnClickListener() {

                            // The cancel listener does nothing.
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }).show();
            }
        });

        // Setting a new adapter on every reload resets the list's expanded groups.
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty view appears whenever the adapter has no groups, including in guest mode.
        listView.setEmptyView(emptyView);
        // The same guest-mode setting is checked here, once per activity creation, to block
        // adding.
        if (Settings.System.getInt(getActivity().getContentResolver(), "guest_mode_on", 0) == 1) {
            addButton.setEnabled(false);
        }

        /*
         * 这个selectedPosition是点中的group的index，主要作用
         * 是为收缩的时候做准备
         */
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Records the index that the edit and delete callbacks will act on.
                selectedPosition = groupPosition;
                // Example: with 3 entries, expanding group 2 switches to always-scroll so the
                // expanded last row stays visible at the bottom. Any other group uses normal mode.
                if (groupPosition == whiteList.size() - 1)
                    listView.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                else
                    listView.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_NORMAL);

                /* 在展开之前先关闭其他已展开的项 */
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    // Collapses every other group so that only one is open, keeping
                    // selectedPosition the only expanded entry.
                    if (groupPosition != i)
                        listView.collapseGroup(i);
                }
            }
        });
        /**
         * 添加白名单人的方式有三种，（1）从电话簿加人(2)从短信箱加人（3)从通话记录加人 也可以直接从名单添加入口添加。点击后弹出一个多选对话框，用户选择相应的入口并确认后跳转到相应的入口
         */

        /**
         * 点击add按钮弹出dialog 该dialog里提供四种可选择的添加入口，然后根据用户的选择进行相应的操作
         */
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Caps the list at 500 entries: at 500 or more, a toast is shown and the options
                // dialog never opens.
                if (whiteList != null && whiteList.size() >= 500)  // 判断是否已经达到500条
                {
                    Toast.makeText(WhiteManFragment.this.getActivity(), R.string.whiteListFull,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                showAddOptionsDialog();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.whiteListFragment, container, false);

        // Hides the header panel of the shared layout.
        rootView.findViewById(R.id.headerPanel).setVisibility(View.GONE);

        listView = (ExpandableListView) rootView.findViewById(R.id.groupList);

        // A null indicator removes the default expand arrow.
        listView.setGroupIndicator(null);

        listView.setDivider(getResources().getDrawable(R.drawable.listDivider));

        emptyView = (TextView) rootView.findViewById(R.id.emptyText);
        emptyView.setText(R.string.whiteListEmpty);

        // Cached here because onCreateView runs before onActivityCreated, which uses addButton and
        // the other views.
        addButton = (Button) rootView.findViewById( R.id.addButton );
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same two names.
        TraceLogger.onPageEnd("WBMainActivity", WhiteManFragment.TAG);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reloading on every resume picks up entries added in ManAddWhiteContract when the user
        // returns from it.
        reloadList();
        TraceLogger.onPageStart("WBMainActivity", WhiteManFragment.TAG);

    }

    /**
     * Validates the number step by step: it rejects empty, malformed, already whitelisted or
     * locally blacklisted numbers with a toast, and only then inserts and reloads.
     */
    public final void showAddNumberDialog() {
        View tmpView = LayoutInflater.from(getActivity()).inflate(R.layout.numberInputDialog, null);

        final EditText pwd = (EditText) tmpView.findViewById(R.id.numberInput);
        final EditText pwd2 = (EditText) tmpView.findViewById(R.id.nameInput);
        final TextView txt1 = (TextView) tmpView.findViewById(R.id.numberLabel);
        final TextView txt2 = (TextView) tmpView.findViewById(R.id.nameLabel);
        txt1.setText(R.string.numberLabel);
        txt2.setText(R.string.addNameLabel);
        pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
        pwd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        new DialogBuilder(getActivity()).setTitle(R.string.addNumberTitle)
                .setCustomView(tmpView).setPositiveButton(R.string.addConfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Stays null when the field has no Editable; the check below tests tmp
                        // first, so it is never dereferenced then.
                        String checknumber = null;

                        Editable tmp = pwd.getText();
                        if (tmp != null)
                            checknumber = tmp.toString().trim();

                        // Whitespace-only input counts as empty, since "   " trims to "".
                        if (tmp == null || checknumber.equals("")) { // 判断是否为空
                            Toast.makeText(WhiteManFragment.this.getActivity(), R.string.numberEmpty,
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 判断输入的内容是否为有效的电话号码
                            if (!TextUtils.isDigitsOnly(checknumber) && !Patterns.PHONE.matcher(checknumber).matches()) {
                                // Reached only when the text is neither all digits nor a match for
                                // Patterns.PHONE, e.g. "abc".
                                Toast.makeText(WhiteManFragment.this.getActivity(), R.string.invalidNumber,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // Rejects a number that is already whitelisted.
                                if (DataBaseUtil.isExistsInWhiteList(WhiteManFragment.this.getActivity(), checknumber)) {
                                    Toast.makeText(WhiteManFragment.this.getActivity(), R.string.numberInWhiteList,
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    // Rejects a number that is in the local blacklist, so an add
                                    // cannot put one number on both lists.
                                    if (DataBaseUtil.isExistsLocalBlack(WhiteManFragment.this.getActivity(), checknumber)) {
                                        Toast.makeText(WhiteManFragment.this.getActivity(),
                                                R.string.numberInBlackList, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The name is optional. A name of only spaces is not empty
                                        // here, so it is stored as an empty string after trimming.
                                        if (!TextUtils.isEmpty(pwd2.getText())) {

                                            // Stores both the trimmed number as entered and its
                                            // FileSizeUtils.normalizeNumber form.
                                            DataBaseUtil.insertWritePerson(WhiteManFragment.this.getActivity(),
                                                    checknumber, FileSizeUtils.normalizeNumber(checknumber), pwd2.getText()
                                                            .toString().trim());

                                        } else {

                                            DataBaseUtil.insertWritePerson(WhiteManFragment.this.getActivity(),
                                                    checknumber, FileSizeUtils.normalizeNumber(checknumber), null);

                                        }

                                        // Message 4 makes the handler call reloadList, which
                                        // rebuilds the list and adapter from the database.
                                        handler.sendEmptyMessage(4);
                                    }
                                }

                            }

                        }

                    }

                }).setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).show();

    }

    /**
     * Runs on the handler's looper and dispatches on msg.what: 1 refreshes or reloads, 2 toggles
     * the empty view, 3 redraws and 4 reloads.
     */
    private final class WhiteManHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty list gets a full reload from the database; otherwise the current
                    // adapter is told to refresh its views.
                    if (whiteList.size() == 0) {
                        reloadList();
                    } else {
                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();
                    }
                    break;
                case 2:

                    // Sets the cached adapter again when a list exists and shows the empty text
                    // when it is null.
                    if (whiteList != null) {
                        emptyView.setVisibility(View.GONE);
                        listView.setAdapter(adapter);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // Redraws the visible rows without changing the data.
                    listView.invalidateViews();
                    break;
                case 4:
                    reloadList();
                    break;
            }
        }

    }

    /**
     * Page name reported to TraceLogger in onPause and onResume.
     */
    private static final String TAG = "WhiteManFragment";

    /**
     * Option indexes map to actions: 0, 1 and 2 open ManAddWhiteContract with "from" set to call,
     * sms or phone, and 3 opens manual entry. The addOptions array must list its items in that
     * order.
     */
    public final void showAddOptionsDialog() {
        int optionsId = R.array.addOptions;
        new DialogBuilder(getActivity())
                .setTitle(getString(R.string.addOptionsTitle))
                .setItems(optionsId, new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intentContract = new Intent(WhiteManFragment.this.getActivity(),
									ManAddWhiteContract.class);
								// The "from" extra tells ManAddWhiteContract which source to pick
								// numbers from.
								intentContract.putExtra("from", "call");
				    	        startActivity(intentContract);
                                break;
                            case 1:
                                Intent intentSMS = new Intent(WhiteManFragment.this.getActivity(),
										ManAddWhiteContract.class);
				    	        intentSMS.putExtra("from", "sms");
				    	        startActivity(intentSMS);
                                break;
                            case 2:
                                Intent intent = new Intent(WhiteManFragment.this.getActivity(),
										ManAddWhiteContract.class);
                                intent.putExtra("from", "phone");
                                startActivity(intent);
                                break;
                            case 3:
                                // Manual entry goes through the validating add dialog.
                                showAddNumberDialog();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .show();
    }

    /*
     * 直接从名单添加中添加完人之后的修改名单操作，显示一个对话框来完成修改名单的操作
     */
	public final void showEditNumberDialog() {
		// Reuses the add dialog's layout, prefilled from the entry at selectedPosition.
		View tmpView = LayoutInflater.from(getActivity()).inflate(
				R.layout.numberInputDialog, null);

		final EditText pwd = (EditText) tmpView
				.findViewById(R.id.numberInput);
		final EditText pwd2 = (EditText) tmpView
				.findViewById(R.id.nameInput);
		final TextView txt1 = (TextView) tmpView
				.findViewById(R.id.numberLabel);
		final TextView txt2 = (TextView) tmpView
				.findViewById(R.id.nameLabel);
		txt1.setText(R.string.numberLabel);
		txt2.setText(R.string.editNameLabel);
		pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
		pwd2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Prefills the number from the entry at selectedPosition, the last group expanded.
		pwd.setText(whiteList.get(selectedPosition).getPhoneNumber());
		// A null or empty name is shown as an empty field.
		pwd2.setText(TextUtils
				.isEmpty(whiteList.get(selectedPosition).getName()) ? ""
						: whiteList.get(selectedPosition).getName());

		new DialogBuilder(getActivity())
				.setTitle(R.string.editNumberTitle)
				.setCustomView(tmpView)
				.setPositiveButton(R.string.editConfirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								// Unlike the add dialog, this check does not trim, so input of
								// only spaces passes here and then fails the format check.
								if (TextUtils.isEmpty(pwd.getText())) { // 判断是否为空
									Toast.makeText(WhiteManFragment.this.getActivity(), R.string.numberEmpty,
											Toast.LENGTH_SHORT).show();

								} else {
									// 判断输入的内容是否为有效的电话号码

									if (!TextUtils.isDigitsOnly(pwd.getText()
											.toString())
											&& !Patterns.PHONE.matcher(
													pwd.getText().toString())
													.matches()) { // 判断电话号码
																	// 格式是否正确
										Toast.makeText(WhiteManFragment.this.getActivity(),
												R.string.invalidNumber,
												Toast.LENGTH_SHORT).show();
									} else {

										// Used as typed, without trimming; the blacklist check
										// below trims its own copy.
										String checknumber = pwd.getText()
												.toString();

										// 首先判断白名单中是否已经存在 ，若存在，弹框提示
										if (DataBaseUtil.isExistsInWhiteList(
												WhiteManFragment.this.getActivity(),
												checknumber,
												whiteList
														.get(selectedPosition)
														.getId())) {
											// The whitelist check also receives the id of the
											// entry being edited.
											Toast.makeText(WhiteManFragment.this.getActivity(),
													R.string.numberInWhiteList,
													Toast.LENGTH_SHORT).show();
										} else {

											// 判断该号码是否在本地黑名单中，如果在 则提示用户该号码已经在本地黑名单中
											if (DataBaseUtil.isExistsLocalBlack(
													WhiteManFragment.this.getActivity(),
													pwd.getText().toString()
															.trim())) {
												// Rejects a number that is in the local blacklist,
												// as the add dialog does.
												Toast.makeText(
														WhiteManFragment.this.getActivity(),
														R.string.numberInBlackList,
														Toast.LENGTH_SHORT)
														.show();
											} else {
												if (!TextUtils.isEmpty(pwd2
														.getText())) {
													// Updates the database row by id, then mirrors the
													// number and name onto the in-memory entry so the
													// adapter shows the change without a reload.
													DataBaseUtil
															.updateWritePerson(
																	WhiteManFragment.this
																			.getActivity(),
																	checknumber,
																	FileSizeUtils.normalizeNumber(checknumber),
																	pwd2.getText()
																			.toString()
																			.trim(),
																	whiteList
																			.get(selectedPosition)
																			.getId());
													whiteList
															.get(selectedPosition)
															.setName(pwd2
																	.getText()
																	.toString());
													whiteList
													.get(selectedPosition)
													.setPhoneNumber( checknumber );  // update Number as well
													adapter.notifyDataSetChanged();

												} else {
													// A blank name is cleared to null in both the
													// database and the in-memory entry.
													DataBaseUtil
															.updateWritePerson(
																	WhiteManFragment.this
																			.getActivity(),
																	checknumber,
																	FileSizeUtils.normalizeNumber(checknumber),
																	null,
																	whiteList
																			.get(selectedPosition)
																			.getId());
													whiteList
															.get(selectedPosition)
															.setName(null);
													whiteList
													.get(selectedPosition)
													.setPhoneNumber( checknumber );
													adapter.notifyDataSetChanged();
												}

											}
										}

									}

								}

							}

						})
				.setNegativeButton(R.string.dialogCancel,
						new DialogInterface.OnClickListener() {

							// The cancel listener does nothing.
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
							}
						}).show();
	}
}
