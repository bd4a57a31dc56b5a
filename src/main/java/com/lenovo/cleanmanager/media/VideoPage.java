/*
 * Shows the device's videos as a checkable list, largest first, with thumbnails, a total-size
 * footer and a delete button. getView2 inflates the layout once and starts VideoLoadTask, which
 * queries the videos and builds the sorted VideoAdapter in the background. onPostExecute then
 * wires the list, the CheckBoxGroup, the SizeCounter and the click handlers. Row checkboxes and
 * the select-all box keep selectedSize and the checked count in step, and updateSummary shows both
 * on the delete button and the size switcher. Deleting removes checked files and their media store
 * rows, then resets the selection and refreshes the footer.
 */
package com.lenovo.cleanmanager.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galdevio.ui.CustomAlertDialog;
import com.lenovo.cleanmanager.ui.CheckBoxGroup;

import zenderen.modulelibs.diskmgr.MediaScanManager;
import zenderen.modulelibs.diskmgr.media.MediaItem;
import zenderen.modulelibs.diskmgr.media.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import com.lenovo.safecenter.R;

public final class VideoPage extends MediaPageBase implements ViewSwitcher.ViewFactory {
    private ListView videoList;
    /**
     * Filled by the load task and shared with the adapter, so sorting and removals here are seen
     * by both.
     */
    List<? extends MediaItem> videos;
    VideoAdapter adapter;
    /**
     * selectionManager and sizeCounter stay null until onPostExecute creates them, so methods that
     * use them must not run before the load finishes.
     */
    CheckBoxGroup selectionManager;
    private ArrayList<Bitmap> thumbnails;
    private ThumbnailLoader thumbnailLoader;
    private Button deleteButton;
    SizeCounter sizeCounter;
    private CheckBox selectAllBox;
    private LinearLayout progressLayout;
    private View rootView = null;
    private MediaScanManager scanner = null;
    private TextView bottomLeftText = null;
    /**
     * Last text shown in the size switcher, used to skip redundant switches.
     */
    private String lastSizeText = null;
    private TextSwitcher bottomSwitcher = null;
    /**
     * Bytes of the currently checked videos, as kept by the row checkbox listeners and the
     * select-all listener.
     */
    long selectedSize = 0L;
    private long reservedSize = 0L;
    /**
     * An AsyncTask can be executed only once, so this task is started from getView2 only on the
     * first build.
     */
    private VideoLoadTask loadTask = new VideoLoadTask();
    Handler messageHandler = new Handler() {
        public final void handleMessage(Message paramAnonymousMessage) {
            switch (paramAnonymousMessage.what) {
                // Message 2 is sent by the delete button when nothing is checked and shows a short
                // toast.
                case 2:
                    Toast localToast1 = new Toast(VideoPage.this.getContext());
                    Toast localToast2 = Toast.makeText(VideoPage.this.getContext(), VideoPage.this.getContext().getResources().getString(R.string.nothing_selected), 0);
                    localToast2.show();
            }
        }
    };

    protected VideoPage(Context paramContext) {
        super(paramContext);
    }

    public final String getTitle() {
        return getContext().getResources().getString(R.string.video_page_title);
    }

    public final View getView2() {
        // Returns the cached view on later calls, which also keeps loadTask.execute from running a
        // second time.
        if (this.rootView != null)
            return this.rootView;

        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.video_page, null);
        this.progressLayout = (LinearLayout) this.rootView.findViewById(R.id.loading_layout);
        // The loading indicator stays visible until onPostExecute hides it.
        this.progressLayout.setVisibility(View.VISIBLE);
        this.scanner = new MediaScanManager(getContext());
        this.bottomLeftText = (TextView) this.rootView.findViewById(R.id.size_label);
        this.bottomSwitcher = ((TextSwitcher) this.rootView.findViewById(R.id.size_switcher));
        // The switcher calls makeView to create the text views it alternates between, so the
        // factory must be set before any setText.
        this.bottomSwitcher.setFactory(this);
        Animation localAnimation1 = AnimationUtils.loadAnimation(getContext(), R.anim.switcher_in);
        Animation localAnimation2 = AnimationUtils.loadAnimation(getContext(), R.anim.switcher_out);
        this.bottomSwitcher.setInAnimation(localAnimation1);
        this.bottomSwitcher.setOutAnimation(localAnimation2);
        this.deleteButton = (Button) this.rootView.findViewById(R.id.delete_button);
        this.selectAllBox = (CheckBox) this.rootView.findViewById(R.id.select_all_checkbox);
        this.videoList = ((ListView) this.rootView.findViewById(R.id.video_list));
        this.loadTask.execute();
        return this.rootView;
    }

    /**
     * Computes the footer's total video size from the media store rather than from the loaded
     * list. It sums the _size column of video rows whose _data path still exists on disk, and on
     * newer platforms adds one summed query over the files table for the extra extensions. The
     * formatted total is set as plain text and then replaced with a version whose tail is
     * coloured.
     */
    private void updateBottomBar() {
        long size = 0L;
        ContentResolver localContentResolver = getContext().getContentResolver();
        Cursor localCursor1 = localContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        // A null cursor leaves the size at 0 for this part.
        if (localCursor1 != null) {
            size = 0L;
            while (localCursor1.moveToNext()) {
                String path = localCursor1.getString(localCursor1.getColumnIndex("_data"));
                if (new File(path).exists())
                    size += localCursor1.getLong(localCursor1.getColumnIndex("_size"));
            }
            localCursor1.close();
        }
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 14) {
            // Also add the sizes of .flv, .rmvb, .f4v and .qmv files listed in the files table
            Uri localUri = Uri.parse("content://media/external/file");
            String[] arrayOfString1 = {"%.flv", "%.rmvb", "%.f4v", "%.qmv"};
            Cursor localCursor2 = localContentResolver.query(localUri, new String[]{"sum(_size) as sum_size"}, "( _data  like ? or  _data  like ? or  _data  like ? or  _data  like ?)", arrayOfString1, null);
            if (localCursor2 != null) {
                // The aggregate query returns a single row, so this loop adds the sum once.
                while (localCursor2.moveToNext())
                    size += localCursor2.getLong(localCursor2.getColumnIndex("sum_size"));
                localCursor2.close();
            }
        }
        String str = getContext().getResources().getString(R.string.video_total_size, new Object[]{Formatter.formatFileSize(getContext(), size)});
        this.bottomLeftText.setText(str);
        TextView localTextView = this.bottomLeftText;
        SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder(str);
        // Highlight everything after the first 6 characters
        localSpannableStringBuilder.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.highlight_text)), 6, str.length(), 33);
        localTextView.setText(localSpannableStringBuilder);
    }

    /**
     * Refreshes the delete button with the checked count and the switcher with the formatted
     * selectedSize. The switcher text changes only when the formatted string differs, so two sizes
     * that format alike do not replay the switch animation.
     */
    final void updateSummary() {
        this.deleteButton.setText(getContext().getResources().getString(R.string.delete_button_text, new Object[]{Integer.valueOf(this.selectionManager.getCounter().getCheckedCount())}));
        String str = Formatter.formatFileSize(getContext(), this.selectedSize);
        if ((this.lastSizeText == null) || (!this.lastSizeText.equals(str)))
            this.bottomSwitcher.setText(str);
        this.lastSizeText = str;
    }

    /**
     * Deletes every checked video whose file still exists. For media-scanned items the media store
     * row is removed from the video table, and for the rest from the files table; then the file
     * itself is deleted. Checked items whose file is already missing are not collected, so they
     * stay in the list.
     */
    public final void deleteSelected() {
        ArrayList localArrayList = new ArrayList();
        Iterator<? extends MediaItem> localIterator = videos.iterator();
        while (localIterator.hasNext()) {
            VideoItem localVideoItem1 = (VideoItem) localIterator.next();
            if (localVideoItem1.isChecked()) {
                File localFile = new File(localVideoItem1.getPath());
                if (localFile.exists()) {
                    localArrayList.add(localVideoItem1);
                    if (localVideoItem1.isMediaScan()) {
                        getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{localFile.getAbsolutePath()});
                        localFile.delete();
                    } else {
                        Uri localUri = Uri.parse("content://media/external/file");
                        getContext().getContentResolver().delete(localUri, "_data=?", new String[]{localFile.getAbsolutePath()});
                        localFile.delete();
                    }
                }
            }
        }
        // Items are removed in a second pass because removing from videos while its iterator is
        // still running could break that iteration.
        localIterator = localArrayList.iterator();
        while (localIterator.hasNext()) {
            VideoItem localVideoItem2 = (VideoItem) localIterator.next();
            videos.remove(localVideoItem2);
        }
        adapter.notifyDataSetChanged();
        // The selection group gets the shortened list, and the count, running size and
        // selectedSize go back to zero before the footer and button are redrawn.
        selectionManager.setItems(videos);
        selectionManager.getCounter().reset();
        sizeCounter.reset();
        selectedSize = 0L;
        updateBottomBar();
        updateSummary();
        // When the last video is gone the content area is replaced by the empty view, matching the
        // check in onPostExecute.
        if (adapter.getCount() == 0) {
            rootView.findViewById(R.id.content_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds each text view for the size switcher: gravity 5 is Gravity.RIGHT, so the size is
     * right-aligned, in the highlight colour.
     */
    public final View makeView() {
        TextView localTextView = new TextView(getContext());
        localTextView.setGravity(5);
        localTextView.setTextColor(getContext().getResources().getColor(R.color.highlight_text));
        return localTextView;
    }

    /**
     * List adapter over the shared video list; its constructor also creates the page's thumbnail
     * loader and bitmap list and sorts the list in place.
     */
    public final class VideoAdapter extends BaseAdapter {
        protected Context context;
        protected List<? extends MediaItem> infos;
        protected LayoutInflater inflater;

        public VideoAdapter(Context paramContext, List<? extends MediaItem> paramInfos) {
            this.context = paramContext;
            // infos is the very list passed in, the page's videos, so the sort below reorders
            // videos too; getView and the item click handler rely on both indexing the same way.
            this.infos = paramInfos;
            this.inflater = LayoutInflater.from(paramContext);
            VideoPage.this.thumbnailLoader = new ThumbnailLoader();
            VideoPage.this.thumbnails = new ArrayList();
            // Sorted by getFileSize in descending order, so the largest videos come first.
            Collections.sort(this.infos, new Comparator() {
                public final int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
                    MediaItem localMediaItem1 = (MediaItem) paramAnonymousObject1;
                    MediaItem localMediaItem2 = (MediaItem) paramAnonymousObject2;
                    // Returns -1 for the larger item so it sorts first; for sizes 500 and 200 the
                    // 500 item comes before the 200 item.
                    if (localMediaItem1.getFileSize() > localMediaItem2.getFileSize())
                        return -1;
                    if (localMediaItem1.getFileSize() < localMediaItem2.getFileSize())
                        return 1;
                    return 0;
                }
            });
        }

        public final int getCount() {
            return this.infos.size();
        }

        /**
         * The item is the video title, and the id is simply the position.
         */
        public final Object getItem(int location) {
            return this.infos.get(location).getTitle();
        }

        public final long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row through its ViewHolder, then binds the video at this position:
         * thumbnail, title, size, duration and checkbox.
         */
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
                viewHolder.thumbnailView = ((ImageView) convertView.findViewById(R.id.item_thumbnail));
                viewHolder.nameView = ((TextView) convertView.findViewById(R.id.item_name));
                viewHolder.infoView = ((TextView) convertView.findViewById(R.id.item_duration));
                viewHolder.sizeView = ((TextView) convertView.findViewById(R.id.item_size));
                viewHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.item_checkbox));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (position < infos.size()) {
                VideoItem videoItem = (VideoItem) videos.get(position);
                ImageView imageView = viewHolder.thumbnailView;
                // Tagging the image view with the video path lets the async callback find it with
                // findViewWithTag. If the row has since been recycled for another path, no view
                // matches and the late bitmap is dropped.
                viewHolder.thumbnailView.setTag(videos.get(position).getPath());
                Bitmap cachedImage = thumbnailLoader.loadThumbnailAsync(getContext(), videos.get(position).getPath(), "video", videos.get(position).getId(), new ThumbnailLoader.ThumbnailCallback() {
                    public final void onThumbnailLoaded(Bitmap paramAnonymousDrawable, String paramAnonymousURL) {
                        ImageView localImageView = (ImageView) VideoPage.this.videoList.findViewWithTag(paramAnonymousURL);
                        if (localImageView != null)
                            localImageView.setImageBitmap(paramAnonymousDrawable);
                    }
                });
                // A bitmap returned right away is shown directly; otherwise the default thumbnail
                // shows until the callback delivers one.
                if (cachedImage == null)
                    viewHolder.thumbnailView.setImageResource(R.drawable.default_video_thumbnail);
                else
                    viewHolder.thumbnailView.setImageBitmap(cachedImage);
                viewHolder.nameView.setText(infos.get(position).getTitle());
                viewHolder.sizeView.setText(Formatter.formatFileSize(getContext(), infos.get(position).getFileSize()));
                viewHolder.infoView.setText(((VideoItem) infos.get(position)).getDuration());
                // The checkbox tag holds this row's item so the listener acts on whichever item
                // the recycled row currently shows.
                viewHolder.checkBox.setTag(infos.get(position));
                // setChecked runs while the listener from the row's previous binding is still
                // attached. That listener reads the tag, now this item, and its equality guard
                // makes it do nothing because the value already matches the item's state.
                viewHolder.checkBox.setChecked(infos.get(position).isChecked());
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public final void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean isChecked) {
                        CheckBox localCheckBox = (CheckBox) paramAnonymousCompoundButton;
                        VideoItem localVideoItem = (VideoItem) localCheckBox.getTag();
                        // Only a real change of state updates the item, adds or subtracts its size
                        // from the running total, updates the group and redraws the list and
                        // summary.
                        if (localVideoItem.isChecked() != isChecked) {
                            localVideoItem.setChecked(isChecked);
                            selectedSize = sizeCounter.updateTotal(videoItem, videoItem.isChecked());
                            selectionManager.setAllChecked(videoItem.isChecked());
                            adapter.notifyDataSetChanged();
                            updateSummary();
                        }
                    }
                });
                selectionManager.updateCheckBox();
            }
            return convertView;
        }

        public final class ViewHolder {
            TextView infoView;
            TextView nameView;
            TextView sizeView;
            ImageView thumbnailView;
            CheckBox checkBox;

            public ViewHolder() {
            }
        }
    }

    /**
     * Loads the videos off the main thread and then sets up the page's list, selection and
     * handlers on the main thread.
     */
    final class VideoLoadTask extends AsyncTask {
        private VideoLoadTask() {
        }

        /**
         * Both the media query and the adapter construction, including the size sort, run in the
         * background; the adapter is returned for onPostExecute.
         */
        protected final Object doInBackground(Object[] paramArrayOfObject) {
            videos = scanner.queryMediaItems(MediaItem.MediaType.VIDEO);
            VideoAdapter localVideoAdapter = new VideoAdapter(getContext(), videos);
            return localVideoAdapter;
        }

        protected final void onPostExecute(Object paramObject) {
            VideoAdapter localVideoAdapter = (VideoAdapter) paramObject;
            progressLayout.setVisibility(View.GONE);
            adapter = localVideoAdapter;
            videoList.setAdapter(adapter);
            if (adapter.getCount() == 0) {
                rootView.findViewById(R.id.content_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
            }
            // updateSummary reads this group's counter, so the group must exist before the call
            // below.
            selectionManager = new CheckBoxGroup(selectAllBox, videos);
            sizeCounter = new SizeCounter();
            updateBottomBar();
            updateSummary();
            // Tapping a row opens the video with an ACTION_VIEW intent built from a file URI and
            // the item's MIME type. If starting the activity throws, for example when no app
            // handles it, a toast is shown instead.
            videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    MediaItem localMediaItem = (MediaItem) videos.get(paramAnonymousInt);
                    Uri localUri = Uri.fromFile(new File(localMediaItem.getPath()));
                    Intent localIntent = new Intent("android.intent.action.VIEW");
                    localIntent.setDataAndType(localUri, localMediaItem.getType().getMimeType());
                    try {
                        getContext().startActivity(localIntent);
                    } catch (Exception localException) {
                        Toast localToast1 = new Toast(getContext());
                        Toast localToast2 = Toast.makeText(getContext(), getContext().getResources().getString(R.string.cannot_open_video), Toast.LENGTH_SHORT);
                        localToast2.show();
                        localException.printStackTrace();
                    }
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View paramAnonymousView) {
                    // With nothing checked, the handler shows the nothing-selected toast;
                    // otherwise a confirmation dialog shows the checked count.
                    if (selectionManager.getCounter().getCheckedCount() == 0)
                        messageHandler.sendEmptyMessage(2);
                    else
                        new CustomAlertDialog.Builder(getContext()).setTitle(R.string.delete_confirm_title).setMessage(getContext().getResources().getString(R.string.delete_confirm_message, new Object[]{Integer.valueOf(selectionManager.getCounter().getCheckedCount())})).setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
                                paramAnonymous2DialogInterface.dismiss();
                                new Toast(getContext());
                                // The done toast is built before deleteSelected because that call
                                // resets the checked count and selectedSize to zero.
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.delete_done, new Object[]{Integer.valueOf(selectionManager.getCounter().getCheckedCount()), Formatter.formatFileSize(getContext(), selectedSize)}), Toast.LENGTH_SHORT).show();
                                deleteSelected();
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int) {
                                paramAnonymous2DialogInterface.dismiss();
                            }
                        }).create().show();
                }
            });
            // Toggling select-all redraws the rows and either recomputes selectedSize from the
            // whole list or clears it and the counter.
            selectionManager.setOnGroupCheckedChangeListener(new CheckBoxGroup.OnGroupCheckedChangeListener() {
                public final void onCheckedChanged(CompoundButton paramAnonymousCompoundButton, boolean isChecked) {
                    adapter.notifyDataSetChanged();
                    if (isChecked)
                        selectedSize = sizeCounter.calculateTotal(videos);
                    else {
                        selectedSize = 0L;
                        sizeCounter.reset();
                    }
                    updateSummary();
                }
            });
        }
    }
}
