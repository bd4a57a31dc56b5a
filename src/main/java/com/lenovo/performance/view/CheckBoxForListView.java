/*
 * Row widget that swaps a checked or unchecked image and keeps its own checked flag, separate from
 * its pressed state.
 */
package com.lenovo.performance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.safecenter.R;

public class CheckBoxForListView extends LinearLayout {

		private boolean checked;
	
        public CheckBoxForListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            inflate(context, R.layout.checkbox_for_listview, this);
        }

        @Override
        public void setPressed(boolean pressed){
            // Ignores a press while the parent is already pressed, so pressing the parent row
            // doesn't show this widget pressed; the parent must be a View here.
            if(pressed && ((View)getParent()).isPressed()){
                return;
            }
            super.setPressed(pressed);    
        }

        public final void setChecked(boolean checked){
        	this.checked = checked;
            ImageView  checkbox= (ImageView)findViewById(R.id.img_checkbox);
            if(checked) {
            	checkbox.setImageResource(R.drawable.checkbox_on);
            } else {
            	checkbox.setImageResource(R.drawable.checkbox_off);
            }
        }

        public final boolean isChecked(){
            return checked;
        }

}
