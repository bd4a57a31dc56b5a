/*
 * Shows one image full screen. The URI travels in the fragment arguments, is read back in
 * onCreate, and is loaded through the shared ImageLoader once the activity exists. A progress bar
 * shows while loading; on success the view gets a PhotoViewAttacher for pinch zoom, and on failure
 * the placeholder drawable is set. On destroy the loader's memory cache is cleared and the
 * drawable released.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lenovo.safecenter.cleanmanager.utils.DisplayUtil;

import uk.co.senab.photoview.PhotoViewAttacher;
import com.lenovo.safecenter.R;

public class ImageDetailFragment extends Fragment {

	private static final String EXTRA_IMAGE = "extra_image_data";

	private String imageUrl;

	private ImageView imageView;

	private ProgressBar progressBar;

	/**
	 * The URI goes into the arguments because the framework recreates fragments through the empty
	 * constructor and restores only their arguments.
	 */
	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		args.putString(EXTRA_IMAGE, imageUrl);
		f.setArguments(args);

		return f;
	}

	/**
	 * Empty constructor as per Fragment docs
	 */
	public ImageDetailFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null when no arguments were set.
		imageUrl = getArguments() != null ? getArguments().getString(
				EXTRA_IMAGE) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_detail_fragment,
				container, false);
		imageView = (ImageView) v
				.findViewById(R.id.detail_image);
		progressBar = (ProgressBar) v
				.findViewById(R.id.detail_progress);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so imageView and progressBar are already bound.
		ImageLoader.getInstance().displayImage(imageUrl, imageView,
				DisplayUtil.getImageDisplayOptions(), new SimpleImageLoadingListener() {

					// loading started
					@Override
					public void onLoadingStarted(String uri, View view) {
						progressBar.setVisibility(View.VISIBLE);
						// The image stays hidden until loading has finished.
						imageView.setVisibility(View.INVISIBLE);
					}

					// loading finished, make the image zoomable
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap image) {
						progressBar.setVisibility(View.GONE);
						imageView.setVisibility(View.VISIBLE);
						// The attacher is made after the loader has set the bitmap, and update()
						// recomputes its scaling for that drawable.
						PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
						attacher.update();
					}

					// loading failed, show the placeholder
					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						progressBar.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.image_placeholder);
					}

				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String uri, View view, int current, int total) {
					}

				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (imageView != null) {
			// Empties the whole shared memory cache, not only this image, whenever a fragment that
			// had a view is destroyed.
			ImageLoader.getInstance().clearMemoryCache();
			imageView.setImageDrawable(null);
		}
	}
}
