package com.pelnonix.schoolinfocore.adapter.recyclerview.listener;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/*
    Listener for clicks on a SiaCell row.
 */
public interface ISiaCellClickListener {
    /**
     * Receives the model bound to the cell and the cell that was clicked.
     */
    void onClick(ISiaCellModel model, SiaCell cell);
}
