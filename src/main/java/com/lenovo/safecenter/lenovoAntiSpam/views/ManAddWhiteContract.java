/*
 * Lets the user pick entries from a contact list and write them into the white-list table of
 * AntiSpamDatabase. onCreate picks one of three AntiSpamUtils loaders from the "from" extra and
 * runs it on a worker thread. That thread drops numbers matching a blacklist entry, then posts
 * message 3 so ResultHandler builds the matching adapter on the UI thread. Selection lives in each
 * ContactEntry's selected flag, and updateSelection keeps selectedCount and the select-all box in
 * step with it. The add button checks the loading flag, the selection and the remaining capacity,
 * then inserts directly or through confirmAdd; each insert path runs on its own thread and reports
 * back with message 2 or 4.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.model.BlacklistEntry;
import com.lenovo.safecenter.lenovoAntiSpam.model.ContactEntry;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.util.AntiSpamUtils;
import com.lenovo.safecenter.platform.BaseTitleActivity;
import com.lenovo.safecenter.utils.ActivityTracker;
import com.lenovo.safecenter.utils.NumberMatcher;
import com.lenovo.safecenter.utils.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;
import com.lenovo.safecenter.R;

public class ManAddWhiteContract extends BaseTitleActivity {
	ListView listView;
	BaseAdapter adapter;
	private TextView emptyView;
	private Button selectButton;
	private ProgressDialog progressDialog;
	private CheckBox selectAllBox;

	/**
	 * Number of entries whose selected flag is set; item taps add or subtract one and select-all
	 * sets it to 0 or the list size, and updateSelection relies on it matching the flags to decide
	 * the select-all state.
	 */
	int selectedCount;
	/**
	 * Loaded entries after blacklist filtering; null when loading found nothing or every entry was
	 * blacklisted, which the add listener and ResultHandler treat as the empty case.
	 */
	List<ContactEntry> contacts;
	/**
	 * Value of the "from" extra: "phone" and "call" pick those loaders, and any other value loads
	 * through getSmsContacts.
	 */
	String type;

	AntiSpamUtils utils;
	AntiSpamDatabase database;
	/**
	 * True while a worker thread loads or inserts; select-all and the add listener refuse to act
	 * while it is set, and ResultHandler clears it on messages 2, 3 and 4.
	 */
	boolean loading = false;
	/**
	 * Created during construction on the main thread, so messages posted from the worker threads
	 * are handled on the UI thread, where views may be touched.
	 */
	Handler handler = new ResultHandler();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() must be non-null and carry "from", because type.equals is later called on
		// the loader thread and in ResultHandler.
		type = getIntent().getExtras().getString("from");
		utils = new AntiSpamUtils();

		this.setContentView(R.layout.man_add_white_contract);
        database = new AntiSpamDatabase(this);

        listView = (ListView) findViewById(R.id.contact_list);
        selectButton = (Button) findViewById(R.id.btn_add);
        selectAllBox = (CheckBox) findViewById(R.id.select_all);
        emptyView = (TextView) findViewById(R.id.empty_text);

        initTitleBar(Integer.valueOf(R.drawable.title_icon),R.string.add_white_title, null);
        emptyView.setVisibility(View.GONE);

        // Toggles the tapped entry and moves selectedCount one step the same way, e.g. tapping an
        // unselected row while 2 are selected gives 3, then refreshes the button text and redraws
        // rows so the check icon follows the flag.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactEntry entity = contacts.get(position);
				boolean checked = entity.isSelected();
				if (checked) {
					entity.setSelected(false);
					selectedCount--;
				} else {
					entity.setSelected(true);
					selectedCount++;
				}

				updateSelection();
				listView.invalidateViews();
				handler.sendEmptyMessage(1);
			}
		});
        selectAllBox.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if (v instanceof CheckBox) {
					CheckBox btn = (CheckBox) v;
					// The click has already toggled the box, so while loading it is flipped back
					// to its previous state and the user is told to wait.
					if (loading) {
						btn.setChecked(!btn.isChecked());
						Toast.makeText(ManAddWhiteContract.this, R.string.loading_wait, Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isSelectAll = btn.isChecked();
					// Select-all sets every flag and makes selectedCount the list size; clearing
					// turns every flag off and sets the count to 0, keeping both in step without
					// recounting.
					if (isSelectAll) {
						// Select all
						for (int i = contacts.size() - 1; i >= 0; i--) {
							ContactEntry entity = contacts.get(i);
							entity.setSelected(true);
						}
						selectedCount = contacts.size();
					} else {
						for (int i = contacts.size() - 1; i >= 0; i--) {
							ContactEntry entity = contacts.get(i);
							entity.setSelected(false);
						}
						selectedCount = 0;
					}
					updateSelection();
					adapter.notifyDataSetChanged();
					listView.invalidateViews();
				}
			}
		});
        selectButton.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				List<ContactEntry> selectedContacts = new ArrayList<ContactEntry>();
				for (int i = 0; i < contacts.size(); i++) {
					ContactEntry entity = contacts.get(i);
				    if (entity.isSelected() ) {
						selectedContacts.add(entity);
					}
				}
				if (selectedContacts.size() > 0) {
					confirmAdd(selectedContacts);
				}
			}
		});
        // Taps on the add button are handled by AddSelectedClickListener, the last listener
        // assigned to it.
        selectButton.setOnClickListener(new AddSelectedClickListener(this));

        // The spinner is shown before loading starts and is dismissed by ResultHandler on message
        // 3; touching outside does not cancel it.
        progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(
				R.string.loading));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// Loading runs off the UI thread; it only assigns contacts and posts message 3, leaving
		// all view work to ResultHandler.
		new Thread() {
			public final void run() {
				try {
					loading = true;

					AntiSpamUtils utils = new AntiSpamUtils();
					if (type.equals("phone")) {
						contacts = AntiSpamUtils.getPhoneContacts(ManAddWhiteContract.this);
					} else if (type.equals("call")) {
						contacts = utils.getCallContacts(ManAddWhiteContract.this);
					} else {
						contacts = utils.getSmsContacts(ManAddWhiteContract.this);
					}
					// Drop every contact whose number is already blacklisted
					List<ContactEntry> list = ManAddWhiteContract.this.contacts;
					List<ContactEntry> tempList = new ArrayList<ContactEntry>();
					// Each number is normalized first when FileSizeUtils.needsNormalizing asks for
					// it, then compared with every blacklist entry through NumberMatcher.matches
					// and kept only if none match; e.g. 3 loaded entries with 1 match leave 2.
					if (list != null) {
						AntiSpamDatabase database = new AntiSpamDatabase(ManAddWhiteContract.this);
						List<BlacklistEntry> blacklist = database.getBlacklist();

						database.close();
						for (ContactEntry entity : list) {
							String number = entity.getNumber();
							if (FileSizeUtils.needsNormalizing(number)) {
								number = FileSizeUtils.normalizeNumber(number);
							}

							boolean backListed = false;
							for (BlacklistEntry other : blacklist) {
								if (NumberMatcher.matches(number,other.getNumber())) {
									backListed = true;
									break;
								}
							}

							if (!backListed) {
								tempList.add(entity);
							}
						}
						// An empty result becomes null so ResultHandler shows the empty text
						// instead of an empty list, e.g. when all 3 of 3 entries are blacklisted.
						if (tempList.size() > 0) {
							list = tempList;
						} else {
							list = null;
						}
					}
					contacts = list;
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void onClick(View v) {// 返回键,关闭添加白名单界面
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		}
	}

	/**
	 * Called by ResultHandler once loading has ended, whether or not a list was found.
	 */
	public final void enableSelectButton() {
		selectButton.setEnabled(true);
	}

	protected void onResume() {
		super.onResume();
		// ActivityTracker is told after the superclass resumes and, in onPause, before the
		// superclass pauses.
		ActivityTracker.trackResume(this);
	}

	protected void onPause() {
		ActivityTracker.trackPause(this);
		super.onPause();
	}

	/**
	 * Returns true when no entry is selected, stopping at the first selected one; an empty list
	 * also gives true. contacts must be non-null, which the add listener checks before calling it.
	 */
	public final boolean isNoneSelected() {
		boolean flag = true;
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).isSelected()) {
				flag = false;
				break;
			}
		}
		return flag;
	}

    /**
     * Handles the add button: it refuses while loading or with no list, collects the selected
     * entries and checks them against the 500-entry limit. It then either asks through confirmAdd
     * or inserts directly.
     */
    static final class AddSelectedClickListener implements View.OnClickListener {
        final ManAddWhiteContract contract;

        AddSelectedClickListener(ManAddWhiteContract paramManAddWhiteContract) {
            this.contract = paramManAddWhiteContract;
        }

        @Override
        public final void onClick(View paramView) {
            if (this.contract.loading) {
                Toast.makeText(this.contract, R.string.loading_contacts, Toast.LENGTH_SHORT).show();
            } else if (this.contract.contacts == null) {
                Toast.makeText(this.contract, R.string.no_contacts, Toast.LENGTH_SHORT).show();
            } else {
                if (!this.contract.isNoneSelected()) {
                    int i = this.contract.contacts.size();
                    List<ContactEntry> selList = new ArrayList<ContactEntry>();

                    // Indexes run over contacts.size(), so each position must map to a ContactEntry in
                    // listView.
                    for (int j = 0; j < i; j++) {
                        ContactEntry name = (ContactEntry) this.contract.listView.getItemAtPosition(j);
                        boolean selected = name.isSelected();

                        if (selected) {
                            selList.add(name);
                        }
                    }

                    Log.i("count", selList.size() + "===");

                    // The white list holds at most 500 entries
                    if (selList.size() > 500 - this.contract.database.getWhiteListCount()) {
                        Toast.makeText(this.contract, R.string.white_list_full,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        AntiSpamUtils utils = this.contract.utils;
                        // When needsConfirmation returns true for the selection, the user chooses
                        // replace or skip in confirmAdd; otherwise the entries are inserted at
                        // once.
                        boolean isSMS = AntiSpamUtils.needsConfirmation(selList, this.contract);
                        if (isSMS) {
                            this.contract.confirmAdd(selList);
                        } else {
                            this.contract.addToWhiteList(selList);
                        }
                    }
                } else {
                    Toast.makeText(this.contract, R.string.already_added, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }



/**
 * Row adapter for the SMS source: shows the name, or the number when the name is null or empty, a
 * formatted time, the label or the no_label text, and a check icon drawn from the selected flag.
 */
public final class SmsAdapter extends BaseAdapter {
		private Context context;
		private List<ContactEntry> contacts;

		/**
		 * Keeps the list reference it is given, so flag changes the activity makes on that same
		 * list appear on the next redraw.
		 */
		public SmsAdapter(Context context, List<ContactEntry> contacts) {
			this.context = context;
			this.contacts = contacts;
		}

		public final int getCount() {
			return this.contacts.size();
		}

		public final Object getItem(int position) {
			return this.contacts.get(position);
		}

		public final long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			final SmsViewHolder holder;
			// Rows are inflated once and their child views cached in a holder through setTag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sms_contact_item, null);
				holder = new SmsViewHolder();

				holder.nameView = (TextView) convertView
						.findViewById(R.id.sms_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.sms_time);
				holder.labelView = (TextView) convertView
						.findViewById(R.id.sms_label);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.sms_check);
				convertView.setTag(holder);
			} else {
				holder = (SmsViewHolder) convertView.getTag();
			}

			ContactEntry entity = this.contacts.get(position);
			if (entity.getName() == null || entity.getName().equals("")) {
				holder.nameView.setText(entity.getNumber());
			} else {
				holder.nameView.setText(entity.getName());
			}
			// SMS rows are the only ones that show the time view; the other two adapters hide it.
			holder.timeView.setText(FileSizeUtils.formatDate(entity.getTime()));
			if (entity.getLabel() == null || entity.getLabel().equals("")) {
				holder.labelView.setText(R.string.no_label);
			} else {
				holder.labelView.setText(entity.getLabel());
			}
			if (entity.isSelected()) {
				holder.iconView.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				holder.iconView.setBackgroundResource(R.drawable.btn_check_off);
			}

			return convertView;
		}

		private final class SmsViewHolder {
			TextView nameView;
			TextView timeView;
			TextView labelView;
			ImageView iconView;

			private SmsViewHolder() {
			}
		}
	}
    /**
     * Runs on the UI thread and finishes worker results: 2 means entries were inserted, 3 means
     * loading ended, and 4 means the skip path had nothing to insert. Each of these cases clears
     * loading and dismisses the spinner first.
     */
    private final class ResultHandler extends Handler{
        private ResultHandler() {
        }

        public final void handleMessage(Message message) {
            switch(message.what) {
                case 2:
                    loading = false;

                    if(progressDialog != null) {
                        try {
                            // Any exception from dismiss is printed so the rest of the case still
                            // runs.
                            progressDialog.dismiss();
                        }catch(Exception err) {
                            err.printStackTrace();
                        }
                    }
                    Toast.makeText(ManAddWhiteContract.this, R.string.add_success, Toast.LENGTH_SHORT).show();
                    FileSizeUtils.notifyChange(ManAddWhiteContract.this, "com.lenovo.antispam.whiteperson.change");
                    finish();
                    break;
                case 3:
                    loading = false;

                    if(progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        }catch(Exception err) {
                            err.printStackTrace();
                        }
                    }
                    // The adapter is chosen by type and wraps the same contacts list that the
                    // listeners modify.
                    if(contacts != null) {
                        emptyView.setVisibility(View.GONE);
                        if(type.equals("phone")) {
                            adapter = new PhoneAdapter(ManAddWhiteContract.this, contacts);
                        }else if(type.equals("call")) {
                            adapter = new CallAdapter(ManAddWhiteContract.this, contacts);
                        }else if(type.equals("sms")) {
                            adapter = new SmsAdapter(ManAddWhiteContract.this, contacts);
                        }
                        listView.setAdapter(adapter);
                    }else {
                        // With nothing to show, select-all is disabled and the empty text appears;
                        // only the phone source sets its own text.
                        selectAllBox.setEnabled(false);
                        emptyView.setVisibility(View.VISIBLE);
                        if(type.equals("phone")) {
                            emptyView.setText(R.string.no_phone_contacts);
                        }
                    }
                    // The add button is enabled in both branches; with a null list its listener
                    // shows no_contacts.
                    enableSelectButton();
                    break;
                // Posted by the skip path when every selected entry conflicted; it closes the
                // screen without the success toast.
                case 4:
                    loading = false;

                    if(progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        }catch(Exception err) {
                            err.printStackTrace();
                        }
                    }
                    finish();
                    break;
            }
        }


    }

	/**
	 * Row adapter for the phone source: name with a number fallback, the number in the detail
	 * view, and the time and extra views hidden.
	 */
	public final class PhoneAdapter extends BaseAdapter {
		private Context context;
		private List<ContactEntry> contacts;

		public PhoneAdapter(Context context, List<ContactEntry> contacts) {
			this.context = context;
			this.contacts = contacts;
		}

		public final int getCount() {
			return this.contacts.size();
		}

		public final Object getItem(int position) {
			return this.contacts.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			final PhoneViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_item, null);
				holder = new PhoneViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.contact_time);
				holder.numberView = (TextView) convertView
						.findViewById(R.id.contact_detail);
				holder.extraView = (TextView) convertView
						.findViewById(R.id.contact_extra);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.contact_check);
				convertView.setTag(holder);
			} else {
				holder = (PhoneViewHolder) convertView.getTag();
			}

			ContactEntry entity = this.contacts.get(position);

			if (entity.getName() == null || entity.getName().equals("")) {
				holder.nameView.setText(entity.getNumber());
			} else {
				holder.nameView.setText(entity.getName());
			}

			ImageView iconView = holder.iconView;
			if (entity.isSelected()) {
				iconView.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				iconView.setBackgroundResource(R.drawable.btn_check_off);
			}
			holder.timeView.setVisibility(View.GONE);
			holder.extraView.setVisibility(View.GONE);
			holder.numberView.setText(entity.getNumber());

			return convertView;
		}

		private final class PhoneViewHolder {
			TextView nameView;
			TextView timeView;
			TextView numberView;
			TextView extraView;
			ImageView iconView;

			private PhoneViewHolder() {
			}
		}
	}

	/**
	 * Row adapter for the call source: the detail line is the formatted time followed directly by
	 * the location getLocation gives for the entry's address, and the time and extra views are
	 * hidden.
	 */
	public final class CallAdapter extends BaseAdapter {
		private Context context;
		private List<ContactEntry> contacts;

		public CallAdapter(Context context, List<ContactEntry> contacts) {
			this.context = context;
			this.contacts = contacts;
		}

		public final int getCount() {
			return this.contacts.size();
		}

		public final Object getItem(int position) {
			return this.contacts.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			final CallViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.contact_item, null);
				holder = new CallViewHolder();

				holder.nameView = (TextView) convertView
						.findViewById(R.id.contact_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.contact_time);
				holder.detailView = (TextView) convertView
						.findViewById(R.id.contact_detail);
				holder.extraView = (TextView) convertView
						.findViewById(R.id.contact_extra);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.contact_check);
				convertView.setTag(holder);
			} else {
				holder = (CallViewHolder) convertView.getTag();
			}

			final ContactEntry entity = this.contacts.get(position);

			if (entity.getName() == null || entity.getName().equals("")) {
				holder.nameView.setText(entity.getNumber());
			} else {
				holder.nameView.setText(entity.getName());
			}
			final ImageView iconView = holder.iconView;
			if (entity.isSelected()) {
				iconView.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				iconView.setBackgroundResource(R.drawable.btn_check_off);
			}

			holder.timeView.setVisibility(View.GONE);
			holder.extraView.setVisibility(View.GONE);
			holder.detailView.setText(FileSizeUtils.formatDate(entity.getTime())
					+ AntiSpamUtils.getLocation(ManAddWhiteContract.this, entity.getAddress()));

			return convertView;
		}

		private final class CallViewHolder {
			TextView nameView;
			TextView timeView;
			TextView detailView;
			TextView extraView;
			ImageView iconView;

			private CallViewHolder() {
			}
		}
	}

	/**
	 * Updates the add button text and the select-all box from the selection count.
	 */
	public final void updateSelection() {
		// The box is checked only when every entry is selected, e.g. 5 of 5 checks it and 4 of 5
		// clears it; a positive count means contacts is non-null here.
		if (selectedCount > 0) {
			String addString = String.format(getString(R.string.add_count), selectedCount);
			selectButton.setText(addString);
			if (selectedCount == contacts.size()) {
				selectAllBox.setChecked(true);
			} else {
				selectAllBox.setChecked(false);
			}
		} else {
			selectButton.setText(R.string.add);
			selectAllBox.setChecked(false);
		}
	}

	/**
	 * Shows a replace or skip dialog: replace calls replaceInWhiteList, while skip adds only
	 * non-conflicting entries when more than one is selected and, for a single entry, closes the
	 * screen without inserting it.
	 */
	public final void confirmAdd(final List<ContactEntry> selectList) {
		CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
		builder.setTitle(R.string.dialog_title)
				.setMessage(R.string.replace_confirm)
				.setPositiveButton(R.string.replace, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface arg0, int arg1) {
						replaceInWhiteList(selectList);
					}
				}).setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface arg0, int arg1) {
						if (selectList.size() > 1) {
							addToWhiteListSkipConflicts(selectList);
						} else {
							finish();
						}
					}
				}).create().show();
	}

	/**
	 * Deletes the stored entries that findConflicts reports for a copy of the selection, then
	 * inserts the whole copy, so each conflicting entry gives way to the selected one; posts
	 * message 2.
	 */
	public final void replaceInWhiteList(final List<ContactEntry> selectList) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.adding));
		progressDialog.show();

		new Thread() {
			public final void run() {
				try {
					loading = true;

					List<ContactEntry> dataList = AntiSpamUtils.copyContacts(selectList);
					List<ContactEntry> conflictList = AntiSpamUtils.findConflicts(dataList, ManAddWhiteContract.this);
					database.deleteContacts(conflictList);
					database.insertContacts(dataList);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Inserts a copy of the selection without checking conflicts and posts message 2; reached when
	 * needsConfirmation returns false.
	 */
	public final void addToWhiteList(final List<ContactEntry> selList) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.adding));
		progressDialog.show();

		new Thread() {
			public final void run() {
				try {
					loading = true;
					AntiSpamUtils utils = new AntiSpamUtils();
					List<ContactEntry> helpList = AntiSpamUtils.copyContacts(selList);
					database.insertContacts(helpList);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Removes conflicting entries from a copy of the selection and inserts the rest; e.g. 3
	 * selected with 1 conflict inserts 2 and posts 2, while 3 of 3 conflicting leaves none and
	 * posts 4.
	 */
	public final void addToWhiteListSkipConflicts(final List<ContactEntry> selList) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.adding));
		progressDialog.show();

		new Thread() {
			public final void run() {
				try {
					loading = true;

					List<ContactEntry> dataList = AntiSpamUtils.copyContacts(selList);
					List<ContactEntry> conflictList = AntiSpamUtils.findConflicts(dataList, ManAddWhiteContract.this);
					dataList = AntiSpamUtils.subtract(dataList, conflictList);
					database.insertContacts(dataList);

					// insertContacts has already been called with the possibly empty list before
					// this check.
					if (dataList.size() == 0) {
						handler.sendEmptyMessage(4);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
