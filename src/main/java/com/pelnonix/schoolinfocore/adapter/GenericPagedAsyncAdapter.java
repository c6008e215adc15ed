package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public abstract class GenericPagedAsyncAdapter<T extends ISiaCellModel> extends GenericAsyncAdapter<T> {
    //region Vars
    private boolean isBusy;
    protected boolean isLastPage;
    /**
     * Pages are numbered from 1. After pages 1 and 2 load, this is 3.
     */
    private int currentPage = 1;
    //endregion

    //region Getter
    public int getCurrentPage() {
        return currentPage;
    }
    //endregion

    //region Setter
    public void setCurrentPage(final int currentPage) {
        this.currentPage = currentPage;
    }
    //endregion

    //region Overrides
    @Background
    @Override
    public void beginLoad() {
        // A request made while a load is running is dropped. Once the last page is reached, a
        // request still goes through loadFinished(null).
        if(isBusy){
            return;
        }
        if(isLastPage){
            loadFinished(null);
            return;
        }

        isBusy = true;
        super.beginLoad();
    }

    @Override
    public void loadFinished(final List<T> newItems) {
        boolean success = true;

        // An empty or null page ends paging for good. Only a non-empty page moves the counter on.
        if(newItems == null || newItems.size() == 0){
            isLastPage = true;
        }
        else{
            setShowProgress(false);
            currentPage++;
        }

        //just in-case we aren't able to load properly...
        try {
            loadFinishedInternal(newItems);

            if(newItems != null){
                items.addAll(newItems);
            }
        }
        catch (final Exception ex){
            // A failure goes to the listener as success false instead of being thrown. Paging
            // state is already updated by then.
            success = false;
        }

        if(listener != null){
            listener.loadingFinished(success, null);
            ProgressIntentReceiver.broadcastProgressHideIntent(context);
        }
        notifyDataSetChanged();

        // Cleared last so no new load starts while results are still being added.
        isBusy = false;
    }
    //endregion
}
