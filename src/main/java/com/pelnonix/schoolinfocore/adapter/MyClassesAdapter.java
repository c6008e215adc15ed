package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.local.MyClass;

import org.androidannotations.annotations.EBean;

/**
 * The student's own classes, each as a SiaCell.
 */
@EBean
public class MyClassesAdapter extends GenericAdapter<MyClass> {
}
