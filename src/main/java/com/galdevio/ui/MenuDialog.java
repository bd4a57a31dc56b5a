/*
 * Popup menu dialog placed at the top-right of the window, showing the menu_dialog layout inflated
 * once in the constructor. Callers attach click listeners to its four buttons. updateYOffset only
 * has an effect if it is called before the dialog is first created, because onCreate reads yOffset
 * just once. Any touch event the dialog receives dismisses it.
 */
package com.galdevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

public final class MenuDialog extends Dialog
{

    private final Context context;
    private View menuView;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Separate Dialog whose window supplies the layout attributes used in onCreate; it is not
     * shown here.
     */
    private Dialog dialog;
    /**
     * Vertical window offset from the top in pixels; 70 until updateYOffset replaces it.
     */
    private int yOffset;

    public MenuDialog(Context context, int theme)
    {
        super(context, theme);
        itemClickListener = null;
        yOffset = 70;
        this.context = context;
        dialog = new Dialog(context, theme);
        menuView = View.inflate(context, com.lenovo.safecenter.R.layout.menu_dialog, null);
    }

    public final void updateYOffset(View anchor)
    {
        int height = anchor.getHeight();
        int location[] = new int[2];
        anchor.getLocationInWindow(location);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the gap is 7dp in pixels. At density 2.0 with
        // a 96 px anchor, yOffset = 96 + 14 = 110. The anchor's window location is read only for
        // the log.
        int marginTop = (int)TypedValue.applyDimension(1, 7F, context.getResources().getDisplayMetrics());
        yOffset = height + marginTop;
        Log.d("menudialog", (new StringBuilder("Y_NUM=")).append(yOffset).append(" location.y=").append(location[1]).append(" height=").append(height).toString());
    }

    public final void setUpdateListener(android.view.View.OnClickListener listener)
    {
        View updateBtn = menuView.findViewById(com.lenovo.safecenter.R.id.btnUpdate);
        updateBtn.setOnClickListener(listener);
    }

    public final void setAboutListener(android.view.View.OnClickListener listener)
    {
        View aboutBtn = menuView.findViewById(com.lenovo.safecenter.R.id.btnAbout);
        aboutBtn.setOnClickListener(listener);
    }

    public final void setOption1Listener(android.view.View.OnClickListener listener)
    {
        View aboutBtn = menuView.findViewById(com.lenovo.safecenter.R.id.btnOption1);
        aboutBtn.setOnClickListener(listener);
    }

    public final void setOption2Listener(android.view.View.OnClickListener listener)
    {
        View aboutBtn = menuView.findViewById(com.lenovo.safecenter.R.id.btnOption2);
        aboutBtn.setOnClickListener(listener);
    }


    public final boolean onTouchEvent(MotionEvent event)
    {
        // Every touch reaching the dialog closes it before the usual handling runs.
        dismiss();
        return super.onTouchEvent(event);
    }

    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int animRes = com.lenovo.safecenter.R.style.MenuDialogAnimation;
        Window window = getWindow();
        // The attributes are taken from the helper dialog's window, given the offset and top-right
        // gravity, and then applied to this dialog's own window.
        WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
        localLayoutParams.y = yOffset;
        localLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setAttributes(localLayoutParams);
        window.setWindowAnimations(animRes);
        setContentView(menuView);
    }

}
