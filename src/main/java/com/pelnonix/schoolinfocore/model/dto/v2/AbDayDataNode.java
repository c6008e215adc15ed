/*
 * A DataNode leaf for a dated message. It has no children, binds as a cell that shows only its
 * message, passes every filter and gives no sort property.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The message of one school day (such as "A day"), shown on Home on that date.
 */
public class AbDayDataNode extends DataNode<AbDayDataNode> {
    private DateTime date;
    private String message;

    public DateTime getDate() { return date; }

    public String getMessage() { return message; }

    @Override
    public List<AbDayDataNode> getChildren() { return null; }

    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
        siaCell.setCenterText(message);
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Every node passes any filter, so filtering never hides a message.
        return true;
    }

    @Override
    public String getSortProperty() { return null; }
}
