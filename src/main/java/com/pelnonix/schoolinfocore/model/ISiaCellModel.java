/*
 * Each model fills the SiaCell it is bound to, choosing its text, image and arrow itself.
 */
package com.pelnonix.schoolinfocore.model;

import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A model shown as a SiaCell in the lists. Filtering comes from IFilterableModel.
 */
public interface ISiaCellModel extends IFilterableModel {
    void bindToSIACell(SiaCell siaCell);
}
