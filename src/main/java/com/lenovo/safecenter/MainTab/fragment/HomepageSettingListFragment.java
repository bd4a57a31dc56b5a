/*
 * Shows the settings menu as a six-row list and handles its taps: rows 0, 1, 3, 4 and 5 start
 * other activities, and row 2 opens a feedback dialog. Submitting feedback validates the text and
 * e-mail and shows a spinner. When offline it fails at once; otherwise it posts the form from a
 * background thread through sendFeedback. The result comes back through handler as message 0 for
 * failure or 1 for success, and handler closes both dialogs and shows a toast. Unsent text and
 * e-mail are kept in default shared preferences and refilled the next time the dialog opens, and a
 * successful send clears them.
 */
package com.lenovo.safecenter.MainTab.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.MainTab.AboutActivity;
import com.lenovo.safecenter.MainTab.QuestionAndAnswer;
import com.lenovo.safecenter.MainTab.ShareActivity;
import com.lenovo.safecenter.MainTab.UpdateVersionActivity;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.io.ContentEncoder;
import com.lenovo.safecenter.utils.NetworkUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomepageSettingListFragment extends ListFragment {
	/** The feedback server's address (a test points it at a server on this machine). */
	static String feedbackUrl = "http://feedback.example/sss/1.0/idea";
	/**
	 * Created on each tap of row 2 and set back to null by handler once a result arrives.
	 */
	private CustomDialog feedbackDialog;
	/**
	 * Assigned in onActivityCreated, and onListItemClick and sendFeedback depend on it being set
	 * by then.
	 */
	Context context;
	SharedPreferences preferences;
	/**
	 * Nulled either by its own dismiss listener or by handler, which is why handler checks for
	 * null before dismissing.
	 */
	ProgressDialog progressDialog;
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions follow the order of titles in MenuAdapter, so reordering that list changes
		// which row opens what.
		switch (position) {
		case 0:
			startActivity(new Intent().setClassName(getActivity(), "com.lenovo.safecenter.AppsManager.SettingsActivity"));
			break;
		case 1:
			startActivity(new Intent(getActivity(), UpdateVersionActivity.class));
			break;
		case 2:
		    View view = LayoutInflater.from(getActivity()).inflate(R.layout.feedback_dialog, null);
			final EditText text = (EditText) view.findViewById(R.id.feedback_content);
			final EditText text1 = (EditText) view.findViewById(R.id.feedback_mail);
			text.setText(preferences.getString("feedback_msg", ""));
			text1.setText(preferences.getString("feedback_mail", ""));
			// setPositiveButtonNoDismiss keeps the dialog open when validation fails, and only
			// handler closes it after a send.
			feedbackDialog = new CustomDialog.DialogBuilder(context).setTitle(R.string.feedback_title).setCustomView(view).
					setPositiveButtonNoDismiss(R.string.feedback_submit, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Checks run in order: empty content, then empty e-mail, then the
							// pattern in isValidEmail. The first failure shows a toast and returns
							// before any network work.
							if (text.getText().toString().length() == 0) {
								Toast.makeText(context, R.string.feedback_content_empty, Toast.LENGTH_LONG).show();
								return;
							}else if (text1.getText().toString().length()==0) {
								Toast.makeText(context, R.string.feedback_mail_empty, Toast.LENGTH_LONG).show();
								return;
							}else if (!isValidEmail(text1.getText().toString())&&text1.getText().toString().length()!=0 ) {
								Toast.makeText(context, R.string.feedback_mail_invalid, Toast.LENGTH_LONG).show();
								return;								
							}
							progressDialog = new ProgressDialog(context);
							progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface arg0) {
									progressDialog = null;
								}
							});
							progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							progressDialog.setMessage(getString(R.string.feedback_sending));
							progressDialog.show();
							// When offline, failure is posted straight to handler and the draft is
							// saved so the dialog is refilled next time.
							if (!NetworkUtils.isNetworkAvailable(context)) {
								handler.sendEmptyMessage(0);
								preferences.edit().putString("feedback_msg", text.getText().toString()).commit();
								preferences.edit().putString("feedback_mail", text1.getText().toString()).commit();
							} else {
								// The network call runs on this new thread, and the result goes
								// back to handler instead of touching the dialogs here.
								new Thread(){
									public void run() {
										int result = sendFeedback(text.getText().toString(), text1.getText().toString());
										// sendFeedback returns 200 only for a 200 response with an
										// empty body, and anything else, including -1, is treated
										// as failure.
										if (result == 200) {
											try {
												Thread.sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											handler.sendEmptyMessage(1);
											// Clearing the draft means the next dialog opens
											// empty.
											preferences.edit().putString("feedback_msg", "").commit();
											preferences.edit().putString("feedback_mail", "").commit();
										} else {
											try {
												Thread.sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											handler.sendEmptyMessage(0);
											preferences.edit().putString("feedback_msg", text.getText().toString()).commit();
											preferences.edit().putString("feedback_mail", text1.getText().toString()).commit();											
										}
									};
								}.start();
							}
						}
					}).setNegativeButton(R.string.cancel, null).create();
			feedbackDialog.show();
			break;
		case 3:
			startActivity(new Intent(context, QuestionAndAnswer.class));
			break;
		case 4:
			startActivity(new Intent(context,AboutActivity.class));
			break;
	    case 5:   
	        startActivity(new Intent(getActivity(), ShareActivity.class)); 
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	
		super.onActivityCreated(savedInstanceState);
		this.context = getActivity();	
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		getListView().setDivider(null);
		getListView().setCacheColorHint(getActivity().getResources().getColor(R.color.list_cache_color));
		getListView().setBackgroundResource(R.drawable.setting_list_bg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter is set on every resume, so the rows are rebuilt each time the fragment
		// returns.
		setListAdapter(new MenuAdapter(getActivity()));
    }
	
	/**
	 * Supplies the six rows from two parallel lists, titles and iconIds, matched by index.
	 */
	private final class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater ;

		private ArrayList<String> titles = null;
		private ArrayList<Integer> iconIds = null;

		public MenuAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			titles = new ArrayList<String>();
			titles.add("设置");
			titles.add("更新");
			titles.add("反馈");
			titles.add("帮助");
			titles.add("关于");
			titles.add("推荐");
			iconIds = new ArrayList<Integer>();
			iconIds.add(R.drawable.ic_setting);
			iconIds.add(R.drawable.ic_update);
			iconIds.add(R.drawable.ic_feedback);
			iconIds.add(R.drawable.ic_help);
			iconIds.add(R.drawable.ic_about);
			iconIds.add(R.drawable.ic_recommend);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.setting_list_item, parent, false);
                // The row's title and icon views are found once and stored as the view tag, so
                // recycled rows skip findViewById.
                View[] holder = new View[3];

                holder[0] = view.findViewById(R.id.list_item_title);
                holder[1] = view.findViewById(R.id.list_item_icon);
                view.setTag(holder);
			}

			View[] holder = (View[]) view.getTag();
			TextView textView = (TextView) holder[0];
			ImageView imageView = (ImageView) holder[1];
			
			textView.setText(titles.get(position));
			imageView.setImageResource(iconIds.get(position));
			
			return view;
		}
	}
	
	public static boolean isValidEmail(String email) {
		 
		String regex = "^([\\w-])+(\\.[\\w-]+)*@([\\w-])+((\\.[\\w-]+)+)$";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(email);
		return mat.matches();
	}
	
    /**
     * Builds a form POST to feedbackUrl with the encoded content, language, optional e-mail, app
     * version, device model, device id and maker. It blocks until the server answers, which is why
     * the dialog calls it from its own thread. Returns the HTTP status, or -1 when an exception is
     * thrown or when a 200 response carries a non-empty body.
     */
    public final int sendFeedback(final String content, final String email) {
        int resonseCode = -1;
        final TelephonyManager tm = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);

        final String FEEDBACK_TYPE_ANID = "imei";
        String mContent = "";
        try {
			// The UTF-8 bytes pass through ContentEncoder.encode and are turned back into a
			// String. If the conversion throws, empty content is sent.
			mContent = new String(ContentEncoder.encode(content.getBytes("utf-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

        // Stays null if the package lookup fails, and is then added unchanged as the revision
        // parameter.
        String mAppVersion = null;

        try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getApplicationInfo().packageName, 32768);
			mAppVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

        final HttpClient request = new HttpClient();
        final PostMethod httpPost = new PostMethod(feedbackUrl);
        httpPost.addParameter("content", mContent);
        httpPost.addParameter("lang", "zh-cn");
        // An empty e-mail leaves the parameter out entirely.
        if(!email.equals("")){
        	httpPost.addParameter("email", email);
        }
        httpPost.addParameter("revision", mAppVersion);
        httpPost.addParameter("devicefamily", Build.MODEL);
        httpPost.addParameter("deviceidtype", FEEDBACK_TYPE_ANID);

        // "N/A" is sent when the telephony service reports no device id.
        if (tm.getDeviceId() == null) {
            httpPost.addParameter("deviceid", "N/A");
        } else {
            httpPost.addParameter("deviceid", tm.getDeviceId());
        }

        httpPost.addParameter("devicevendor", Build.MANUFACTURER);
        try {

            final int repCode = request.executeMethod(httpPost);

            // A 200 response with a non-empty body counts as a failure
            if (!httpPost.getResponseBodyAsString().equals("") && repCode == 200) {
                resonseCode = -1;
            } else {
                resonseCode = repCode;
            }

        } catch (HttpException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resonseCode;
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment. The feedback thread posts here instead of touching views itself.
     */
    Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure, dismiss whichever dialogs are still open and null the fields so a later
			// message does not dismiss them twice, then show the failure toast.
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (feedbackDialog != null) {
					feedbackDialog.dismiss();
					feedbackDialog = null;
				}
				Toast.makeText(context, R.string.feedback_failed, Toast.LENGTH_LONG).show();
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (feedbackDialog != null) {
					feedbackDialog.dismiss();
					feedbackDialog = null;
				}								
				Toast.makeText(context, R.string.feedback_success, Toast.LENGTH_LONG).show();
				break;
			}
		};
    };
}
