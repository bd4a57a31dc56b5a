/*
 * Handles the install button. Installing starts only when something is selected and none of the
 * selection counts as broken. Each other case shows a long toast instead.
 */
package com.lenovo.optimizer.page;

import android.view.View;
import android.widget.Toast;
import com.lenovo.safecenter.R;


final class InstallButtonListener implements View.OnClickListener{
	
	 InstallButtonListener(AppMgrNotInstallPage page){
		 this.page=page;
	 }
	 
	 final AppMgrNotInstallPage page;
	 
	  public final void onClick(View v)
      {
      	// Install proceeds only with a selection and no unparsable apk among it. Their count is
      	// shown in the toast instead.
      	if ( page.getSelectCount2() == 0)
      	{
      		Toast toast = Toast.makeText( page.getContext(),
      				R.string.install_none_selected, Toast.LENGTH_LONG);
      		toast.show();
      	}
      	else if ( page.countSelectedBrokenApks()> 0)
      	{
      		// countSelectedBrokenApks runs twice, once to test and once to fill in the format. For
      		// example, two broken files put 2 into install_blocked_count.
      		Toast toast = Toast.makeText( page.getContext(), page
      				.getHostResources().getString(
      						R.string.install_blocked_count,
      						page.countSelectedBrokenApks()),
      						Toast.LENGTH_LONG);
      		toast.show();
      	}
      	else
    	{
      		// Every check has passed here.
      		page.startInstall();
    	}
      }
}
