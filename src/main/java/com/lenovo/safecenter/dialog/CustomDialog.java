/*
 * Builds a themed dialog from settings collected on a chained builder: callers set the title,
 * icon, message or list, buttons and listeners, then call create() or show(). create() inflates
 * R.layout.custom_dialog and hides each button whose text was never set. It wires every shown
 * button to call its listener with the matching DialogInterface button constant, then dismiss if
 * that button's flag allows. It fills the content area with a message, a single-choice list, a
 * plain list or a custom view, in that order of precedence. show() also stores the dialog so
 * getDialog() can return it, and turns off cancel on outside touch.
 */
package com.lenovo.safecenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.adapter.ChoiceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.lenovo.safecenter.R;

public final class CustomDialog extends Dialog {
    /**
     * create() passes R.style.CustomDialogStyle here as the theme.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every setter stores its value and returns the builder for chaining, and nothing touches
     * views until create(). The one exception is hideButtonPanel(), which acts on the panel of the
     * most recently created layout.
     */
    public final static class DialogBuilder {  
        private Context context;
        /**
         * Assigned only by show(); create() builds into a local variable of the same name instead.
         */
        private CustomDialog dialog = null;
        private int iconResId;                            
        private String title;                             
        private String message; 
        // 0: single choice list, 2: plain item list
        private int listMode = -1;

        /**
         * The resource-array and String[] forms of each list live side by side: create() uses the
         * String[] when it is non-null and otherwise loads the array from the resource id.
         */
        private int singleChoiceItemsId = -1;
        private int singleChoiceCheckedId = -1;
        private String[] singleChoiceItems = null;

        private int itemsId = -1;
        private String[] items = null;

        private String positiveButtonText;       
        private String negativeButtonText;    
        private String neutralButtonText;

        private View customView;
        
        /**
         * Filled in by create(), so they point into the most recent layout and stay null before it
         * has run.
         */
        private TextView titleView;
        private TextView positiveButton;   
        private TextView negativeButton;
        private TextView neutralButton;
        private LinearLayout buttonPanel;

        /**
         * Button and list listeners are read from these fields when a click happens, not copied in
         * create(), so setting a new one after create() changes what an already built dialog
         * calls.
         */
        private OnClickListener positiveListener;
        private OnClickListener neutralListener;  
        private OnClickListener negativeListener;   
        OnClickListener singleChoiceListener;
        OnClickListener itemsListener;
        private OnCancelListener cancelListener;
        
        /**
         * The dismiss flags are read when the button is clicked, not when create() runs. Once
         * setPositiveButtonNoDismiss() clears positiveDismisses, only setAutoDismiss(true) sets it
         * back.
         */
        private boolean positiveDismisses = true; 
        private boolean negativeDismisses = true;      
        private boolean neutralDismisses = true;    
        private boolean positiveButtonColored = true;  
        private boolean negativeButtonColored = false;  
        private boolean customTitleEnabled = false;
        private boolean cancelable = true;
        
        /**
         * Holds the single-choice adapter built by the last create(); the row click handler reads
         * this field to move the selection and redraw the list.
         */
        ChoiceListAdapter adapter = null;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Passed to Dialog.setCancelable in create(). show() separately disables cancel on outside
         * touch, so true still leaves the back key able to cancel and fire the cancel listener.
         */
        public final DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Whether a click on any of the three buttons also closes the dialog. */
        public final DialogBuilder setAutoDismiss(boolean autoDismiss) {
            positiveDismisses = autoDismiss;
            negativeDismisses = autoDismiss;
            neutralDismisses = autoDismiss;
            return this;
        }
        
        public final DialogBuilder disableCustomTitle() {        
            customTitleEnabled = false;
            return this;
        }

        public final DialogBuilder setNegativeButtonColored(boolean isColorNegativeButton) {
            negativeButtonColored = isColorNegativeButton;
            return this;
        }

        public final DialogBuilder setPositiveButtonColored(boolean isColorPositiveButton) {
            positiveButtonColored = isColorPositiveButton;
            return this;
        }
        
        public final DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public final DialogBuilder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public final DialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public final DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The icon shown beside the title; 0 hides it. */
        public final DialogBuilder setIcon(int iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public final DialogBuilder setCustomView(View v) {
            customView = v;
            return this;
        }

        /**
         * A null listener is replaced with one that does nothing, so the button still appears and
         * still dismisses on click. Every button and list setter does the same substitution.
         */
        public final DialogBuilder setPositiveButton(int positiveButtonText, final OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            if (listener == null) {
                positiveListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                this.positiveListener = listener;
            }
            return this;
        }
        
        public final DialogBuilder setPositiveButton(String positiveButtonText, final OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            if (listener == null) {
                positiveListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                this.positiveListener = listener;
            }
            return this;
        }
        
        /**
         * Works like setPositiveButton(int, ...) but also clears positiveDismisses, so a positive
         * click runs the listener and leaves the dialog open.
         */
        public final DialogBuilder setPositiveButtonNoDismiss(int positiveButtonText, final OnClickListener listener) {
            positiveDismisses = false;
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            if (listener == null) {
                positiveListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                this.positiveListener = listener;
            }
            return this;
        }

        public final DialogBuilder setNegativeButton(int negativeButtonText, final OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            if (listener == null) {
                negativeListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                negativeListener = listener;
            }
            return this;
        }
        
        public final DialogBuilder setNeutralButton(int neutralButtonText, final OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            if (listener == null) {
                neutralListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                this.neutralListener = listener;
            }
            return this;
        }

        /**
         * Switches the content to a plain list. The last list setter called wins, so a later
         * setSingleChoiceItems switches it back; a message set on the builder still takes
         * precedence in create().
         */
        public final DialogBuilder setItems(int itemsId, final  OnClickListener listener) {
            listMode = 2;
            this.itemsId = itemsId;
            if (listener == null) {
                itemsListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                this.itemsListener = listener;
            }
            return this;
        }

        public final DialogBuilder setItems(String[] itemsId, final OnClickListener listener) {
            listMode = 2;
            this.items = itemsId;
            if (listener == null) {
                itemsListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                this.itemsListener = listener;
            }
            return this;
        }
        
        /**
         * The checked index is handed to the adapter as its initial selection. Each row click then
         * updates the selection and reports the clicked position as which, and the dialog stays
         * open.
         */
        public final DialogBuilder setSingleChoiceItems(int singleChoiceItemsId, int singleChoiceCheckedId, final  OnClickListener listener) {
            listMode = 0;
            this.singleChoiceItemsId = singleChoiceItemsId;
            this.singleChoiceCheckedId = singleChoiceCheckedId;
            if (listener == null) {
                singleChoiceListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                this.singleChoiceListener = listener;
            }
            return this;
        }
        
        public final DialogBuilder setSingleChoiceItems(String[] singleChoiceItems, int singleChoiceCheckedId, final  OnClickListener listener) {
            listMode = 0;
            this.singleChoiceItems = singleChoiceItems;
            this.singleChoiceCheckedId = singleChoiceCheckedId;
            if (listener == null) {
                singleChoiceListener = new OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                    }
                };
            } else {
                this.singleChoiceListener = listener;
            }
            return this;
        }

        public final DialogBuilder setOnCancelListener(OnCancelListener onCancelListener) {
            this.cancelListener = onCancelListener;
            return this;
        }
        
        /**
         * buttonPanel is assigned only in create(), so calling this before create() does nothing.
         * After create(), it hides the panel of the last built layout.
         */
        public final DialogBuilder hideButtonPanel() {                
            if (buttonPanel != null) {
                buttonPanel.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Each call inflates a fresh layout and builds a new dialog from the current settings, so
         * one builder can produce several dialogs.
         */
        public final CustomDialog create() {        
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialogStyle);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);

            View layout = inflater.inflate(R.layout.custom_dialog, null);

            // set the dialog icon
            ImageView image = ((ImageView) layout.findViewById(R.id.dialog_icon));
            if (iconResId != 0) {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(iconResId);
            } else {
                image.setVisibility(View.GONE);
            }                        

            buttonPanel = (LinearLayout) layout.findViewById(R.id.button_panel);
            titleView = ((TextView) layout.findViewById(R.id.dialog_title));
            titleView.setText(title);
            
            // A button whose text was never set is hidden rather than left blank. Since each
            // setter supplies a listener, a shown button always gets a click handler.
            if (positiveButtonText != null) {
                positiveButton = ((TextView) layout.findViewById(R.id.positive_button));
                positiveButton.setText(positiveButtonText);
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(R.id.positive_button))
                            .setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View v) {
                                    // The listener runs before any dismiss, so it still sees the
                                    // dialog showing. which is BUTTON_POSITIVE here, and the
                                    // neutral and negative handlers below pass their own
                                    // constants.
                                    positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                                    if (positiveDismisses) {
                                        dialog.dismiss();    
                                    }
                                }
                            });
                }
            } else {
                ((TextView) layout.findViewById(R.id.positive_button)).setVisibility(View.GONE);
            }
            
            if (neutralButtonText != null) {
                neutralButton = ((TextView) layout.findViewById(R.id.neutral_button));
                neutralButton.setText(neutralButtonText);
                if (neutralListener != null) {
                    ((TextView) layout.findViewById(R.id.neutral_button))
                            .setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View v) {
                                    neutralListener.onClick(dialog,DialogInterface.BUTTON_NEUTRAL);
                                    if (neutralDismisses)
                                        dialog.dismiss();
                                }
                            });
                }
            } else {
                ((TextView) layout.findViewById(R.id.neutral_button)).setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                negativeButton = ((TextView) layout.findViewById(R.id.negative_button));
                negativeButton.setText(negativeButtonText);
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(R.id.negative_button))
                            .setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View v) {
                                    negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                                    if (negativeDismisses)
                                        dialog.dismiss();
                                }
                            });
                }
            } else {
                ((TextView) layout.findViewById(R.id.negative_button)).setVisibility(View.GONE);
            }

            // Content precedence: a non-null message wins, then the list mode, then a custom view.
            // With none of them, the content area keeps whatever the inflated layout holds.
            if (message != null) {
                TextView tvMessage = ((TextView) layout.findViewById(R.id.dialog_message));
                tvMessage.setText(message);
            } else if (listMode == 0) {        
                String[] items = null;
                if (singleChoiceItems == null) {
                    // Example: after the resource-id overload with checked index 1,
                    // singleChoiceItems is still null, so the array is loaded from resources and
                    // the adapter is told row 1 is selected.
                    items = context.getResources().getStringArray(singleChoiceItemsId);
                } else {
                    items = singleChoiceItems;
                }
                if(items != null) {
                    // createListAdapter always returns a ChoiceListAdapter, so the cast holds.
                    // true is passed as its choice-image flag, while the plain list below passes
                    // false.
                    adapter = (ChoiceListAdapter)createListAdapter(items, true);
                    adapter.setSelectedPosition(singleChoiceCheckedId);
                    ListView lv = createListView(adapter);
                    replaceContent(layout, lv);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                            // The selection moves on every click, even when no listener is set,
                            // and notifyDataSetChanged redraws the rows so the new choice shows;
                            // the dialog stays open.
                            adapter.setSelectedPosition(position);
                            adapter.notifyDataSetChanged();
                            if (singleChoiceListener != null) {                                                 
                                singleChoiceListener.onClick(dialog, position);
                                Log.i("wu0wu", "singleChoiceItemsCheckListener onItemClick=" + position);
                            }  
                        }
                    });
                }
            } else if (listMode == 2) {
                String[] items = null;
                if (this.items == null) {
                    items = context.getResources().getStringArray(itemsId);
                } else {
                    items = this.items;
                }
                if(items != null) {
                    // A plain list hides the whole button panel, so buttons set on the builder do
                    // not appear. Picking a row runs the listener and then dismisses the dialog.
                    ListView lv = createListView((ChoiceListAdapter)createListAdapter(items, false));
                    (layout.findViewById(R.id.button_panel)).setVisibility(View.GONE);
                    replaceContent(layout,lv);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            if (itemsListener != null) {                                                 
                                itemsListener.onClick(dialog, position);
                                dialog.dismiss();
                            }                    
                        }
                    });
                }
            } else if (customView != null) {
                // The custom view is placed into the content area. setPadding takes pixels, so the
                // 20 on the left and right is not scaled for screen density.
                replaceContent(layout, customView);
                customView.setPadding(20, 0, 20, 0);
            }

            // set the content view
            dialog.setContentView(layout);

            // set the layout of the dialog
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // The window width fills its parent and the gravity centers the window on screen.
            layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
            window.setAttributes(layoutParams);
            return dialog;
        }
        
        /**
         * Wraps each string in its own map under the key "title", keeping their order. For
         * example, three strings give three single-entry maps, one per row.
         */
        private Adapter createListAdapter(String[] itemsId, boolean isVisibleChoiceImg){            
            ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < itemsId.length; i++) {
                Map<String, Object> listItem = new HashMap<String, Object>();
                listItem.put("title", itemsId[i]);
                listItems.add(listItem);
            }
            return new ChoiceListAdapter(context, isVisibleChoiceImg, listItems);            
        }
        
        /**
         * The cache color hint and divider come from app resources. Items are made non-focusable,
         * leaving click handling to the list's item listener.
         */
        private ListView createListView(BaseAdapter adapter) {
            final ListView lv = new ListView(context);
            lv.setCacheColorHint(context.getResources().getColor(R.color.list_cache_color));
            lv.setAdapter(adapter);
            lv.setDivider(context.getResources().getDrawable(R.drawable.list_divider));
            lv.setItemsCanFocus(false);
            return lv;
        }        
        
        /**
         * Clears everything in the dialog_content container before adding the new view at full
         * width and wrapped height, so exactly one content view remains there.
         */
        private static void replaceContent(View layout, View content) {
            ((LinearLayout) layout.findViewById(R.id.dialog_content)).removeAllViews();
            ((LinearLayout) layout.findViewById(R.id.dialog_content)).addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));           
        }

        /**
         * Returns null until show() has run, and afterwards the last dialog it showed. Dialogs
         * built by create() alone are not stored.
         */
        public final CustomDialog getDialog() {
            return dialog;
        }

        /**
         * Outside-touch cancelling is turned off here, after create(), so it applies even after
         * setCancelable(true). A dialog from create() alone keeps the platform default.
         */
        public final CustomDialog show() {
            CustomDialog dialog = create();
            this.dialog = dialog;
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        }
    }
}
