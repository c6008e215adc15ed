/*
 * Each model decides for itself which of its texts a filter string is checked against.
 */
package com.pelnonix.schoolinfocore.model;

/**
 * A model that can be picked from a filtered list. toString gives the text the list shows.
 */
public interface IFilterableModel {
    boolean matchesFilter(String filter);
}
