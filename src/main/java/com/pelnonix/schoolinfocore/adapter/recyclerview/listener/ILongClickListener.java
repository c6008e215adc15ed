package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

/*
    Listener for adapter long click events.
 */
public interface ILongClickListener<T> {
    /**
     * Receives the item itself rather than its position in the list.
     */
    void onLongClick(T clickedItem);
}
