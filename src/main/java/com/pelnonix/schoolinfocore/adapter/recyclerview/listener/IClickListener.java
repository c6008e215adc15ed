package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

/*
    Listener for adapter click events.
 */
public interface IClickListener<T> {
    /**
     * Receives the item itself rather than its position in the list.
     */
    void onClick(T clickedItem);
}
