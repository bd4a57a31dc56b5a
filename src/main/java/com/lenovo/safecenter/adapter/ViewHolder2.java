/*
 * Package-private holder caching one row's button, name text and icon.
 */
package com.lenovo.safecenter.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder2 {
      	ImageView button;
      	TextView text_name;
      	ImageView  icon;
 
}
