package com.lenovo.anyshare;

/**
 * 检查APP安装完成任务
 * 
 */
final class InstallCheckTask extends BackgroundTask {
    /**
     * Set only when installSilently returns 0. onFinished reads it to pick the label.
     */
    private boolean installing = false;
    final HistoryItemView itemView;
    final AppItem item;

    InstallCheckTask(HistoryItemView itemView, AppItem item) {
        this.itemView = itemView;
        this.item = item;
    }

    @Override
    public final void execute() {
        if (PackageHelper.installSilently(itemView.context, item.getFilePath()) == 0) {
            installing = true;
        }
    }

    /**
     * After the attempt the label reads run if the install succeeded, otherwise update or install
     * depending on isUpdateAvailable. This notification follows the one sent from openItem.
     */
    @Override
    public final void onFinished(Exception exception) {
        if(installing){
            itemView.openText.setText(ResourceHelper.getId(itemView.context,"string","anyshare_share_operate_run"));
        } else {
            if (PackageHelper.isUpdateAvailable(itemView.context, item.getPackageName(), item.getVersionCode())) {
                itemView.openText.setText(ResourceHelper.getId(itemView.context, "string", "anyshare_share_operate_update"));
            } else {
                itemView.openText.setText(ResourceHelper.getId(itemView.context, "string", "anyshare_share_operate_install"));
            }
        }
        ContentLauncher.notifyAppInstall(
                itemView.context, item.getAppName(), item.getPackageName(),
                false, installing);
    }
}
