/*
 * Shows the locally stored sign records in a list. For entries whose signfrom is 0, a per-row
 * action asks for confirmation, then deletes the record from the database and from the list.
 * onCreateView inflates the layout and onActivityCreated creates the database helper. onResume,
 * which runs after both, reloads every record and installs a fresh adapter each time. The adapter
 * and the delete path share one list object, so removals show after notifyDataSetChanged. Each row
 * is drawn in one of three ways, chosen by signfrom: 0, 1 or any other value.
 */
package com.lenovo.safecenter.lenovoAntiSpam.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.lenovoAntiSpam.database.AntiSpamDatabase;
import com.lenovo.safecenter.lenovoAntiSpam.database.table.SignCall;
import com.lenovo.safecenter.lenovoAntiSpam.util.AntiSpamUtils;

import java.util.List;
import com.lenovo.safecenter.R;

public class LocalSignFragment extends Fragment {
	
	/**
	 * Refilled on every resume and passed as-is to the adapter, so deleteSignCall's removals from
	 * this field are the adapter's removals too.
	 */
	private List<SignCall> signCalls;
	private AntiSpamDatabase signDao;
	private LocalSignAdapter adapter;
	private ListView listView;
	private View rootView;
	private TextView emptyView;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		signDao=new AntiSpamDatabase(this.getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		emptyView.setText(R.string.local_sign_empty);
		// Reloading on each resume picks up records changed while the fragment was hidden, at the
		// cost of a database read and a new adapter every time.
		signCalls=signDao.getAllSignCalls();
        adapter = new LocalSignAdapter(signCalls);
		listView.setAdapter(adapter);
		// When the adapter's count is zero, the list hides itself and shows emptyView with the
		// text set above.
		listView.setEmptyView(emptyView);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.sign_list_fragment, container,false);
		listView=(ListView) rootView.findViewById(R.id.sign_list);
		emptyView = (TextView) rootView.findViewById(R.id.sign_list_empty);
		return rootView;
	}
	
	public final class LocalSignAdapter extends BaseAdapter {
		private List<SignCall> signCalls;

		public LocalSignAdapter(List<SignCall> signCalls) {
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
			// The id is only the position, so ids shift when a record is deleted.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup paramViewGroup) {
			SignCall sing_call = signCalls.get(position);
			ViewHolder vh;
			// A recycled row already carries its ViewHolder as its tag, so the findViewById
			// lookups run once per inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(LocalSignFragment.this.getActivity()).inflate(R.layout.sign_list_item,null);
				vh = new ViewHolder();
				vh.numberText = (TextView) convertView.findViewById(R.id.sign_item_number);
				vh.detailText = (TextView) convertView.findViewById(R.id.sign_item_detail);
				vh.actionText = (TextView) convertView.findViewById(R.id.sign_item_action);
				vh.extraText = (TextView) convertView.findViewById(R.id.sign_item_extra);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The record is attached to the action view on every bind, so the click listener reads
			// the record now shown rather than the one from when the view was first created.
			vh.actionText.setTag(sing_call);
			
			// signfrom 0 shows the number followed by the highlighted type label, offers the
			// cancel action, and takes the duration from calltotal.
			if (sing_call.getSignfrom() == 0) {
				vh.numberText.setText(buildHighlightedText(sing_call.getPhonenumber() + " "+ getTypeLabel(sing_call.getSmalltype()), sing_call.getSmalltype()));
				vh.actionText.setText(R.string.cancel_sign);
				Log.e("LocalSignFragment============================================","sign_tag====="+ sing_call.getCalltotal());
				// formatDuration(0) returns "0" plus the unit_second resource, so this literal
				// matches only when that resource reads 秒; only then is the no-duration text
				// shown.
				if (formatDuration(sing_call.getCalltotal()).equals("0秒")) {
					vh.detailText.setText(R.string.no_call_duration);
				} else {
					vh.detailText.setText(String.format(LocalSignFragment.this.getString(R.string.call_duration_format),formatDuration(sing_call.getCalltotal())));
				}
			} else if (sing_call.getSignfrom() == 1) {
				// For signfrom 1, a call-type text equal to the literal [已接] is swapped for the
				// call_answered resource; any other text is shown as returned.
				if(AntiSpamUtils.getCallTypeText(LocalSignFragment.this.getActivity(),sing_call.getCalltype()).equals("[已接]")){
				vh.numberText.setText(sing_call.getPhonenumber() + " "+ LocalSignFragment.this.getString(R.string.call_answered));
			}else {
				vh.numberText.setText(sing_call.getPhonenumber() + " "+ AntiSpamUtils.getCallTypeText(LocalSignFragment.this.getActivity(),sing_call.getCalltype()));
			}
				vh.actionText.setText(R.string.sign_number);
				// buildHighlightedText colors the last label-length characters, which are the
				// label only when sign_count_format ends with its second argument.
				vh.detailText.setText(buildHighlightedText(String.format(LocalSignFragment.this.getString(R.string.sign_count_format),sing_call.getCalltotal(),getTypeLabel(sing_call.getSmalltype())),sing_call.getSmalltype()));
			} else {
				// Any other signfrom shows the same number line as signfrom 1, but the detail
				// comes from callDur instead of calltotal.
				if(AntiSpamUtils.getCallTypeText(LocalSignFragment.this.getActivity(),sing_call.getCalltype()).equals("[已接]")){
					vh.numberText.setText(sing_call.getPhonenumber() + " "+ LocalSignFragment.this.getString(R.string.call_answered));
				}else {
					vh.numberText.setText(sing_call.getPhonenumber() + " "+ AntiSpamUtils.getCallTypeText(LocalSignFragment.this.getActivity(),sing_call.getCalltype()));
				}
				vh.actionText.setText(R.string.sign_number);
				if (formatDuration(sing_call.getCallDur()).equals("0秒")) {
					vh.detailText.setText(R.string.no_call_duration);
				} else {
					vh.detailText.setText(String.format(LocalSignFragment.this.getActivity().getString(R.string.call_duration_format),formatDuration(sing_call.getCallDur())));
				}
			
		}
			// A new listener is set on every bind; taps on records whose signfrom is not 0 do
			// nothing.
			vh.actionText.setOnClickListener(new View.OnClickListener(){
				@Override
				public final void onClick(View v){
					SignCall vv = (SignCall) v.getTag();
					// only locally signed numbers can be removed here
					if (vv.getSignfrom() == 0) {
					showDeleteDialog(vv);
					}
				}
			});
			return convertView;
		}
			
			/**
			 * The positive button leads to deleteSignCall; the negative button only cancels, so
			 * nothing is changed.
			 */
			public final void showDeleteDialog(final SignCall sing_call) {
				new CustomDialog.DialogBuilder(LocalSignFragment.this.getActivity())
				.setTitle(LocalSignFragment.this.getString(R.string.cancel_sign)+ sing_call.getPhonenumber())
						.setMessage(R.string.cancel_sign_message)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,int paramInt) {
								deleteSignCall(sing_call);
							}
						})
						.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog,int paramInt) {
								dialog.cancel();
							}
						}).show();
			}
			
			/**
			 * The database delete runs first; then the first list entry with an equal phone
			 * number, not the same object, is removed, so each call removes one entry even if a
			 * number appears twice.
			 */
			public final void deleteSignCall(final SignCall sing_call){
				signDao.deleteSignCall(sing_call);
				int len=LocalSignFragment.this.signCalls.size();
				
				for(int i=0;i<len;i++){
					
					if(sing_call.getPhonenumber().equals(LocalSignFragment.this.signCalls.get(i).getPhonenumber())){
						
						LocalSignFragment.this.signCalls.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				// invalidateViews forces every visible row to rebind so recycled views drop the
				// removed record.
				listView.invalidateViews();
			}
	
		/**
		 * Colors from length minus label length to the end. For example, a 14-character text with
		 * a 2-character label gets the span over indexes 12 to 14. Flag 33 is
		 * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
		 */
		private SpannableString buildHighlightedText(String paramString, int signTo) {
			SpannableString localSpannableString = new SpannableString(paramString);
			localSpannableString.setSpan(new ForegroundColorSpan(LocalSignFragment.this.getActivity().getResources().getColor(R.color.sign_type_highlight)),
					paramString.length() - getTypeLabel(signTo).length(),paramString.length(), 33);
			return localSpannableString;
		}

		/**
		 * Codes 1, 2, 3, 7, 8, 11, 12 and 13 have their own labels; any other code falls back to
		 * the label for 1.
		 */
		private String getTypeLabel(int typeId) {
			if (typeId == 1) {
				return LocalSignFragment.this.getString(R.string.sign_type_1);
			}
			if (typeId == 2) {
				return LocalSignFragment.this.getString(R.string.sign_type_2);
			}
			if (typeId == 3) {
				return LocalSignFragment.this.getString(R.string.sign_type_3);
			}
			if (typeId == 11) {
				return LocalSignFragment.this.getString(R.string.sign_type_11);
			}
			if (typeId == 12) {
				return LocalSignFragment.this.getString(R.string.sign_type_12);
			}
			if (typeId == 13) {
				return LocalSignFragment.this.getString(R.string.sign_type_13);
			}
			if (typeId == 7) {
				return LocalSignFragment.this.getString(R.string.sign_type_7);
			}
			if (typeId == 8) {
				return LocalSignFragment.this.getString(R.string.sign_type_8);
			}
			return LocalSignFragment.this.getString(R.string.sign_type_1);
		}

		/**
		 * 45 gives "45"+second; 125 gives 2 minutes and 5 seconds; 3725 takes the hour branch: h
		 * is 1, remainder 125, minutes 2, s 5. Negative input takes the first branch unchanged.
		 */
		private String formatDuration(int calltotal) {
			String text;
			if (calltotal < 60) {
				text = calltotal + LocalSignFragment.this.getString(R.string.unit_second);
			} else {
				int min = calltotal / 60;
				if (min < 60) {
					int second = calltotal - 60 * min;
					text = min + LocalSignFragment.this.getString(R.string.unit_minute) + second + LocalSignFragment.this.getString(R.string.unit_second);
				} else {
					int h = calltotal / 3600;
					int remainder = calltotal - 60 * h * 60;
					int minutes = remainder / 60;
					int s = remainder - minutes * 60;
					text = h + LocalSignFragment.this.getString(R.string.unit_hour) + minutes + LocalSignFragment.this.getString(R.string.unit_minute) + s + LocalSignFragment.this.getString(R.string.unit_second);
				}
			}
			return text;
		}

		private final class ViewHolder {
			TextView numberText;
			TextView detailText;
			TextView actionText;
			TextView extraText;

			private ViewHolder() {
			}
		}
	}
}
