/*
 * Works on the group's own Photo objects. A check box writes its state straight into the Photo and
 * then asks the listener to recount, so the selection lives in the data, not in the views. Rows
 * are recycled, and each bind resets the tag, thumbnail, check state and both click listeners for
 * the photo at that position.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lenovo.safecenter.R;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.FetchOptions;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of one group as a grid of thumbnails with a check box each. Checking tells the
 * SelectionListener; a tap on a thumbnail opens the photos full screen from that one
 * (GalleryFileActivity, request 100).
 */
public final class PhotoGridAdapter extends BaseAdapter {

	public interface SelectionListener {
		void refreshSelection();
	}

	private final ImageFetcher imageFetcher;
	private final Context context;
	private final List<Photo> photos;
	private final SelectionListener listener;

	public PhotoGridAdapter(ImageFetcher imageFetcher, Context context, List<Photo> photos, SelectionListener listener) {
		this.imageFetcher = imageFetcher;
		this.context = context;
		this.photos = photos;
		this.listener = listener;
	}

	@Override
	public final int getCount() {
		return photos.size();
	}

	@Override
	public final Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is offered, and attached to no parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_grid, parent, false);
		}
		final Photo photo = photos.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.photo_image);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_check);
		// Tagged with the path before the load starts, so the view records which photo it was last
		// bound to.
		image.setTag(photo.getPath());
		// Passes the photo's id along with its path, as an IMAGE fetch.
		imageFetcher.loadImage(photo.getPath(), image, FetchOptions.Kind.IMAGE, photo.getId());
		// Set from the Photo on every bind, because a recycled box still shows its previous
		// photo's state.
		check.setChecked(photo.isChecked());
		// A click listener, not a change listener, so the setChecked above never fires it.
		check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so its state is the new
				// one.
				photo.setChecked(((CheckBox) v).isChecked());
				listener.refreshSelection();
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The context must be an Activity: it is cast to one to start the gallery for a
				// result.
				Intent intent = new Intent(context, GalleryFileActivity.class);
				intent.putExtra("position", position);
				// A copy of the list is parcelled into the intent. The gallery works on separate
				// objects, so its changes reach these photos only through the result of request
				// 100.
				intent.putParcelableArrayListExtra("photolist", new ArrayList<Photo>(photos));
				((Activity) context).startActivityForResult(intent, 100);
			}
		});
		return convertView;
	}
}
