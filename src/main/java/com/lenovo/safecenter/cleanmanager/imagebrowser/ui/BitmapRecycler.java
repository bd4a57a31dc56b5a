/*
 * Collects bitmaps in one shared static list; recycleAll recycles each non-null, unrecycled entry,
 * then empties the list.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public final class BitmapRecycler {
	public final static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	public static void recycleAll(){
		for(Bitmap bitmap : bitmaps){
			if(bitmap!=null&&!bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}
}
