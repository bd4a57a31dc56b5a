/*
 * Shows the SMS white list stored in AppDatabase, with a long-press menu to dial, text or delete
 * an entry and buttons that open the add and bulk-delete screens. Each onResume runs initViewSys,
 * which hides the empty text and delete button, shows a spinner while flag is 1, and loads the
 * list on a background thread. That thread posts message 2 to MsgHandler, which binds a
 * WhiteSmsPersonApater or shows the empty text. The long-press listener stores pos, which the menu
 * and the deletion message both use to find the same row.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.adapter.WhiteSmsPersonApater;
import com.lenovo.safecenter.lenovoAntiSpam.database.AppDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.domain.BlackInfo;
import com.lenovo.safecenter.utils.TrackEvent;

import java.util.List;

public class ManSmsWhiteActivity extends ListActivity

{
	private Button uploadline;

	private Button deleteline;

	private Button addline;

	/**
	 * Entries currently shown; null when loading yields null, which message 2 treats as the empty
	 * state.
	 */
	private List<BlackInfo> list;

	private WhiteSmsPersonApater adapter;

	/**
	 * Index of the last long-pressed row, -1 until set; read by the menu and by message 1.
	 */
	private int pos = -1;

	private ProgressDialog progress;

	private ListView listView;

	private TextView txtEmpty;

	/**
	 * 1 after onCreate so the first load shows a spinner; message 2 sets it to 0 when no list is
	 * loaded.
	 */
	private int flag = 0;

	/**
	 * Bound to the main thread at construction, so view updates sent from the loader thread run on
	 * the UI thread.
	 */
	private Handler handler = new MsgHandler();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.antispamlocalblack_view);
		TextView tv = (TextView) findViewById(R.id.antispamlocalblackview_title).findViewById(R.id.antispamtxt_title);
		tv.setText(R.string.antispamsms_white_title);
		listView = getListView();
		uploadline = (Button) findViewById(R.id.antispamAppSizeLinearLayout);
		deleteline = (Button) findViewById(R.id.antispamNameOrderLinearLayout);
		addline = (Button) findViewById(R.id.antispamAppraiseLinearLayout);
		txtEmpty = (TextView) findViewById(R.id.antispamcallempty);
		txtEmpty.setText(R.string.antispamsms_white_nodata);
		// The shared layout's upload button has no role here and stays hidden.
		uploadline.setVisibility(View.GONE);
		flag = 1;
		setOnClick();
	}

	/**
	 * Called on the loader thread; reads the SMS white list and closes the database before
	 * returning.
	 */
	public void initDate()
	{
		AppDatabase dataHelper = new AppDatabase(this);

		list = dataHelper.getSmsWhitePersonList();

		dataHelper.close();
	}

	/**
	 * Hides the empty text and delete button until message 2 decides which to show, then starts
	 * the background load.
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

		// The read runs off the UI thread; only message 2 applies its result to the views.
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
	 * Called after each load; the add button is always left enabled here.
	 */
	public void initAddBtn(){
		addline.setEnabled(true);
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		// Reloading on every resume picks up entries added or removed in the screens launched from
		// here.
		this.initViewSys();
		TrackEvent.trackResume(this);
	}
	
	@Override
	protected void onPause()
	{
		TrackEvent.trackPause(this);
		super.onPause();
	}

	/**
	 * Long-press menu for the entry at pos: choice 0 dials the number, 1 opens an SMS composer, 2
	 * deletes the entry.
	 */
	private void showDialog()
	{
		int itemsId = R.array.antispamquick_operat3;
		new CustomDialog.DialogBuilder(ManSmsWhiteActivity.this).setTitle(R.string.antispamquick_operation).setItems(itemsId,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						case 0:
							Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" +
									list.get(pos).getPhoneNumber()));
							startActivity(callIntent);
							break;
						case 1:
							Uri smsToUri = Uri.parse("smsto://" +
									list.get(pos).getPhoneNumber());
							Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
							startActivity(smsIntent);
							break;
						case 2:
							// Deletes by database id, then message 1 removes the same row from the
							// in-memory list so no reload is needed.
							AppDatabase dataHelp = new AppDatabase(ManSmsWhiteActivity.this);
							dataHelp.deletesmsWhite(list.get(pos).getId());
							dataHelp.close();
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
				// Stored before the menu opens because the menu callback has no row argument of
				// its own.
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
				Intent intent = new Intent(ManSmsWhiteActivity.this, ManWhiteSmsDelActivity.class);
				startActivity(intent);
			}
		});

		addline.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Adding opens ManAddWhiteSmsActivity directly, with no entry limit checked here.
				Intent intent = new Intent(ManSmsWhiteActivity.this, ManAddWhiteSmsActivity.class);
				startActivity(intent);
			}
		});
	}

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
								Intent intent = new Intent(ManSmsWhiteActivity.this, ManAddWhiteContract.class);
								intent.putExtra("from", "phone");
								startActivity(intent);

								break;
							case 1:
								Intent intentContract = new Intent(ManSmsWhiteActivity.this, ManAddWhiteContract.class);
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
			case 1:
				// Removes the deleted row by pos; when the list becomes empty, initViewSys reloads
				// so message 2 shows the empty state.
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
				// Present only if a load created the spinner; dismiss errors are printed and
				// ignored so the list update still happens.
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
					adapter = new WhiteSmsPersonApater(ManSmsWhiteActivity.this, list);
					listView.setAdapter(adapter);
					deleteline.setVisibility(View.VISIBLE);
				}
				else
				{
					// With no list, flag becomes 0 so later resumes load without a spinner, and
					// the adapter is cleared.
					flag = 0;
					txtEmpty.setVisibility(View.VISIBLE);
					listView.setAdapter(null);
					deleteline.setVisibility(View.GONE);
				}
				initAddBtn();
				break;
			case 3:
				// Message 3 clears flag and redraws the visible rows without touching the data.
				flag = 0;
				listView.invalidateViews();
				break;
			default:
				break;
			}
		}
	}
}
