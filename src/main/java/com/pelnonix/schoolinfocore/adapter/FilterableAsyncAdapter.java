/*
 * Narrow view of an adapter, so filtering code needs no concrete adapter type; getItemCount
 * reports how many rows remain.
 */
package com.pelnonix.schoolinfocore.adapter;

/**
 * An async adapter that SiaRecyclerViewFilterHandler can filter: setFilter filters the loaded
 * items, and beginLoad loads again with the filter for a search on the server.
 */
public interface FilterableAsyncAdapter {
    int getItemCount();

    void setFilter(String filter);

    void beginLoad();
}
