package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/*
    Listener for long clicks on a SiaCell row.
 */
public interface ISiaCellLongClickListener {
    /**
     * Returns true when the long click was handled.
     */
    boolean onLongClick(ISiaCellModel model, SiaCell cell);
}
