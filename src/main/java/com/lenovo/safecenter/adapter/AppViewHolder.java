/*
 * Caches the row views of AppListAdapter2, so they are found once per inflated row.
 */
package com.lenovo.safecenter.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AppViewHolder 
{
	ImageView icon;
	TextView title;
	TextView summary;
	TextView extraInfo;
	ImageView checkIcon;
}
