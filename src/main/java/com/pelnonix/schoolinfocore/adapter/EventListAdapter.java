/*
 * Cell adapter for event nodes configured the same way as EventAdapter: event diff callback,
 * EventDataNodeComparator ordering and the no_event empty message.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.DataNodeDiffUtilCallback;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.EventDiffUtilCallback;
import com.pelnonix.schoolinfocore.comparator.EventDataNodeComparator;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;

import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.EBean;

@EBean
public class EventListAdapter extends SiaCellAdapter<EventDataNode> {

    @Override
    public Class<EventDataNode> getParameterClass() {
        return EventDataNode.class;
    }

    @Override
    public DataNodeDiffUtilCallback getDiffUtilCallback(List<EventDataNode> oldList, List<EventDataNode> newList) {
        // A fresh EventDiffUtilCallback compares each old and new event list.
        return new EventDiffUtilCallback(oldList, newList);
    }

    @Override
    public Comparator<DataNode> getDataNodeComparator() {
        return new EventDataNodeComparator();
    }

    @Override
    protected String getEmptyMessage() {
        // Reads the string through the context field, which EventListAdapter_ fills in init_.
        return context.getString(R.string.no_event);
    }

}
