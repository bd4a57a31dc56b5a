/*
 * Builds a vertical, clickable switch tile with an icon and a label from its own layout and
 * background. When XML attributes are given, it reads the starting label and icon from them, and
 * the setters change the icon, label text and label colour later.
 */
package com.lenovo.safecenter.floatwindow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.safecenter.R;

/**
 * 状态开关控件
 * @see LinearLayout
 */
public class SwitcherItemView extends LinearLayout {
    private Context context;
    private ImageView iconView;
    private TextView labelView;

    public SwitcherItemView(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
	inflate(context, R.layout.switcher_item_view, this);
	setBackgroundResource(R.drawable.switcher_item_background);
	// The tile's drawable state is not taken from its parent, so it shows its own pressed
	// background.
	setDuplicateParentStateEnabled(false);
	setOrientation(LinearLayout.VERTICAL);
	setGravity(17);
	setClickable(true);
	iconView = (ImageView) findViewById(R.id.switcher_icon);
	labelView = (TextView) findViewById(R.id.switcher_label);
	if (attrs != null) {
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SwitcherItemView);
	    // The label comes from styleable index 1 and the icon from index 0; a missing icon
	    // attribute gives -1 as the resource id.
	    labelView.setText(typedArray.getString(1));
	    iconView.setImageResource(typedArray.getResourceId(0, -1));
	    // Recycling hands the typed array back for reuse, so it must not be read after this call.
	    typedArray.recycle();
	}
    }

    public final void setIconResource(int resId) {
	iconView.setImageResource(resId);
    }

    public final void setLabel(int resId) {
	labelView.setText(resId);
    }

    public final void setLabelColor(int color) {
	labelView.setTextColor(color);
    }

}
