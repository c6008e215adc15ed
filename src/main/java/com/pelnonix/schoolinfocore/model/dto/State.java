package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.view.SiaCell;

public class State implements ISiaCellModel {
    private int id;
    private int countryId;
    private String name;

    public int getId() { return id; }

    public int getCountryId() { return countryId; }

    public String getName() { return name; }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(name);
        siaCell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, name);
    }
}
