package com.lenovo.anyshare;

import com.lenovo.anyshare.history.HistoryActivity;

final class ClearHistoryTask extends BackgroundTask
{
    final ClearHistoryListener adapter;

    ClearHistoryTask(ClearHistoryListener listener)
    {
        adapter = listener;
    }

    @Override
    public final void execute()
    {
        // Assumes page 0 of the pager is a HistoryPage. The global has-history flag is cleared
        // before the page is emptied.
        HistoryPage page = (HistoryPage)HistoryActivity.getPagerAdapter(adapter.activity).getPage(0);
        HistoryManager.getInstance().setHasHistory(false);
        page.clearHistory();
    }

    @Override
    public final void onFinished(Exception exception)
    {
    }
}
