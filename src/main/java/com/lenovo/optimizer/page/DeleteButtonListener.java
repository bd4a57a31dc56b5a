/*
 * Handles the delete button. With nothing selected it shows a toast, otherwise it opens the page's
 * confirmation dialog.
 */
package com.lenovo.optimizer.page;

import android.view.View;
import android.widget.Toast;
import com.lenovo.safecenter.R;


final class DeleteButtonListener implements View.OnClickListener{
	
	 DeleteButtonListener(AppMgrNotInstallPage page){
		 this.page=page;
	 }
	 final AppMgrNotInstallPage page;
	 
	 public final void onClick(View v)
     {
     	// The confirmation dialog from createConfirmDialog appears only when at least one item is
     	// selected.
     	if (page.getSelectCount2() == 0)
     	{
     		// A long toast with the delete_none_selected text.
     		Toast toast = Toast.makeText(page.getContext(),
     				R.string.delete_none_selected, Toast.LENGTH_LONG);
     		toast.show();
     	}
     	else
    	{
     		// The dialog is built anew on each click.
     		page.createConfirmDialog().show();
    	}
     }
}
