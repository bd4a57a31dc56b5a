/*
 * TextSwitcher that skips the switch when the new text equals the current one, keeping the last
 * shown text as a String for comparison.
 */
package com.galdevio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextSwitcher;

public class TextSwitcherEx extends TextSwitcher {
	
	private String currentText = null; 

	public TextSwitcherEx(Context context,AttributeSet attr){
		super(context,attr);
	}
	
	public void setText(CharSequence text){
		// Null is shown as empty text and always passed through, so repeated nulls still trigger a
		// switch.
		if(text == null){
			currentText = "";
			super.setText(currentText);
		}else if(!text.equals(currentText)){
			Log.d("TextSwitcherEx", "setText text="+text+" curText="+currentText);
			super.setText(text);
			currentText = text.toString();
		}else{
			Log.d("TextSwitcherEx", "setText text="+text+" curText="+currentText);
		}
	}
	
	
}
