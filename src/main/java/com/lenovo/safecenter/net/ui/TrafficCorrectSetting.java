/*
 * Lets the user choose a province and city, an operator and a brand for one SIM slot, then saves
 * them and starts a correction lookup. onCreate reads the slot, mode and source extras, loads that
 * SIM's provider info into setting, and calls setupList to build three rows. Each row opens a
 * single-choice dialog. A pick writes into setting and calls setupList again, so the row summaries
 * are rebuilt from it. The correct button checks the selected names, turns them into codes through
 * the manager lookups, stores them, and runs the manager's correction on a worker thread, which
 * reports back through handler.
 */
package com.lenovo.safecenter.net.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.adapter.ActionListAdapter;
import com.lenovo.safecenter.adapter.item.ListItem;
import com.lenovo.safecenter.dialog.CustomDialog;
import com.lenovo.safecenter.net.traffic.OperatorPrefs;
import com.lenovo.safecenter.net.traffic.TrafficPrefs;
import com.tencent.tmsecure.common.ManagerCreator;
import com.tencent.tmsecure.module.aresengine.SmsEntity;
import com.tencent.tmsecure.module.network.CodeName;
import com.tencent.tmsecure.module.network.CorrectionDataInfo;
import com.tencent.tmsecure.module.network.TrafficCorrectionConfig;
import com.tencent.tmsecure.module.network.TrafficCorrectionManager;

import java.util.ArrayList;
import java.util.List;

import zenderen.modulelib.netmonitor.NetMonitorManager;
import zenderen.modulelib.netmonitor.NetSettingsAccessor;
import zenderen.modulelib.netmonitor.sms.AutoCorrectSettings;
import zenderen.modulelib.netmonitor.task.NetworkUtil;
import zenderen.modulelib.sim.MobileProviderInfo;
import zenderen.modulelib.sim.SimcardInfo;

public class TrafficCorrectSetting extends Activity  implements View.OnClickListener  {
	
	 private TextView cancelButton;
	 private TextView correctButton;
	 private ImageView backButton;
	 private TextView simStatusText;
	
	 /**
	  * Filled by getCityNames and read by index in the city dialog, so it must still hold the list
	  * that dialog shows.
	  */
	 String[] cities;
	 String[] provinces ;
	 String[] operators;
	 String[] brands;
	 
	  /**
	   * 0 selects correction mode: correction title, start label, rate warning, "correcting" toast
	   * and policy reset. Any other value is settings mode, and 1 also requires a network
	   * connection before saving.
	   */
	  private int correctType;
	  
	 /**
	  * These hold display names, not codes. The save step maps them to codes by exact name match,
	  * and a value equal to the not_set label blocks the save.
	  */
	 String selectedProvince;
	 String selectedCity;
	 String selectedOperator;
	 String selectedBrand;
	 
	 /**
	  * Cleared only when validation fails, which keeps the screen open. It is set back to true at
	  * the end of every correct-button click.
	  */
	 private boolean shouldFinish = true;
	 
	 private ListItem provinceItem;
	 private ListItem operatorItem;
	 private ListItem brandItem;
	 
	 private ActionListAdapter adapter;
	 /**
	  * Replaced with a new list on every setupList call, so the click listener always indexes the
	  * rows just built.
	  */
	 private List<Object> items = null;
	 Context context;
	 private ImageView tipIcon;
	 
	 TrafficCorrectionManager correctionManager;
	 
	 NetMonitorManager trafficHelper;
	 
	 /**
	  * Edited in place by the dialogs, and read by setupList to rebuild the row summaries. The
	  * save step replaces it with a new instance built from the selected fields.
	  */
	 MobileProviderInfo setting ;
	 private NetSettingsAccessor netSetting;
	 SimcardInfo trafficInfo;
	 
	 int simSlot;
	 
	 /**
	  * Enum picked in the operator dialog and passed unchanged into the saved MobileProviderInfo.
	  */
	 MobileProviderInfo.MobileOperator operator;
	 
	 /**
	  * Defaults to 2 when the extra is absent. Any other value makes the worker thread broadcast
	  * the correction result.
	  */
	 int sourceFrom;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_correct_setting);
		
		Intent currentIntent = getIntent();
 		simSlot = currentIntent.getIntExtra("sim_slot", 0);
 		correctType = currentIntent.getIntExtra("correct_type", 0);
 		sourceFrom = currentIntent.getIntExtra("from",2);
		
		context = this;
		
		// One correction manager serves both the province/city/carrier/brand name lookups and the
		// correction itself.
		correctionManager = ManagerCreator.getManager(TrafficCorrectionManager.class);
		
		trafficHelper = NetMonitorManager.getInstance();
		
		// trafficInfo is the SIM object that setting comes from and that the save step writes back
		// into.
		trafficInfo = trafficHelper.getSimcardInSlot(context, simSlot, true);
		
		setting = trafficInfo.getMobileProviderInfo();
		
     	Log.i("newui","provice = "+setting.province+ ",city ="+setting.city);

		netSetting = trafficHelper.getTrafficSetting(trafficInfo);
		
		backButton = (ImageView)findViewById(R.id.title_back);
		tipIcon = (ImageView)findViewById(R.id.title_tip_icon);
		tipIcon.setVisibility(View.GONE);
		
		backButton.setOnClickListener(this);
		
		simStatusText = (TextView)findViewById(R.id.title_text);
		
		correctButton = (TextView)findViewById(R.id.correct_button);
		
		boolean isSimSupported = trafficHelper.isNetMonitorSupported(this);
		
		 // Any slot other than 0 takes the SIM2 branch. For example, slot 1 in mode 0 with support
		 // reported gives "SIM2" followed by the correction title. When support is not reported,
		 // the title has no SIM prefix.
		 if(currentIntent.getIntExtra("sim_slot", 0) == 0){
		    	if(correctType == 0){
		    	    if(!isSimSupported){
		    	    	simStatusText.setText(getString(R.string.traffic_correct_title));
		    	    }else{
		    	    	simStatusText.setText("SIM1"+getString(R.string.traffic_correct_title));
		    	    }
		    	}else{
		    	    if(!isSimSupported){
		    	    	simStatusText.setText(getString(R.string.traffic_setting_title));
		    	    }else{
		    	    	simStatusText.setText(R.string.sim1_traffic_setting_title);
		    	    }
		    	}
		    }else{
		    	if(correctType == 0){
		    	    if(!isSimSupported){
		    	    	simStatusText.setText(getString(R.string.traffic_correct_title));
		    	    }else{
		    	    	simStatusText.setText("SIM2"+getString(R.string.traffic_correct_title));
		    	    }
		    	}else{
		    	    if(!isSimSupported){
		    	    	simStatusText.setText(getString(R.string.traffic_setting_title));
		    	    }else{
		    	    	simStatusText.setText(R.string.sim2_traffic_setting_title);
		    	    }
		    	    
		    	}
		    }
		
		cancelButton = (TextView)findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
		
		if(correctType == 0){
			correctButton.setText(R.string.start_correct);
		}else{
			correctButton.setText(R.string.save_setting);
		}
		correctButton.setOnClickListener(this);
		
		// Builds the rows from the values just loaded into setting.
		setupList();
		
	}
	
	// Returns the position of what in the array, 0 if absent, -1 if what is empty
	private static int indexOf(String what, String[] in) {
		if (!TextUtils.isEmpty(what)) {
			final int length = in.length;
			for (int i = 0; i < length; i++) {
				if (what.equals(in[i])) {
					return i;
				}
			}
			// An unmatched name gives the same 0 as a match on the first entry. For example, "x"
			// in {"a","b"} returns 0, so the dialog preselects "a".
			return 0;
		}
		return -1;
	}
	
	/**
	 * Creates a fresh adapter, list and row set on each call. The dialogs call it after every pick
	 * so the summaries reflect the edited setting. The selected fields are re-derived here from
	 * setting.
	 */
	final void setupList() {
		items = new ArrayList<Object>();
		adapter = new ActionListAdapter(context,
				items,R.drawable.list_item_bg);
		final ListView listView = (ListView) findViewById(R.id.setting_list);
		listView.setCacheColorHint(context.getResources().getColor(
			R.color.list_cache_color));
		listView.setAdapter(adapter);
		listView.setPadding(33, 0, 33, 11);

		// Only ListItem rows react to a tap, by running their own onClick.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				final Object item = items.get(position);
				if (item instanceof ListItem) {
					final ListItem temp = (ListItem) item;
					temp.onClick();
				}
			}
		});
		
		// The summary is "province,city", collapsed to the province alone when both are equal. For
		// example, "A" and "A" shows "A", and an empty part shows the not_set label.
		String provice = setting.province + "," + setting.city;
		
		if (!TextUtils.isEmpty(setting.province) && !TextUtils.isEmpty(setting.city)) {
			if (setting.province.equals(setting.city)) {
				provice = setting.province;
			}
		} else {
			provice = getString(R.string.not_set);
		}
		
		// These copies keep the save check in step with whatever the last dialog wrote into
		// setting.
		selectedProvince = setting.province;
		selectedCity = setting.city;
		
		provinceItem = new ListItem(3,
				getString(R.string.province_city), provice, adapter) {
			
			@Override
			public void onBind() {
			}
			
			@Override
			public void onAction() {
			}
			
			@Override
			public void onClick() {
                // The province names are fetched from the manager again on every tap, so the
                // dialog list matches the names getProvinceCode looks up.
                ArrayList<CodeName> codeNames = correctionManager.getAllProvinces();
                
                final int size =  codeNames.size();
    			provinces = new String[codeNames.size()];
    			
                for(int i=0; i<size; i++){
                	provinces[i] = codeNames.get(i).mName;
                }
				
                provinces = provinces;
				final int[] selected = new int[1];
				
				String province = setting.province;
				// -1 means no entry is preselected when the setting has no province.
				int provinceWhich = -1;
				if (!TextUtils.isEmpty(province)) {
					provinceWhich = indexOf(province, provinces);
				}
				
				final CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(
						TrafficCorrectSetting.this);
				builder.setTitle(R.string.choose_province);
				builder.setSingleChoiceItems(provinces, provinceWhich,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								selected[0] = which;
								// If the manager has no city list, getCityNames returns just the
								// province name. Such provinces therefore also take the
								// single-city branch and skip the city dialog.
								String[] cityNames = getCityNames(provinces[selected[0]]);
								// A province with a single city needs no city choice
								if(cityNames.length == 1){
									// getCityNames also assigns the cities field, so this call
									// repeats that work.
									cities = getCityNames(provinces[selected[0]]);
	    							selectedCity = cities[0];		
	    							selectedProvince = provinces[selected[0]];
	    							
	    							setting.province = selectedProvince;
    	    						setting.city = selectedCity;
    	    						
		    						setupList();
		    						
								}else{
								final String province = provinces[selected[0]];
								cities = getCityNames(province);
								// The one-element array lets the anonymous listener store the
								// chosen index.
								final int[] cityWhich = new int[1];
								final CustomDialog.DialogBuilder BB = new CustomDialog.DialogBuilder(TrafficCorrectSetting.this);
								BB.setTitle(R.string.choose_city);
								// -1 means no city is preselected, so the user must tap one.
								BB.setSingleChoiceItems(cities,-1,new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface currentDialog,
											int whichCity) {
										cityWhich[0] = whichCity;
										selectedCity = cities[cityWhich[0]];
										selectedProvince = province;
										
										setting.province = selectedProvince;
	    	    						setting.city = selectedCity;
	    	    						
			    						setupList();
			    						BB.getDialog().dismiss();
									}});
								// This button is labelled cancel and its listener changes nothing,
								// so setting keeps its earlier province and city.
								BB.setPositiveButton(R.string.dialog_cancel,
										new DialogInterface.OnClickListener() {
											
											public void onClick(DialogInterface dialog,
													int which) {
												return;
												
											}
										});
								BB.show();
	    						}
								// The province dialog is dismissed after either branch. In the
								// multi-city case the city dialog has already been shown on top of
								// it.
								builder.getDialog().dismiss();
							}
							
						});
				builder.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								return;
								
							}
						});
				builder.show();
			}
		};
		items.add(provinceItem);
		
		// Maps the stored enum to its display label. An unrecognised or missing operator shows
		// not_set, which blocks saving until one is chosen.
		operator = setting.operator;
		if(operator ==  MobileProviderInfo.MobileOperator.CHINA_MOBILE){
			selectedOperator = getString(R.string.china_mobile);
		}else if(operator == MobileProviderInfo.MobileOperator.CHINA_UNICOM ){
			selectedOperator = getString(R.string.china_unicom);
		}else if(operator == MobileProviderInfo.MobileOperator.CHINA_TELECOM){
			selectedOperator = getString(R.string.china_telecom);
		}else{
			selectedOperator = getString(R.string.not_set);
		}
		operatorItem = new ListItem(3,
				getString(R.string.operator), selectedOperator, adapter) {
			
			@Override
			public void onBind() {
			}
			
			@Override
			public void onAction() {
			}
			
			@Override
			public void onClick() {
				// Index into operators for preselection. The second enum constant keeps 1, the
				// third sets 2, and anything else gives 0.
				int operatorWhich = 1;
				operator = setting.operator;
				operators = new String[]{
						getString(R.string.china_mobile),
						getString(R.string.china_unicom),
						getString(R.string.china_telecom),
						};
				// selectedOperator is reset when the dialog opens to the label of the current
				// enum, or to the first label when none matches.
				selectedOperator = getString(R.string.china_mobile);
                 final int[] whichPostion = new int[1];
				if(operator == MobileProviderInfo.MobileOperator.CHINA_UNICOM){
					selectedOperator = getString(R.string.china_unicom);
				}else if(operator == MobileProviderInfo.MobileOperator.CHINA_TELECOM){
					selectedOperator = getString(R.string.china_telecom);
					operatorWhich = 2;
				}else{
					operatorWhich = 0;
				}
                 final CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(
                		 TrafficCorrectSetting.this);
				 builder.setTitle(R.string.choose_operator);
				 builder.setSingleChoiceItems(operators, operatorWhich, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface currentDialog,
							int which) {
						whichPostion[0] = which;
						Log.i("newui","whichPostion[0] = "+whichPostion[0]);
						selectedOperator = operators[whichPostion[0]];
						// The third operator has a single brand, so its label becomes the brand
						// right away. The other two clear the brand, so that row shows not_set
						// until a brand is picked.
						if(whichPostion[0] == 2){
							operator = MobileProviderInfo.MobileOperator.CHINA_TELECOM;
							
    	    				setting.brands = getString(R.string.china_telecom);
							
						}else if(whichPostion[0] == 1){
							operator = MobileProviderInfo.MobileOperator.CHINA_UNICOM;
							
	    					setting.brands = null;
	    					
						}else{
							operator = MobileProviderInfo.MobileOperator.CHINA_MOBILE;
							
							setting.brands = null;
						}
						setting.operator = operator;
						// The rebuild re-derives selectedOperator and the brand summary from the
						// updated setting.
						setupList();
						builder.getDialog().dismiss();
					}
				});
				builder.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								return;
								
							}
						});
				builder.show();
			}
		};
		
		items.add(operatorItem);
		
		// The third operator's brand is always forced to its own label, so its brand row never
		// reads not_set.
		if(getString(R.string.china_telecom).equals(selectedOperator)){
			setting.brands = getString(R.string.china_telecom);
		}
		
		String brandName = setting.brands;
		
		if (TextUtils.isEmpty(brandName)) {
			brandName = getString(R.string.not_set);
		}
		
		selectedBrand = brandName;
		
		brandItem = new ListItem(3,
				getString(R.string.brand), brandName, adapter) {
			
			@Override
			public void onBind() {
			}
			
			@Override
			public void onAction() {
			}
			
			@Override
			public void onClick() {
				
				// The brand list follows the operator label. The first label gives three brands
				// and the second gives two. Any other label, including not_set, gives only the
				// third operator's label.
				String brand = setting.brands;
				
				String operator = selectedOperator;
				if (operator.equals(getString(R.string.china_mobile))) {
					brands = new String[]{
							getString(R.string.china_mobile_brand_first),
							getString(R.string.china_mobile_brand_second),
							getString(R.string.china_mobile_brand_third),
						};
				}else if(operator.equals(getString(R.string.china_unicom))) {
					brands = new String[]{
							getString(R.string.china_unicom_brand_first),
							getString(R.string.china_unicom_brand_second)
						};
				}else{
					brands = new String[]{getString(R.string.china_telecom)};
				}
				
				final int[] select = new int[1];
				
				// No brand yields -1 and nothing is preselected. A brand missing from this
				// operator's list yields 0 and preselects the first entry.
				int brandWhich = indexOf(brand, brands);
				
				final CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(
						TrafficCorrectSetting.this);
				builder.setTitle(R.string.choose_brand);
				builder.setSingleChoiceItems(brands, brandWhich,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								select[0] = which;
								
								selectedBrand = brands[select[0]];
								setting.brands = selectedBrand;
								setupList();
								builder.getDialog().dismiss();
							}
							
						});
				builder.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								return;
								
							}
						});
				builder.show();
			}
		};
		
		items.add(brandItem);
		
	}

	public void onClick(View view) {
		int id = view.getId();
		// Back and cancel finish the screen. The id check below only matches the correct button,
		// so nothing else runs for them.
		if (id == R.id.title_back || id == R.id.cancel_button) {
			finish();
		}
		
		if(id == R.id.correct_button){
			// In correction mode the gap since the last recorded correction is checked. For
			// example, a correction 60000 ms ago is under 120000 ms, so the warning toast appears,
			// but the save still continues. A zero or negative gap records the current time.
			if(correctType == 0){
				TrafficPrefs preference = TrafficPrefs.create(context);
				long lastCorrectTime = preference.getLastCorrectTime();
				
				long when = System.currentTimeMillis();
				long diffTime = when - lastCorrectTime;
				
		    	int mac2_minute = 60 * 2 * 1000;
		    	
		    	// Warn when the last correction was less than two minutes ago
		    	if(diffTime < mac2_minute){
		    		if(diffTime <= 0){
		    			preference.saveCorrectTime();
		    		}
				    Toast.makeText(context, R.string.correct_too_often, Toast.LENGTH_LONG).show();
		    	}
		    }
			final int type = correctType;
			final String noSelect = getString(R.string.not_set);
			
			// Province, city, operator and brand must be set before saving.
			if (TextUtils.isEmpty(selectedProvince) || TextUtils.isEmpty(selectedCity) 
					|| noSelect.equals(selectedProvince) || noSelect.equals(selectedCity)
					|| noSelect.equals(selectedOperator) || noSelect.equals(selectedBrand)) {
				// Keeping shouldFinish false leaves the screen open so the user can fill in the
				// missing rows.
				shouldFinish = false;
				Toast.makeText(context, R.string.setting_incomplete,
						Toast.LENGTH_LONG).show();
			}else{
				// In mode 1 without a connection only a toast is shown. shouldFinish stays true,
				// so the screen still finishes below.
				if (type == 1 && !NetworkUtil.isAnyNetworkConnected(context)) {
						Toast.makeText(context,
								R.string.network_unavailable,
								Toast.LENGTH_SHORT).show();
			        }else{
						// The chosen operator enum goes into the new info alongside the three
						// selected names.
						setting = new MobileProviderInfo(selectedProvince,
								selectedCity, operator, selectedBrand);

						trafficInfo.setMobileProviderInfo(setting);
						netSetting.applySimInfo(context, trafficInfo);
						
						// Store the region and operator codes for this SIM
						OperatorPrefs operatorPrefs = OperatorPrefs.create(context, trafficInfo);
						operatorPrefs.setProvince(
								getProvinceCode(selectedProvince));
						operatorPrefs.setCity(
								getCityCode(selectedProvince, selectedCity));

						// The carrier code must be computed first, because brand codes are looked
						// up per carrier code.
						String str_operator = getCarrierCode(selectedOperator);
						operatorPrefs.setCarry(str_operator);

						String str_brand = getBrandCode(str_operator, selectedBrand);
						operatorPrefs.setBrand(str_brand);
						Log.i("newui","mSwithchProvice = "+selectedProvince+ ",mSwithchCity ="+selectedCity);
						// Runs the correction off the UI thread and posts any result to handler,
						// which was created on the main thread.
						new Thread(){
							@Override
							public void run() {
								
								Message msg = new Message();
								SmsEntity sms = new SmsEntity();
								// what 0 is the only case handler acts on. The slot is recorded in
								// the entity's id.
								msg.what = 0;
								sms.id  = simSlot;
								
								TrafficCorrectionConfig config = new TrafficCorrectionConfig(getProvinceCode(selectedProvince),getCityCode(selectedProvince, selectedCity),getCarrierCode(selectedOperator),getBrandCode(getCarrierCode(selectedOperator), selectedBrand));
								correctionManager.setConfig(config);
								
								ArrayList<CorrectionDataInfo> dataInfos = new ArrayList<CorrectionDataInfo>();
								// The code reads its results from the list passed in. Only the
								// first entry is used.
								correctionManager.startCorrection(dataInfos);
								
								// With an empty list no message is sent, so no found or not-found
								// toast appears, and the SMS fields stay unset.
								if(dataInfos.size() > 0){
									CorrectionDataInfo data = dataInfos.get(0);
									NetSettingsAccessor sitter = trafficHelper.getTrafficSetting(trafficInfo);
									AutoCorrectSettings autoCorrSetting = sitter.getAutoCorrectSettings(context);
									
									autoCorrSetting.setSmsAddress(data.getAddress());
									autoCorrSetting.setSmsMessage(data.getMessage());
									
									Log.i("newui","address = "+data.getAddress()+",content = "+data.getMessage());
									
									sitter.saveAutoCorrectSettings(context, autoCorrSetting);
									
									sms.body = data.getMessage();
									sms.phonenum = data.getAddress();
									
									msg.obj = sms;
									handler.sendMessage(msg);
								}
								
								// The broadcast is sent whether or not a result was found,
								// carrying whatever number and body the entity holds.
								if (sourceFrom != 2) {
									Intent data = new Intent();
									data.setAction("com.lenovo.safecenter.net.traffic.correctchanged");
									data.putExtra("sms_address", sms.phonenum);
									data.putExtra("sms_content", sms.body);
									data.putExtra("sim_slot", simSlot);
									sendBroadcast(data);
									 
									Log.i("newui","touch sendBroadcast address = "+sms.phonenum+",contenr = "+sms.body);
								}
								
								// The worker also finishes the activity, after the broadcast.
								finish();
								
							}}.start();
							
							// In correction mode the toast and policy reset happen on the UI
							// thread while the worker is still running.
							if (type == 0) {
								Toast.makeText(context,R.string.correcting, Toast.LENGTH_LONG).show();

								trafficHelper.resetSimPolicy(context, trafficInfo);
							}
						}
			}
			// On a successful save this finishes the screen right away, without waiting for the
			// worker thread.
			if(shouldFinish){
				Log.i("newui","touch finish");
				finish();
			}
			
			// Restored so the next click starts from the default.
			shouldFinish = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Only what 0 is handled. A result with an empty body or number gives the not-found toast, and
	 * any other result gives the found toast.
	 */
	final  Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SmsEntity sms = (SmsEntity) msg.obj;
				if (TextUtils.isEmpty(sms.body)	|| TextUtils.isEmpty(sms.phonenum)) {
					Toast.makeText(context, R.string.correction_sms_not_found, 
							Toast.LENGTH_LONG).show();
				}else{
				    Toast.makeText(context, R.string.correction_sms_found, Toast.LENGTH_SHORT).show();
				}
				break;
			
			}
		}
	};
	
	/**
	 * Scans all provinces, and the last name match wins. Returns null when nothing matches. name
	 * must not be null, because equals is called on it.
	 */
	final String getProvinceCode(String name) {
		String code = null;
		
		ArrayList<CodeName> codeNames = correctionManager.getAllProvinces();
		
		for(CodeName codeName : codeNames){
			if (name.equals(codeName.mName)) {
				code = codeName.mCode;
			}
		}
		
		return code;
	}
	
	/**
	 * Looks up cities under the province's code and returns the code of the matching city name.
	 * Returns null when there is no city list or no match.
	 */
	private String getCityCode(String provice, String name) {
		String code = null;
		
		ArrayList<CodeName> codeNames = correctionManager.getCities(getProvinceCode(provice));
		
		if(codeNames != null){
			for(CodeName codeName : codeNames){
				if (name.equals(codeName.mName)) {
					code = codeName.mCode;
				}
			}
		}else{
			getProvinceCode(name);
		}
		return code;
	}
	
	/**
	 * Returns null for a label the manager does not list, such as not_set.
	 */
	final String getCarrierCode(String name) {
		String code = null;
		
		ArrayList<CodeName> codeNames = correctionManager.getCarries();
		
		for(CodeName codeName : codeNames){
			if (name.equals(codeName.mName)) {
				code = codeName.mCode;
			}
		}
		return code;
	}
	
	/**
	 * The brand list depends on the carrier code, so a null carrier code is passed on unchanged to
	 * getBrands.
	 */
	final String getBrandCode(String operator, String name) {
		String code = null;
		
		ArrayList<CodeName> codeNames = correctionManager.getBrands(operator);
		
		for(CodeName codeName : codeNames){
			if (name.equals(codeName.mName)) {
				code = codeName.mCode;
			}
		}
		return code;
	}
	
	/**
	 * Also stores the result in the cities field. If the manager returns no list for the province,
	 * the result is a one-element array holding the province name, so "A" yields {"A"}.
	 */
	final String[] getCityNames(String provice) {
		
		ArrayList<CodeName> codeNames = correctionManager.getCities(getProvinceCode(provice));
		
		if(codeNames == null){
			cities = new String[]{provice};
		}else{
			final int size =  codeNames.size();
			cities = new String[codeNames.size()];
		    for(int i=0; i<size; i++){
		    	cities[i] = codeNames.get(i).mName;
		    }
		}
		return cities;
    }

}
