package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;

import org.androidannotations.annotations.EBean;

/**
 * The students saved for the grades portal, each as a SiaCell.
 */
@EBean
public class OkaloosaStudentsAdapter extends GenericAdapter<OkaloosaStudent> {
}
