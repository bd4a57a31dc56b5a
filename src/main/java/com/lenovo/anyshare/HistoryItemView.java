package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.anyshare.widget.ReverseProgressBar;
import com.lenovo.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Observable;

/**
 * Row view for one transfer-history entry. It uses either the receive or the send layout, and init
 * chooses which. init must run before bind or any listener, because it looks up every child view.
 * The constructor only sets rootView, context and commonView.
 */
public class HistoryItemView implements ShareItemView {

    /**
     * Full timestamp for the time label. bind uses a separate day-only pattern for the date
     * separator. The locale is fixed and not taken from the device.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    ShareItem item;
    ImageView thumbnailView;
    LinearLayout menuLayout;
    private LinearLayout clearRecordLayout, deleteFileLayout, executeLayout;
    TextView openText;
    /**
     * Stays -1 until setPosition is called. Deferred tasks capture this value and compare it later
     * to tell whether the row was rebound.
     */
    int position = -1;
    private View rootView;
    ReverseProgressBar progressBar;
    private TextView fileNameText, fileSizeText, spliterDate;
    private TextView senderNameText, timeText;
    ImageView thumbnailFootnoteView;
    private ImageView avatarView;
    Context context;
    int thumbnailWidth;
    private RelativeLayout thumbnailLayout;
    ItemMenuListener listener;
    /**
     * init sets this from the receive or send prefix string. bind puts it in front of the
     * nickname, so binding before init shows "null" there.
     */
    private String senderPrefix = null;
    private View commonView;

    public HistoryItemView(Context context, View rootView) {
        this.rootView = rootView;
        this.context = context;
        commonView = rootView.findViewById(ResourceHelper.getId(this.context, "id", "common_view"));
    }

    /**
     * Maps a record to the string resource for the execute-menu label. This is not a pure lookup:
     * for an installed, up-to-date app whose record is sent or fully received it also deletes the
     * package file and enables the menu.
     * Collections always get the open label.
     */
    private int getOperationLabel(ShareRecord shareRecord) {
        Assert.notNull(shareRecord);
        int operationResid = -1;

        if (shareRecord.getKind() == RecordKind.COLLECTION) {
            operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_open");
        } else {
            String contentType = shareRecord.getMimeType();
            ContentItem shareItem = shareRecord.getContentItem();
            switch (shareItem.getContentType()) {
            case APP:
                String packageName = shareItem.getId();
                Assert.notEmpty(packageName);

                // The installing check comes first, so an app that is being installed shows
                // "installing" whether or not it is already installed.
                if (PackageHelper.isInstalling(shareItem.getFilePath())) {
                    operationResid = ResourceHelper.getId(this.context, "string", "anyshare_share_operate_installing");
                } else {
                    if (!PackageHelper.isInstalled(this.context, packageName)) {
                        operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_install");
                    } else {
                        // This cast holds only while APP content items are AppItem instances.
                        AppItem itemCheck = (AppItem) shareItem;
                        boolean malicious = PackageHelper.isUpdateAvailable(context, packageName, itemCheck.getVersionCode());

                        // malicious holds the result of isUpdateAvailable; true selects the update
                        // label.
                        if (malicious) {
                            operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_update");
                        } else {
                            operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_run");
                        }

                        // 已安装且无需更新，删除安装包文件
                        if (!malicious && (shareRecord.getDirection() != TransferDirection.RECEIVE
                                || shareRecord.getStatus() == TransferStatus.COMPLETED)) {
                            File file = new File(shareItem.getFilePath());
                            if (file.exists()) {
                                file.delete();
                            }
                            // updateState enables the menu from file existence and only then asks
                            // for the label. This call keeps the menu enabled after the package
                            // file has just been deleted.
                            setMenuEnabled(true);
                        }
                    }
                }

                break;
            case FILE:
                // A mime type of "image/wallpaper", in any case, turns FILE and PHOTO items into
                // set-wallpaper. A null mime type gets the normal label.
                if (contentType != null && contentType.equalsIgnoreCase("image/wallpaper")) {
                    operationResid = ResourceHelper.getId(this.context, "string", "anyshare_share_operate_set_wallpaper");
                } else {
                    operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_open");
                }
                break;

            case PHOTO:
                if (contentType != null && contentType.equalsIgnoreCase("image/wallpaper")) {
                    operationResid = ResourceHelper.getId(this.context, "string", "anyshare_share_operate_set_wallpaper");
                } else {
                    operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_review");
                }
                break;
            case MUSIC:
            case VIDEO:
                operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_play");
                break;
            case CONTACT:
                operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_import");
                break;
            default:
                // The label is assigned before the assertion, so unknown types still come back
                // with the open label.
                operationResid = ResourceHelper.getId(this.context, "string", "anyshare_history_operation_open");
                Assert.fail("unknown item type");
                break;
            }
        }
        return operationResid;
    }

    /**
     * Maps a transfer error code to a message resource. Any code not listed gets the generic
     * transmit-error text.
     */
    private int getErrorLabel(TransmitError error) {
        int errorResid = -1;
        switch (error.getCode()) {
        case 5:
            // "mounted" is the value of Environment.MEDIA_MOUNTED. When storage is mounted, code 5
            // is reported as a file-creation failure; otherwise it is reported as unavailable
            // storage.
            errorResid = "mounted".equals(Environment.getExternalStorageState()) ?
                    ResourceHelper.getId(this.context, "string", "anyshare_receive_cannot_created_file") :
                    ResourceHelper.getId(this.context, "string", "anyshare_content_sdcard_unavailable");
            break;
        case 7:
            errorResid = ResourceHelper.getId(this.context, "string", "anyshare_receive_not_enough_space");
            break;
        case 8:
            errorResid = ResourceHelper.getId(this.context, "string", "anyshare_receive_canceled");
            break;
        case 9:
            errorResid = ResourceHelper.getId(this.context, "string", "anyshare_receive_album_error");
            break;
        default:
            errorResid = ResourceHelper.getId(this.context, "string", "anyshare_history_error_transmit");
        }
        return errorResid;
    }

    /**
     * Receive-side thumbnail lookup. Collections get a folder icon. Other items try their
     * thumbnail file, then the image cache, then the default icon for their type. useDefaultIcon
     * is set to match, and setThumbnailImage reads it to decide on the footnote.
     */
    final Drawable getThumbnailDrawable(Context context, ShareItem shareItem, int width, int height) {
        Drawable drawable = null;
        if (shareItem.getRecord().getKind() == RecordKind.COLLECTION) {
            drawable = getFolderDrawable(shareItem);
        } else {
            ContentItem item = shareItem.getRecord().getContentItem();
            Bitmap bitmap = null;

            try {
                // A null, empty or whitespace-only path goes to the image cache instead.
                if (item.getThumbnailPath() != null && item.getThumbnailPath().trim().length() > 0) {
                    bitmap = BitmapFactory.decodeFile(item.getThumbnailPath());
                } else {
                    bitmap = ThumbnailLoader.getInstance().getImageCache().getBitmap(item);
                }

                if (bitmap != null) {
                    shareItem.useDefaultIcon = false;
                    drawable = new BitmapDrawable(bitmap);
                }
            } catch (Exception e) {
            }

            // Also reached when decoding or the cache threw, so a failed load always ends with the
            // default icon.
            if (drawable == null) {
                shareItem.useDefaultIcon = true;
                drawable = ContentIcons.getDefaultIcon(context, item);
            }
        }

        return drawable;
    }

    void dismissMenu(ShareItem item, boolean animate) {
        menuLayout.setVisibility(View.GONE);
        listener.onMenuClosed(this, animate);
    }

    /**
     * A null container shows the open-failed toast instead of the browser. context must be a
     * FragmentActivity, or the cast fails.
     */
    private void openBrowser(ContentContainer item, boolean isReceive, ContentType type) {
        if (item == null) {
            Toast.makeText(context,
                           ResourceHelper.getId(context, "string", "anyshare_history_toast_open_failed"),
                           Toast.LENGTH_SHORT)
            .show();
            return;
        }
        ContentBrowserFragment fragment = new ContentBrowserFragment();
        fragment.setContent(item, isReceive, type);
        fragment.show(((FragmentActivity) context).getSupportFragmentManager(), "browser");
    }

    /**
     * Dispatches one item event. observable must be the watched ShareItem and data an ItemEvent.
     * ObservableUpdateTask calls this and logs whatever it throws.
     */
    void onItemChanged(Observable observable, Object data) {
        Assert.notNull(observable);
        Assert.notNull(data);
        Assert.isTrue(data instanceof ItemEvent);
        ShareItem shareItem = (ShareItem) observable;
        ItemEvent state = (ItemEvent) data;
        switch (state) {
        case ERROR:
            onTransferError(shareItem);
            break;
        case COMPLETE:
            onTransferComplete(shareItem);
            break;
        case PROGRESS:
            onProgressChanged(shareItem);
            break;
        case THUMBNAIL:
            loadThumbnail();
            break;
        default:
            Assert.fail("unknown element type!!");
            break;
        }
    }

    /**
     * Background and enabled state change together, so the disabled look always matches whether
     * clicks are accepted.
     */
    private void setMenuEnabled(boolean enabled) {
        executeLayout.setBackgroundResource(enabled
                ? ResourceHelper.getId(context, "drawable", "anyshare_history_menu_bg") : ResourceHelper.getId(
                                                context, "drawable",
                                                "anyshare_history_menu_bg_disable"));
        executeLayout.setEnabled(enabled);
    }

    /**
     * Send-side icon lookup. Collections get a folder icon. Other items only try the image cache,
     * never the thumbnail file, and fall back to the default icon.
     */
    final Drawable loadIconDrawable(Context context, ShareItem shareItem, int width, int height) {
        Assert.notNull(shareItem);
        Assert.notNull(shareItem.getRecord());
        Drawable drawable = null;

        if (shareItem.getRecord().getKind() == RecordKind.COLLECTION) {
            drawable = getFolderDrawable(shareItem);
        } else {
            ContentItem item = shareItem.getRecord().getContentItem();
            Bitmap bitmap = null;
            try {
                bitmap = ThumbnailLoader.getInstance().getImageCache().getBitmap(shareItem.getRecord().getContentItem());
            } catch (Exception e) {
            }

            if (bitmap != null) {
                shareItem.useDefaultIcon = false;
                drawable = new BitmapDrawable(bitmap);
            } else {
                shareItem.useDefaultIcon = true;
                drawable = ContentIcons.getDefaultIcon(context, item);
            }
        }

        return drawable;
    }

    /**
     * Runs once, at the end of init, after the layouts are looked up; before that these fields are
     * null.
     */
    private void bindListeners() {
        thumbnailLayout.setOnClickListener(new ThumbnailClickListener(this));
        commonView.setOnClickListener(new ItemClickListener(this));
        clearRecordLayout.setOnClickListener(new ClearRecordClickListener(this));
        deleteFileLayout.setOnClickListener(new DeleteFileClickListener(this));
        executeLayout.setOnClickListener(new ExecuteClickListener(this));
    }

    /**
     * progress is in thousandths, matching progressBar.setup(1000, ...) in init.
     */
    private void updateProgress(int progress) {
        TaskRunner.run(new ProgressUpdateTask(this, progress));
    }

    /**
     * Opens, runs or installs the item. Received records must be COMPLETED first. Any exception
     * shows the open-failed toast and is logged.
     */
    void openItem(ShareItem shareItem) {
        Assert.notNull(shareItem);
        Assert.notNull(shareItem.getRecord());
        try {
            ShareRecord shareRecord = shareItem.getRecord();
            final TransferDirection taskType = shareRecord.getDirection();

            if ((taskType == TransferDirection.RECEIVE) && (shareRecord.getStatus() != TransferStatus.COMPLETED)) {
                // 文件未完成下载，直接返回
                String notCompleted = context.getString(ResourceHelper.getId(context, "string",
                                                        "anyshare_history_toast_not_download_completed"));
                Toast.makeText(context, notCompleted, Toast.LENGTH_SHORT).show();
                return;
            }

            if (shareRecord.getKind() == RecordKind.COLLECTION) {
                boolean isReceive = shareRecord.getDirection() == TransferDirection.RECEIVE;
                // The container is picked by transfer direction.
                openBrowser(shareRecord.getCollection().getContainer(isReceive), isReceive, shareRecord.getCollection().getContentType());
            } else if (taskType == TransferDirection.RECEIVE) {
                boolean installing = false;
                if (shareItem.getContentType() == ContentType.APP) {
                    AppItem itemCheck = (AppItem) shareItem.getRecord().getContentItem();
                    // 未安装或有可更新版本时静默安装
                    installing = !(PackageHelper.isInstalled(this.context, itemCheck.getPackageName()) && !PackageHelper.isUpdateAvailable(context, itemCheck.getPackageName(), itemCheck.getVersionCode()));
                    // Silent path: shows "installing", sends the notification and starts
                    // InstallCheckTask, which later resets the label. Without silent install,
                    // control falls through to openReceived.
                    if (installing && PackageHelper.canInstallSilently(this.context)) {
                        openText.setText(ResourceHelper.getId(this.context, "string", "anyshare_share_operate_installing"));
                        ContentLauncher.notifyAppInstall(this.context,
                            itemCheck.getAppName(), itemCheck.getPackageName(), true, true);
                        TaskRunner.run(new InstallCheckTask(this, itemCheck));
                        return;
                    }
                }
                ContentLauncher.openReceived(this.context,
                    shareRecord.getDeviceId(), TransferDirection.RECEIVE, shareRecord.getItemId(), shareRecord.getMimeType());
            } else {
                // 发送方
                final String filePath = shareItem.getFilePath();
                boolean fileExist = !TextUtils.isEmpty(filePath) && new File(filePath).exists();
                // Apps open without a file check. Other sent content needs its file still on disk;
                // otherwise the tap does nothing.
                if ((shareItem.getContentType() == ContentType.APP) || fileExist) {
                    ContentLauncher.openLocal(this.context,
                        shareItem.getContentType(), ContentFormat.RAW, shareItem.getRecord().getContentItem().getId());
                }
            }
        } catch (Exception e) {
            String errorInfo = context.getString(ResourceHelper.getId(context, "string",
                                                  "anyshare_history_toast_open_failed"));
            Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
            Logger.error("ItemView", e.getMessage());
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sent items need their local file. Received items also need completedSize equal to size.
     * Example: 400 of 1000 bytes received gives a disabled menu even if a partial file exists. The
     * label is set last because getOperationLabel may re-enable the menu.
     */
    final void updateState(ShareItem item) {
        boolean enabled = true;
        ShareRecord record = item.getRecord();

        if (record.getDirection() == TransferDirection.SEND) {
            String filePath = item.getFilePath();
            enabled = !TextUtils.isEmpty(filePath) && new File(filePath).exists();
        } else {
            boolean transformReady = item.completedSize == item.getSize();
            if (!transformReady) {
                enabled = false;
            } else {
                String filePath = item.getFilePath();
                enabled = !TextUtils.isEmpty(filePath) && new File(filePath).exists();
            }
        }

        setMenuEnabled(enabled);
        openText.setText(getOperationLabel(record));
    }

    private void onProgressChanged(ShareItem shareItem) {
        Assert.notNull(shareItem);
        Assert.notNull(shareItem.getRecord());

        // Example: 250 of 1000 bytes gives 250 on the 0..1000 scale. A size of 0 with nothing
        // completed gives NaN, which casts to 0.
        int progress = (int) ((double) shareItem.completedSize / shareItem.getSize() * 1000);
        updateProgress(progress);
    }

    private void onTransferComplete(ShareItem item) {
        Assert.notNull(item);
        Assert.notNull(item.getRecord());
        // Forces completedSize to the full size, so later updateState and bind treat the item as
        // done whatever the last progress event said.
        item.completedSize = item.getSize();

        // set progress to hide
        hideProgress();

        // enable menu
        setMenuEnabled(true);
    }

    private void onRefresh(ShareItem item) {
        loadThumbnail();
    }

    /**
     * Replaces the size text with a red error message. bind restores the normal color for
     * non-error records, so a recycled row does not stay red.
     */
    private void onTransferError(ShareItem shareItem) {
        hideProgress();

        int errorResid = getErrorLabel(shareItem.getError());
        fileSizeText.setText(context.getString(errorResid));
        fileSizeText.setTextColor(Color.RED);
    }

    /**
     * The generic folder icon is the default. Types without their own case hit the assertion but
     * still get that folder icon.
     */
    private Drawable getFolderDrawable(ShareItem shareItem) {
        int folderDrawable = ResourceHelper.getId(context, "drawable", "anyshare_content_file_grid_folder");
        switch (shareItem.getContentType()) {
        case MUSIC:
            folderDrawable = ResourceHelper.getId(context, "drawable", "anyshare_content_music_album_icon");
            break;
        case PHOTO:
            folderDrawable = ResourceHelper.getId(context, "drawable", "anyshare_content_photo_album_icon");
            break;
        case APP:
            folderDrawable = ResourceHelper.getId(context, "drawable", "anyshare_content_app_album_icon");
            break;
        case FILE:
            folderDrawable = ResourceHelper.getId(context, "drawable", "anyshare_content_file_grid_folder");
            break;
        default:
            Assert.fail("ItemViewNot support format!");
        }

        return context.getResources().getDrawable(folderDrawable);
    }

    /**
     * Loading always goes through DrawableLoadTask, which drops its result if the row was rebound
     * in the meantime.
     */
    public void loadThumbnail() {
        TaskRunner.run(new DrawableLoadTask(this));
    }

    public void setVisibility(int visibility) {
        commonView.setVisibility(visibility);
    }

    /**
     * The footnote is shown only over a real thumbnail. Rows with the default icon get none.
     */
    public void setThumbnailImage(Context context, ImageView view, ShareItem item) {
        if (item.useDefaultIcon) {
            view.setImageDrawable(null);
        } else {
            view.setImageDrawable(item.getFootnote(context));
        }
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public ShareItem getShareItem() {
        return item;
    }

    @Override
    public void update(Observable observable, Object data) {
        TaskRunner.run(new ObservableUpdateTask(this, observable, data));
    }

    @Override
    public void bind(ShareItem shareItem) {
        try {
            this.item = shareItem;
            ShareRecord shareRecord = shareItem.getRecord();

            // Date part
            if (shareItem.hasDateSpliter()) {
                SimpleDateFormat dF = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                spliterDate.setText(dF.format(shareRecord.getTime()));
                spliterDate.setVisibility(View.VISIBLE);
            } else {
                spliterDate.setVisibility(View.GONE);
            }
            timeText.setText(dateFormat.format(shareRecord.getTime()));

            // operation part
            senderNameText.setText(senderPrefix + " " + shareRecord.getNickname());
            int avatarRes;
            if (shareRecord.getDirection() == TransferDirection.RECEIVE) {
                // peer avatar
                PeerUser user = PeerManager.findUser(shareRecord.getDeviceId());
                // An unknown peer falls back to avatar value 1.
                avatarRes = user == null ? 1 : user.avatar;
            } else {
                // user avatar
                avatarRes = UserPreferences.getAvatar(context);
            }
            avatarView.setImageResource(AvatarHelper.getAvatarResource(avatarRes));

            // File info part
            CharSequence fileName = shareItem.getName();
            if (shareRecord.getKind() == RecordKind.COLLECTION) {

                // Example: a collection "Photos" with 3 items shows "Photos (3)", with "(3)" in
                // grey at 12dp. Both spans cover the last num.length() characters.
                String num = "(" + shareRecord.getCollection().getCount() + ")";
                SpannableString span = new SpannableString(shareRecord.getCollection().getName() + " " + num);
                span.setSpan(new ForegroundColorSpan(0xFF757575),
                        span.length() - num.length(),
                        span.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(12, true),
                        span.length() - num.length(),
                        span.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fileName = span;
            }
            fileNameText.setText(fileName);
            fileNameText.setTextColor(Color.parseColor("#484848"));

            if (shareRecord.getStatus() == TransferStatus.ERROR) {
                fileSizeText.setText(ResourceHelper.getId(context, "string", "anyshare_history_error_transmit"));
                fileSizeText.setTextColor(Color.RED);
            } else {
                // kb part
                fileSizeText.setText(SizeFormatter.format(shareItem.getSize()));
                fileSizeText.setTextColor(Color.parseColor("#484848"));
            }

            boolean transformReady = true;
            // COMPLETED records force completedSize to the full size, so the progress bar and menu
            // state agree even if the last progress event was short.
            if (shareRecord.getStatus() == TransferStatus.COMPLETED) {
                shareItem.completedSize = shareItem.getSize();
                transformReady = true;
            } else {
                transformReady = shareItem.completedSize == shareItem.getSize();
            }

            // The progress bar shows only for unfinished transfers that are not in error. Finished
            // and failed records hide it.
            if (!transformReady && shareRecord.getStatus() != TransferStatus.ERROR) {
                updateProgress((int) ((double) shareItem.completedSize / shareItem.getSize() * 1000));
            } else {
                hideProgress();
            }

            menuLayout.setVisibility(item.isMenuShown() ? View.VISIBLE : View.GONE);

            // A cached thumbnail is reused. Otherwise it loads asynchronously, and that task sets
            // the footnote again once useDefaultIcon is known.
            Drawable drawable = this.item.getThumbnail();
            if (drawable == null) {
                loadThumbnail();
            } else {
                thumbnailView.setImageDrawable(drawable);
            }
            setThumbnailImage(context, thumbnailFootnoteView, this.item);
        } catch (Exception e) {
            Logger.error("ItemView", e.getMessage());
        }
    }

    @Override
    public void init(boolean isReceive, boolean isPrivate, ItemMenuListener listener) {
        this.listener = listener;

        //common layout
        spliterDate = (TextView) commonView.findViewById(ResourceHelper.getId(context, "id", "spliter_date"));

        menuLayout = (LinearLayout) commonView.findViewById(ResourceHelper.getId(context, "id", "history_menu"));
        clearRecordLayout = (LinearLayout) commonView.findViewById(ResourceHelper.getId(
                        context,
                        "id",
                        "menu_clear_record"));
        deleteFileLayout = (LinearLayout) commonView.findViewById(ResourceHelper.getId(
                        context,
                        "id",
                        "menu_del_file"));
        executeLayout = (LinearLayout) commonView.findViewById(ResourceHelper.getId(
                        context,
                        "id",
                        "menu_execute"));
        openText = (TextView) commonView.findViewById(ResourceHelper.getId(
                        context,
                        "id",
                        "menu_open"));

        RelativeLayout receiveLayout =
            (RelativeLayout) commonView.findViewById(ResourceHelper.getId(context, "id", "layout_receive"));
        RelativeLayout sendLayout =
            (RelativeLayout) commonView.findViewById(ResourceHelper.getId(context, "id", "layout_send"));

        if (isReceive) {
            deleteFileLayout.setVisibility(View.VISIBLE);
            //receive layout
            senderPrefix =
                context.getResources().getString(ResourceHelper.getId(context, "string",
                                                 "anyshare_history_receive_prefix"));
            senderNameText = (TextView) commonView.findViewById(ResourceHelper.getId(
                            context,
                            "id",
                            "sender_nickname"));
            avatarView = (ImageView) commonView.findViewById(ResourceHelper.getId(
                             context,
                             "id",
                             "sender_avatar"));
            thumbnailLayout = (RelativeLayout) commonView.findViewById(ResourceHelper.getId(
                        context,
                        "id",
                        "receive_layout_thumbnail"));
            thumbnailView = (ImageView) commonView.findViewById(ResourceHelper.getId(
                                context,
                                "id",
                                "express_widget_interactive_item_thumbnail"));
            thumbnailFootnoteView = (ImageView) commonView.findViewById(ResourceHelper.getId(
                                        context,
                                        "id",
                                        "receice_thumbnail_footnote"));
            progressBar = (ReverseProgressBar) commonView.findViewById(ResourceHelper.getId(
                                  context,
                                  "id",
                                  "receive_progress"));
            fileNameText = (TextView) commonView.findViewById(ResourceHelper.getId(
                               context,
                               "id",
                               "textview_filename"));
            fileSizeText = (TextView) commonView.findViewById(ResourceHelper.getId(
                               context,
                               "id",
                               "textview_receice_filesize"));
            timeText = (TextView) commonView.findViewById(ResourceHelper.getId(
                           context,
                           "id",
                           "express_widget_interactive_item_time"));
            progressBar.setup(1000, ResourceHelper.getId(
                                context,
                                "drawable",
                                "anyshare_history_receive_cover"));

            sendLayout.setVisibility(View.GONE);
            receiveLayout.setVisibility(View.VISIBLE);
        } else {
            deleteFileLayout.setVisibility(View.GONE);
            //send layout
            senderPrefix =
                context.getResources().getString(ResourceHelper.getId(context, "string",
                        "anyshare_history_send_prefix"));

            senderNameText = (TextView) commonView.findViewById(ResourceHelper.getId(
                            context,
                            "id",
                            "local_nickname"));
            avatarView = (ImageView) commonView.findViewById(ResourceHelper.getId(
                             context,
                             "id",
                             "local_avatar"));
            thumbnailLayout = (RelativeLayout) commonView.findViewById(ResourceHelper.getId(
                        context,
                        "id",
                        "send_layout_thumbnail"));
            thumbnailView = (ImageView) commonView.findViewById(ResourceHelper.getId(
                                context,
                                "id",
                                "send_item_thumbnail"));
            thumbnailFootnoteView = (ImageView) commonView.findViewById(ResourceHelper.getId(
                                        context,
                                        "id",
                                        "send_thumbnail_footnote"));
            progressBar = (ReverseProgressBar) commonView.findViewById(ResourceHelper.getId(
                                  context,
                                  "id",
                                  "send_progress"));
            fileNameText = (TextView) commonView.findViewById(ResourceHelper.getId(
                               context,
                               "id",
                               "textview_send_filename"));
            fileSizeText = (TextView) commonView.findViewById(ResourceHelper.getId(
                               context,
                               "id",
                               "textview_send_filesize"));
            timeText = (TextView) commonView.findViewById(ResourceHelper.getId(
                           context,
                           "id",
                           "send_item_time"));
            progressBar.setup(1000, ResourceHelper.getId(
                                context,
                                "drawable",
                                "anyshare_history_send_cover"));

            receiveLayout.setVisibility(View.GONE);
            sendLayout.setVisibility(View.VISIBLE);
        }

        // The thumbnail must have a fixed positive width in its layout params. MATCH_PARENT (-1)
        // and WRAP_CONTENT (-2) fail the assertion.
        thumbnailWidth = ((RelativeLayout.LayoutParams) thumbnailView.getLayoutParams()).width;
        Assert.isTrue(thumbnailWidth > 0);

        bindListeners();
    }

    @Override
    public float getLayoutHeight() {
        return commonView.getHeight();
    }

    @Override
    public float getSpliterHeight() {
        return spliterDate.getHeight();
    }
}
