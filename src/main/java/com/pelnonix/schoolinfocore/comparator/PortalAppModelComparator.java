/*
 * Sorts portal app models with sort rank as the primary key and the models' own natural ordering
 * as the tie-break.
 */
package com.pelnonix.schoolinfocore.comparator;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;

import java.util.Comparator;

public class PortalAppModelComparator implements Comparator<PortalAppModel>
{
    /**
     * Order: lower sort rank first, then by name as PortalAppModel.compareTo does.
     */
    @Override
    public int compare(PortalAppModel leftModel, PortalAppModel rightModel)
    {
        if (leftModel.getSortRank() != rightModel.getSortRank())
        {
            // Comparing with < avoids subtraction overflow; rank 1 against rank 3 gives -1.
            return leftModel.getSortRank() < rightModel.getSortRank() ? -1 : 1;
        }
        return leftModel.compareTo(rightModel);
    }
}
