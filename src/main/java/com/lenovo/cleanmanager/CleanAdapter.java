/*
 * An abstract list adapter over CleanItem rows that inflates or recycles clean_item views and
 * leaves filling each view to the subclass's bindView. It also totals sizes across all items and
 * refreshes the first three rows by position. Rows 0 and 1 get sizes stored in shared preferences,
 * and row 2 gets audio and video sizes counted through MediaStore. Media queries run inside blocks
 * synchronized on the adapter, so concurrent callers query one at a time.
 */
package com.lenovo.cleanmanager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import zenderen.modulelibs.diskmgr.CacheSizeInfo;
import zenderen.modulelibs.diskmgr.scan.FileUtils2;
import zenderen.modulelibs.diskmgr.scan.ScanCollector;
import zenderen.modulelibs.resources.StorageVolume2;
import com.lenovo.safecenter.R;

public abstract class CleanAdapter extends ArrayAdapter<CleanItem> {
    private LinkedList<File> pendingFiles = new LinkedList<File>();
    
    public CleanAdapter(Context context, int textViewResourceId, List<CleanItem> objects) {
        super(context, textViewResourceId, objects);
    }
    
    /**
     * True if the primary external storage exists and is available; the removable volume is
     * checked only when the first one is missing or unavailable.
     */
    public static boolean hasSdcard(){
    	File sd2 = StorageVolume2.StorageType.EXTERNAL_STORAGE.getDir();
		File extStorage = StorageVolume2.StorageType.EXTERNAL_MOVEABLE_STORAGE.getDir();
		boolean hasSdcard = false;

		if (sd2 != null) {
			boolean hasNotSd2 = FileUtils2.isUnavailable(sd2);
			hasSdcard = !hasNotSd2;
		}

		if (!hasSdcard && extStorage != null) {
			boolean hasNotSdcard = FileUtils2.isUnavailable(extStorage);
			hasSdcard = !hasNotSdcard;
		}
		return hasSdcard;
    }
    
    /**
     * Totals bytes for the audio URI with one sum query; any other URI is handled as video,
     * whatever its value.
     */
    private long getMediaSize(Uri uri){
    	if(uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)){//Audio data
    		long Fsize = 0l;
    		Cursor mCursor;
    		synchronized (this) {
				mCursor = getContext().getContentResolver().query(uri
						, new String[] { "sum(_size) as sum_size" }
						, null
						, null
						, null);
			}
    		
    		// An aggregate query without grouping returns a single row, so this loop adds the sum
    		// once.
    		if(mCursor!= null){
    			while(mCursor.moveToNext()){
    				long file_size = mCursor.getLong(mCursor.getColumnIndex("sum_size"));
    				Fsize+=file_size;
    			}
    			
    			mCursor.close();
    		}
    		
    		return Fsize;
    	}else{//video data
    		
    		long Fsize = 0l;
    		Cursor mCursor;
    		synchronized (this) {
				mCursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						, null
						, null
						, null
						, null);
			}
    		
    		// Video rows are summed one by one so that entries whose file no longer exists on disk
    		// are left out.
    		if(mCursor!= null){
    			while(mCursor.moveToNext()){
    				String selectString = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
    				File file = new File(selectString);
    				if(file.exists()){
    					long file_size = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
        				Fsize+=file_size;
    				}
    			}
    			
    			mCursor.close();
    		}
    		
    		// On API level 14 and later, this also adds files with these four extensions, found in
    		// the generic files table by a path LIKE match, such as any path ending in .flv.
    		if(Integer.valueOf(android.os.Build.VERSION.SDK)>=14){
    			Uri mUri = Uri.parse("content://media/external/file");
    			String [] selectArgs = new String [] {"%.flv", "%.rmvb", "%.f4v", "%.qmv"};
    			synchronized (this) {
    				mCursor = getContext().getContentResolver().query(mUri
    						, new String[] { "sum(_size) as sum_size" }
    						, "( " + MediaStore.Files.FileColumns.DATA + "  like ? or  " +  MediaStore.Files.FileColumns.DATA + "  like ? or  "+  MediaStore.Files.FileColumns.DATA + "  like ? or  "+  MediaStore.Files.FileColumns.DATA + "  like ?)"
    						, selectArgs
    						, null);
    			}

    			if(mCursor!= null){
    				while(mCursor.moveToNext()){
    					long file_size = mCursor.getLong(mCursor.getColumnIndex("sum_size"));
    					Fsize+=file_size;
    				}
    				mCursor.close();
    			}
    		}
    		
    		return Fsize;
    	}
    }
    
    /**
     * refreshSizes uses this for the multimedia row; it runs content queries and blocks for as
     * long as they take.
     */
    public final long getAudioVideoSize() {
        long mAduidsize = 0;
        long mVideodsize = 0;

        mAduidsize = getMediaSize(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		mVideodsize = getMediaSize(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        
        return mAduidsize + mVideodsize;
    }
    
    /**
     * Sums clearedSize over every item; an empty adapter gives 0.
     */
    public final long getClearedSize() {
        long TotalSize = 0;
        int i = 0 ; 
        for (; i<getCount(); i++) {
            TotalSize += getItem(i).clearedSize;
            Log.i("rsmith-cleanadapter", "I = "+i+"getClearedSize = "+getItem(i).clearedSize);
        }
        return TotalSize;
    }
    
    /**
     * Same loop as getClearedSize, but over totalSize.
     */
    public final long getTotalSize() {
        long TotalSize = 0;
        int i = 0 ; 
        for (; i<getCount(); i++) {
            TotalSize += getItem(i).totalSize;
        }
        
        return TotalSize;
    }


    /**
     * Reuses convertView when one is given, so a recycled row is rebound rather than inflated
     * again; bindView runs in both cases and must set every part of the row that varies.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(this.getContext());
            view = mInflater.inflate(R.layout.clean_item, parent, false);
        } else {
        	view = convertView;
        }
        bindView(view, getItem(position));
        return view;
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onCacheResult(ScanCollector result, CacheSizeInfo cacheResult, int count) {
    }

    protected abstract void bindView(View view, CleanItem item);
    
    /**
     * Needs at least three items, since rows 0, 1 and 2 are fetched by position. Each stored size
     * defaults to 0 when its key is absent. The third row gets the current media total rather than
     * an amount deleted.
     */
    public final void refreshSizes(){
    	long CleanSize = 0;
		CleanSize = getContext().getSharedPreferences("Delete_Rubbish_Size", 0).getLong("rubbish_size", 0);
		Log.i("rsmith-cleanadapter", "come into update resume rubbish CleanSize = "+CleanSize);
		getItem(0).applySize(CleanSize, 0, this.getContext());//Rubbish
		CleanSize = getContext().getSharedPreferences("Delete_Apk_Size", 0).getLong("apk_size", 0);
		Log.i("rsmith-cleanadapter", "come into update resume apk CleanSize = "+CleanSize);
		getItem(1).applySize(CleanSize, 1, this.getContext());//apk
		CleanSize = this.getAudioVideoSize();
		getItem(2).applySize(CleanSize, 2, this.getContext());//mutimedia
    }
}
