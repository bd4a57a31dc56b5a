package com.lenovo.anyshare;

import java.util.List;

final class LoadHistoryTask extends BackgroundTask
{
    final HistoryAdapter adapter;

    LoadHistoryTask(HistoryAdapter historyAdapter)
    {
        adapter = historyAdapter;
    }

    @Override
    public final void execute()
    {
        // Fetches up to 500 records, starting after those already loaded.
        List list = adapter.dataSource.query(null, adapter.loadedCount, 500, false);
        boolean hasMore = false;
        Assert.notNull(list);
        int i = list.size();
        if (i > 0)
        {
            adapter.loadedCount = adapter.loadedCount + i;
            // 移除末尾的“更多”项
            adapter.items.remove(-1 + adapter.items.size());
            for (int j = 0; j < i; j++)
            {
                List items = adapter.items;
                ShareItem historyItem = new ShareItem((ShareRecord)list.get(j));
                items.add(historyItem);
            }

            boolean moreAvailable;
            // A full page alone does not prove more records exist, so one record past the end is
            // probed. Example: exactly 500 records, the probe is empty, and no placeholder is
            // added.
            if (i >= 500 && !adapter.dataSource.query(null, adapter.loadedCount, 1, false).isEmpty())
                moreAvailable = true;
            else
                moreAvailable = false;
            hasMore = moreAvailable;
        }
        // When nothing new was loaded, items and hasMore are left unchanged.
        if (hasMore)
        {
            adapter.items.add(new HistoryMoreItem(HistoryItemType.HISTORY_MORE));
            adapter.hasMore = true;
            return;
        } else if (i > 0)
        {
            adapter.hasMore = false;
            return;
        }
    }

    @Override
    public final void onFinished(Exception exception)
    {
        adapter.notifyDataSetChanged();
    }
}
