package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.local.MyAssignment;

import org.androidannotations.annotations.EBean;

/**
 * The student's own assignments, each as a SiaCell.
 */
@EBean
public class MyAssignmentsAdapter extends GenericAdapter<MyAssignment> {
}
