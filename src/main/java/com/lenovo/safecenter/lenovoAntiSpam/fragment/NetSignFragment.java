/*
 * Lists recent short incoming calls from numbers that pass NumberMatcher.isPhoneNumber, have no
 * cached name and are not already signed in the local database. Each entry is enriched with sign
 * data from SignCallQuery when that returns a match. Tapping a row's action opens SpamConfirm for
 * that number. On the first resume a spinner that cannot be dismissed by the user is shown while a
 * worker thread fills signCalls through loadCallLogs. The worker then posts message 1, and
 * resultHandler dismisses the spinner and installs the adapter. Later resumes reuse the loaded
 * list, and a result code of 2 from SpamConfirm drops the named number from it.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.SignCallQuery;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.SignCall;
import com.lenovo.safecenter.lenovoAntiSpam.util.AntiSpamUtils;
import com.lenovo.safecenter.lenovoAntiSpam.views.SpamConfirm;
import com.lenovo.safecenter.utils.NumberMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.lenovo.safecenter.R;

public class NetSignFragment extends Fragment {
	private View rootView;
	private List<SignCall> signCalls;
	private NetSignAdapter adapter;
	private ListView listView;
	private SignCallQuery callDao;
	private AntiSpamDatabase signDao;
	/**
	 * Created only in the first-load branch of onResume; later resumes read isShowing on it, which
	 * works because signCalls becomes non-null only after this dialog exists.
	 */
	ProgressDialog progressDialog;
	private TextView emptyView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		callDao = new SignCallQuery(this.getActivity());
		signDao = new AntiSpamDatabase(this.getActivity());	
	}
	
	
	 private final class ResultHandler extends Handler {
			@Override
			public final void handleMessage(Message msg) {
				// Message 1 is the only case; it always dismisses the spinner, then wraps the
				// current signCalls in a new adapter.
				switch (msg.what) {
				
				case 1:
					progressDialog.dismiss();
					adapter = new NetSignAdapter(signCalls);
					listView.setAdapter(adapter);
					listView.setEmptyView(emptyView);
					break;
				}
			}
		}
	 
	 /**
	  * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	  * that constructs the fragment, and handleMessage runs there rather than on the worker
	  * thread.
	  */
	 Handler resultHandler = new ResultHandler(); 
	
	@Override
	public void onResume() {
		super.onResume();
		emptyView.setText(R.string.net_sign_empty);
		// signCalls is assigned at the start of loadCallLogs, so during a load it is already
		// non-null while the spinner still shows. The isShowing check then skips posting and
		// leaves installation to the worker's own message.
		if(signCalls==null){
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			// Together with the key listener below, this leaves the handler's dismiss as the only
			// way the spinner closes.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			//拦截返回键
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& progressDialog.isShowing()) {
						return true;
					}
					return false;
				}
			});
			// The worker runs the content resolver query and database lookups off the main thread;
			// the handler reads the result from the signCalls field, not from the return value.
			new Thread(){
				@Override
				public void run(){
					loadCallLogs();
			        resultHandler.sendEmptyMessage(1);
				}
			}.start();
		
		}else if(!progressDialog.isShowing()){
			 resultHandler.sendEmptyMessage(1);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sign_list_fragment, container, false);
		listView = (ListView) rootView.findViewById(R.id.sign_list);
		emptyView = (TextView) rootView.findViewById(R.id.sign_list_empty);
		return rootView;
	}

	public final List<SignCall> loadCallLogs() {
		Uri CALLLOG_URI = android.provider.CallLog.Calls.CONTENT_URI;
		String[] projection = new String[] { CallLog.Calls.NUMBER,
				CallLog.Calls.DATE, CallLog.Calls.TYPE,
				CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME };
		// Selects incoming calls of at most 60 seconds, ordered by number and then newest date
		// first. All rows for one number are therefore adjacent, and the first of them is the
		// newest.
		Cursor cursor = this.getActivity().getContentResolver().query(
				CALLLOG_URI, projection, CallLog.Calls.TYPE + "=? and "
						+ CallLog.Calls.DURATION + "<=60",
				new String[] { String.valueOf(CallLog.Calls.INCOMING_TYPE) },
				CallLog.Calls.NUMBER + "," + CallLog.Calls.DATE + " desc ");
		signCalls = new ArrayList<SignCall>();
		String preNum = "";
		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));

			String name = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME));
			// Comparing with preNum keeps only the first, newest row of each run of equal numbers,
			// and only numbers with no cached contact name are considered.
			if (NumberMatcher.isPhoneNumber(number)
					&& TextUtils.isEmpty(name)
					&& !number.equals(preNum)) {
				preNum = number;
				boolean isExisted = signDao.findByNumber(
						number) != null;

				if (!isExisted) {
					// A match from SignCallQuery is marked with signfrom 1, so the adapter shows
					// its count and type label; an unmatched number gets a fresh SignCall carrying
					// only call data.
					SignCall sc = findSignCall(number);
					if (sc != null) {
						sc.setAddtime(cursor.getString(cursor
								.getColumnIndex(CallLog.Calls.DATE)));
						sc.setCalltype(cursor.getInt(cursor
								.getColumnIndex(CallLog.Calls.TYPE)));
						sc.setCallDur(cursor.getInt(cursor
								.getColumnIndex(CallLog.Calls.DURATION)));
						sc.setSignfrom(1);
						sc.setPhonenumber(number);

					} else {
						sc = new SignCall();
						sc.setPhonenumber(number);
						sc.setCallDur(cursor.getInt(cursor
								.getColumnIndex(CallLog.Calls.DURATION)));
						sc.setAddtime(cursor.getString(cursor
								.getColumnIndex(CallLog.Calls.DATE)));
						sc.setCalltype(cursor.getInt(cursor
								.getColumnIndex(CallLog.Calls.TYPE)));

					}
					signCalls.add(sc);
				}
			}
		}
		
		cursor.close();
		// The rows arrive grouped by number, so this sort reorders them by call time across
		// numbers.
		if (signCalls.size() > 0) {
			CallTimeComparator comp = new CallTimeComparator();
			Collections.sort(signCalls, comp);
		}

		return signCalls;
	}

	/**
	 * Tries queryPrimary and falls back to querySecondary only on null. Any exception is printed
	 * and yields whatever sc held at that point.
	 */
	private SignCall findSignCall(String number) {
		SignCall sc = null;
		try {
			sc = callDao.queryPrimary(number);
			if (sc == null)
				sc = callDao.querySecondary(number);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return sc;
	}

	public final class NetSignAdapter extends BaseAdapter {
		private List<SignCall> signCalls;

		public NetSignAdapter(List<SignCall> signCalls) {
			this.signCalls = signCalls;

		}

		@Override
		public final int getCount() {
			return this.signCalls.size();
		}

		@Override
		public final Object getItem(int position) {
			return this.signCalls.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			SignCall tag = signCalls.get(position);
			ViewHolder vh;

			if (convertView == null) {
				convertView = LayoutInflater.from(
						NetSignFragment.this.getActivity()).inflate(
						R.layout.sign_list_item, null);
				vh = new ViewHolder();
				vh.numberText = (TextView) convertView
						.findViewById(R.id.sign_item_number);
				vh.detailText = (TextView) convertView
						.findViewById(R.id.sign_item_detail);
				vh.actionText = (TextView) convertView
						.findViewById(R.id.sign_item_action);
				vh.extraText = (TextView) convertView
						.findViewById(R.id.sign_item_extra);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.actionText.setTag(tag);
			// Rows are drawn with the same three signfrom cases as the local list: 0 uses
			// calltotal, 1 shows count and label, and any other value uses callDur.
			if (tag.getSignfrom() == 0) {

				vh.numberText
						.setText(buildHighlightedText(tag.getPhonenumber()
								+ " " + getTypeLabel(tag.getSmalltype()),
								tag.getSmalltype()));
				vh.actionText.setText(R.string.cancel_sign);
				Log.e("NetSignFragment============================================","sign_tag====="+ tag.getCalltotal());
				if (formatDuration(tag.getCalltotal()).equals("0秒")) {
					vh.detailText.setText(R.string.no_call_duration);
				} else {
					vh.detailText.setText(String.format(NetSignFragment.this
							.getString(R.string.call_duration_format),
							formatDuration(tag.getCalltotal())));
				}

			} else if (tag.getSignfrom() == 1) {

				if (AntiSpamUtils
						.getCallTypeText(NetSignFragment.this.getActivity(),
								tag.getCalltype()).equals("[已接]")) {
					vh.numberText.setText(tag.getPhonenumber()
							+ " "
							+ NetSignFragment.this
									.getString(R.string.call_answered));
				} else {

					vh.numberText.setText(tag.getPhonenumber()
							+ " "
							+ AntiSpamUtils.getCallTypeText(
									NetSignFragment.this.getActivity(),
									tag.getCalltype()));
				}

				vh.actionText.setText(R.string.sign_number);

				vh.detailText
						.setText(buildHighlightedText(String.format(
								NetSignFragment.this
										.getString(R.string.sign_count_format),
								tag.getCalltotal(),
								getTypeLabel(tag.getSmalltype())),
								tag.getSmalltype()));

			} else {

				if (AntiSpamUtils
						.getCallTypeText(NetSignFragment.this.getActivity(),
								tag.getCalltype()).equals("[已接]")) {

					vh.numberText.setText(tag.getPhonenumber()
							+ " "
							+ NetSignFragment.this
									.getString(R.string.call_answered));
				} else {
					vh.numberText.setText(tag.getPhonenumber()
							+ " "
							+ AntiSpamUtils.getCallTypeText(
									NetSignFragment.this.getActivity(),
									tag.getCalltype()));

				}

				vh.actionText.setText(R.string.sign_number);
				if (formatDuration(tag.getCallDur()).equals("0秒")) {
					vh.detailText.setText(R.string.no_call_duration);
				} else {
					vh.detailText.setText(String.format(NetSignFragment.this
							.getString(R.string.call_duration_format),
							formatDuration(tag.getCallDur())));

				}

			}

			vh.actionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public final void onClick(View v) {

					SignCall vv = (SignCall) v.getTag();

					// wastetime is taken from the host activity's intent when it carries that
					// extra, otherwise from this record's callDur. Request code 2 is not checked
					// on return; only the result code is.
					Intent intent = new Intent(NetSignFragment.this
							.getActivity(), SpamConfirm.class);
					intent.putExtra("number", vv.getPhonenumber());
					intent.putExtra("wastetime", NetSignFragment.this
							.getActivity().getIntent().getIntExtra(
									"wastetime", vv.getCallDur()));

					NetSignFragment.this.startActivityForResult(intent, 2);
				}

			});

			return convertView;

		}

		private final class ViewHolder {
			TextView numberText;
			TextView detailText;
			TextView actionText;
			TextView extraText;

		}
	}

	// newest call first
	final class CallTimeComparator implements Comparator {
		public CallTimeComparator() {
		}

		@Override
		public final int compare(Object o1, Object o2) {
			SignCall c1 = (SignCall) o1;
			SignCall c2 = (SignCall) o2;
			// addtime holds the call log DATE column, read as a string, so it parses as epoch
			// milliseconds. Because Collections.sort is stable, calls with equal times keep their
			// number order.
			long time1 = Long.parseLong(c1.getAddtime());
			long time2 = Long.parseLong(c2.getAddtime());
			return time1 > time2 ? -1 : (time1 == time2) ? 0 : 1;
		}
	}

	public final SpannableString buildHighlightedText(String tag, int stag) {
		SpannableString ss = new SpannableString(tag);
		// Highlights the trailing label-length characters, the same way as the local list.
		ss
				.setSpan(new ForegroundColorSpan(NetSignFragment.this
						.getResources().getColor(R.color.sign_type_highlight)),
						tag.length() - getTypeLabel(stag).length(),
						tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * 3725 gives hour 1 and minite 125, so minite2 is 2 and second is 3725-3600-120=5, producing 1
	 * hour 2 minutes 5 seconds.
	 */
	public final String formatDuration(int duration) {

		if (duration < 60) {

			return duration
					+ NetSignFragment.this
							.getString(R.string.unit_second);

		}

		else if (duration / 60 < 60) {
			int minite = duration / 60;
			int second = duration - minite * 60;

			return minite
					+ NetSignFragment.this
							.getString(R.string.unit_minute)
					+ second
					+ NetSignFragment.this
							.getString(R.string.unit_second);

		}

		else {

			int hour = duration / 60 / 60;
			int minite = duration - hour * 60 * 60;
			int minite2 = minite / 60;
			int second = duration - hour * 60 * 60 - minite2 * 60;
			return hour
					+ NetSignFragment.this
							.getString(R.string.unit_hour)
					+ minite2
					+ NetSignFragment.this
							.getString(R.string.unit_minute) + second
					+ NetSignFragment.this.getString(
							R.string.unit_second);

		}

	}

	/**
	 * Unlisted codes fall back to the label for 1.
	 */
	public final String getTypeLabel(int tag) {
		if (tag == 1) {
			return NetSignFragment.this
					.getString(R.string.sign_type_1);
		} else if (tag == 2) {
			return NetSignFragment.this
					.getString(R.string.sign_type_2);
		} else if (tag == 3) {
			return NetSignFragment.this
					.getString(R.string.sign_type_3);
		} else if (tag == 11) {
			return NetSignFragment.this
					.getString(R.string.sign_type_11);
		} else if (tag == 12) {
			return NetSignFragment.this
					.getString(R.string.sign_type_12);
		} else if (tag == 13) {
			return NetSignFragment.this
					.getString(R.string.sign_type_13);
		} else if (tag == 7) {
			return NetSignFragment.this
					.getString(R.string.sign_type_7);
		} else if (tag == 8) {
			return NetSignFragment.this
					.getString(R.string.sign_type_8);
		}
		return NetSignFragment.this
				.getString(R.string.sign_type_1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only resultCode is tested. The first record whose number equals the addsign extra is
		// removed.
		if (resultCode == 2) {

			for (SignCall sc : signCalls) {
				if (sc.getPhonenumber().equals(data.getStringExtra("addsign"))) {
					signCalls.remove(sc);
					adapter.notifyDataSetChanged();
					listView.invalidateViews();
					// Leaving the loop right after remove stops the for-each iterator before it
					// can throw ConcurrentModificationException.
					break;
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
