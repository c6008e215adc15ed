package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

/*
    Listener for recyclerview scroll. Called when more entries should be loaded into the list.
 */
public interface ILoadMoreListener {
    /**
     * Takes no arguments, so the implementer must track what to load next.
     */
    void onLoadMore();
}
