/*
 * Binds a list of photo groups to list rows, each showing the group's total size as text, its
 * photo count and a thumbnail of its first photo. Rows are recycled through a ViewHolder kept in
 * the view tag. Thumbnails are requested from the ImageFetcher passed to the constructor, keyed by
 * the first photo's path and id.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.expand.SizeFormatter;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.FetchOptions;
import com.lenovo.safecenter.cleanmanager.imagebrowser.util.ImageFetcher;

import java.util.List;
import com.lenovo.safecenter.R;

public final class PhotoGroupAdapter extends BaseAdapter {

	private final List<PhotoGroup> groups;

	private final Context context;
	private final ImageLoader imageLoader;
	private final ImageFetcher imageFetcher;

	public PhotoGroupAdapter(ImageFetcher imageFetcher, Context context,
			List<PhotoGroup> groups) {
		this.context = context;
		this.groups = groups;
		this.imageLoader = new ImageLoader(this.context);
		this.imageFetcher = imageFetcher;
	}

	@Override
	public final int getCount() {
		return groups.size();
	}

	@Override
	public final Object getItem(int i) {
		return groups.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return 0;
	}

	/**
	 * 通过ImageFetcher加载缩略图
	 * */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// 显示
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given; otherwise the holder saved in
		// that view's tag is reused.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_photo_group, parent, false);

			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.group_title);
			holder.imageView = (ImageView) convertView.findViewById(R.id.group_image);
			holder.countView = (TextView) convertView.findViewById(R.id.group_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PhotoGroup group = (PhotoGroup) getItem(position);
		// 设置标题
		String title = SizeFormatter.format(group.getTotalSize());
		holder.titleView.setText(title);

		if (group.getPhotos() != null) {
			// 设置照片个数
			holder.countView.setText(String.valueOf(group.getPhotos().size()));
		}
		// 设置缩略图
		final ImageView imageView = holder.imageView;
		// 记录小组第一张图片图片，以免显示错乱
		if (group.getFirstPhoto() != null) {
			final Photo firstPhoto = group.getFirstPhoto();
			// The image view is tagged with the path it now expects; a group with no first photo
			// leaves both the tag and the image untouched.
			imageView.setTag(firstPhoto.getPath());
			if (imageFetcher != null) {
				imageFetcher.loadImage(firstPhoto.getPath(), imageView,
						FetchOptions.Kind.IMAGE, firstPhoto.getId());
			}
		}
		return convertView;
	}

	/**
	 * Holds the three child views of a row so reuse skips findViewById.
	 */
	final class ViewHolder {
		TextView titleView;
		ImageView imageView;
		TextView countView;
	}
}
