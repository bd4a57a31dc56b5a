/*
 * Shows the locally stored phone white list, lets the user dial, text or delete an entry from a
 * long-press menu, and opens screens to add or bulk-delete entries. Each onResume calls
 * initViewSys, which hides the empty text and delete button, may show a spinner, and loads the
 * list from AppDatabase on a background thread. That thread posts message 2 to MsgHandler, which
 * dismisses the spinner and either binds a WhitePersonApater or shows the empty text. The fields
 * list and pos are shared by the long-press listener, the menu callback and the handler, so pos
 * must be set before the menu opens.
 */
package com.lenovo.safecenter.lenovoAntiSpam.views;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.adapter.WhitePersonApater;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.utils.FileSizeUtils;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.List;

public class ManLocalWhiteActivity extends ListActivity

{
	private Button uploadline;

	private Button deleteline;

	private Button addline;

	/**
	 * Entries currently shown; null when loading yields null or guest mode is on, which message 2
	 * treats as the empty state.
	 */
	private List<BlackInfo> list;

	private WhitePersonApater adapter;

	/**
	 * Row index of the last long-pressed item, -1 until a long press sets it; the menu and message
	 * 1 both read it to act on the same row.
	 */
	private int pos = -1;

	private ProgressDialog progress;

	private ListView listView;

	private TextView txtEmpty;

	/**
	 * Set to 1 in onCreate so initViewSys shows the loading spinner; message 2 resets it to 0 when
	 * no list is loaded, so later resumes skip the spinner.
	 */
	private int flag = 0;

	/**
	 * Created with the activity on the main thread, so messages sent from the loader thread run
	 * their view changes on the UI thread.
	 */
	private Handler handler = new MsgHandler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The no-title feature has to be requested before setContentView, otherwise the window
		// rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.antispamlocalblack_view);
		TextView tv = (TextView) findViewById(R.id.antispamlocalblackview_title).findViewById(R.id.antispamtxt_title);
		tv.setText(R.string.antispammanwhitetitle);
		listView = getListView();
		uploadline = (Button) findViewById(R.id.antispamAppSizeLinearLayout);
		deleteline = (Button) findViewById(R.id.antispamNameOrderLinearLayout);
		addline = (Button) findViewById(R.id.antispamAppraiseLinearLayout);
		txtEmpty = (TextView) findViewById(R.id.antispamcallempty);
		txtEmpty.setText(R.string.antispamnowhiteperson);
		// The shared layout has an upload button that this screen hides and never shows again.
		uploadline.setVisibility(View.GONE);
		flag = 1;
		setOnClick();
	}

	@Override
	protected void onPause()
	{
		TrackEvent.trackPause(this);
		super.onPause();
	}

	/**
	 * Runs on the loader thread: reads the white list through AppDatabase, closes it, then applies
	 * the guest-mode setting, which defaults to 0 when absent.
	 */
	public void initDate()
	{
		AppDatabase dataHelper = new AppDatabase(this);

		list = dataHelper.getWhitePersonList();

		dataHelper.close();
		// In guest mode the white list is hidden
		int num = Settings.System.getInt(getContentResolver(), "guest_mode_on", 0);
		// Only the exact value 1 counts as guest mode; any other value keeps the loaded list.
		if (num == 1)
		{
			list = null;
		}
	}

	/**
	 * Resets the screen to a neutral state and reloads the list; the views hidden here are shown
	 * again only by message 2.
	 */
	public void initViewSys()
	{
		txtEmpty.setVisibility(View.GONE);
		deleteline.setVisibility(View.GONE);
		if (flag == 1)
		{
			progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getResources().getString(R.string.antispamupload_state));
			progress.show();

		}

		// The database read runs on this thread so the UI stays responsive; its result reaches the
		// views only through message 2.
		new Thread()
		{
			public void run()
			{

				initDate();

				handler.sendEmptyMessage(2);

				if (list == null || flag != 1)
				{
				}
				else
				{

				}
			}
		}.start();
	}
	
	/**
	 * Enables the add button on every load, then disables it while guest mode is on, so leaving
	 * guest mode restores it on the next resume.
	 */
	public void initAddBtn()
	{
		addline.setEnabled(true);
		int num = Settings.System.getInt(getContentResolver(), "guest_mode_on", 0);
		if (num == 1)
		{
			addline.setEnabled(false);
		}
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// Reloading on each resume picks up entries added or deleted in the screens started from
		// here.
		this.initViewSys();
		TrackEvent.trackResume(this);

	}

	/**
	 * Long-press menu for the entry at pos: choice 0 dials it, 1 opens an SMS composer, 2 deletes
	 * it.
	 */
	private void showDialog()
	{
		int itemsId = R.array.antispamquick_operat3;
		new CustomDialog.DialogBuilder(ManLocalWhiteActivity.this).setTitle(R.string.antispamquick_operation).setItems(itemsId,

		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					try
					{
						Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" +

						list.get(pos).getPhoneNumber()));
						startActivity(callIntent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(ManLocalWhiteActivity.this, R.string.no_service, Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					try
					{
						Uri smsToUri = Uri.parse("smsto:" +
								list.get(pos).getPhoneNumber());
						Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
						startActivity(smsIntent);
					}
					catch (Exception e)
					{
						Toast.makeText(ManLocalWhiteActivity.this, R.string.no_service, Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
					break;

				case 2:
					// Deletes by the entry's database id, signals the change through
					// FileSizeUtils.notifyChange, then sends message 1 so the handler drops the
					// same row from the in-memory list without a reload.
					AppDatabase dataHelp = new AppDatabase(ManLocalWhiteActivity.this);
					dataHelp.deleteWhite(list.get(pos).getId());
					dataHelp.close();
					FileSizeUtils.notifyChange(ManLocalWhiteActivity.this, "com.lenovo.antispam.whiteperson.change");
					handler.sendEmptyMessage(1);

					break;
				default:
					break;
				}
			}
		}).create().show();
	}

	public void setOnClick()
	{

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The menu callback gets no row argument, so the position is stored here before
				// the menu opens.
				pos = position;
				showDialog();
				return true;
			}
		});

		deleteline.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ManLocalWhiteActivity.this, ManWhiteDelActivity.class);
				startActivity(intent);
			}
		});

		addline.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The add menu opens while there are at most 500 entries or no list is loaded;
				// with 500 it opens, with 501 the limit toast shows instead.
				if (list == null || list.size() <= 500)
				{
					showDialog(1);
				}
				else
				{
					Toast.makeText(ManLocalWhiteActivity.this, R.string.antispamdata_limit1, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Builds the managed dialog for id 1, the add menu opened by showDialog(1); both choices start
	 * ManAddWhiteContract and differ only in the from extra, phone or call. Other ids yield null.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle arg)
	{
		Dialog dialog = null;
		switch (id)
		{

		case 1:
			int itemsId = R.array.antispamadd_whitephone;
			dialog = new CustomDialog.DialogBuilder(this).setTitle(getString(R.string.antispamquick_operation)).setItems(itemsId,

			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
					case 0:
						Intent intent = new Intent(ManLocalWhiteActivity.this, ManAddWhiteContract.class);
						intent.putExtra("from", "phone");
						startActivity(intent);

						break;
					case 1:
						Intent intentContract = new Intent(ManLocalWhiteActivity.this, ManAddWhiteContract.class);
						intentContract.putExtra("from", "call");
						startActivity(intentContract);
						break;
					default:
						break;
					}

				}
			}).create();
			break;
		}
		return dialog;
	}

	private class MsgHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// After a deletion, removing index pos keeps the list in step with the database; when
			// the last row goes, initViewSys reloads so message 2 decides the empty state.
			case 1:
				list.remove(pos);
				if (list.size() == 0)
				{
					initViewSys();
				}
				else
				{
					adapter.notifyDataSetChanged();
					listView.invalidateViews();
				}
				break;
			case 2:
				// The spinner exists only if a load created it; errors from dismiss are printed
				// and ignored so the rest of the update still runs.
				if (progress != null)
				{
					try
					{
						progress.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
				if (list != null)
				{
					txtEmpty.setVisibility(View.GONE);
					adapter = new WhitePersonApater(ManLocalWhiteActivity.this, list);
					listView.setAdapter(adapter);
					deleteline.setVisibility(View.VISIBLE);
				}
				else
				{
					// With no list, flag drops to 0 so later loads skip the spinner, and the
					// adapter is cleared so no old rows remain.
					flag = 0;
					txtEmpty.setVisibility(View.VISIBLE);
					listView.setAdapter(null);
					deleteline.setVisibility(View.GONE);
				}
				// Refreshed after each load so the guest-mode setting read at that moment decides
				// whether adding is allowed.
				initAddBtn();
				break;
			case 3:
				// Message 3 clears flag and redraws the visible rows without reloading data.
				flag = 0;
				listView.invalidateViews();
				break;
			default:
				break;
			}
		}
	}
}
