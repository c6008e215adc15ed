package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public abstract class PagedAsyncAdapter<T extends ISiaCellModel> extends AsyncAdapter<T> {
    /**
     * Pages count from 1; the value goes up once for each non-empty result.
     */
    private int currentPage = 1;
    public int getCurrentPage() { return currentPage; }

    private boolean isLastPage;
    private boolean isBusy;

    public PagedAsyncAdapter() {
        super();
    }

    @Override
    @Background
    public void beginLoad() {
        // While a load is running no fetch starts; once the end was reached, no fetch starts and a
        // null result is reported at once.
        if (isBusy)
            return;
        if (isLastPage)
        {
            loadFinished(null);
            return;
        }

        isBusy = true;
        super.beginLoad();
    }

    @Override
    public void loadFinished(List<T> items) {
        boolean success = true;

        // A null or empty result marks the last page, so later beginLoad calls do not fetch again.
        if (items != null && items.size() != 0)
        {
            // there's some data to add to the list
            this.setShowProgress(false);
            currentPage++ ;
        }
        else
        {
            isLastPage = true;
        }

        // If loadFinishedInternal throws, the items are not appended and success is reported as
        // false.
        try {
            loadFinishedInternal(items);
            if (items != null) {
                this.items.addAll(items);
            }
        } catch (Exception e) {
            success = false;
        }

        // The listener call and progress-hide broadcast happen only when a listener is set; the
        // refresh always happens.
        if (listener != null) {
            listener.loadingFinished(success, null);
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
        }
        notifyDataSetChanged();
        // Cleared on every path so the next page can load.
        isBusy = false;
    }
}
