/*
 * Builds a ParameterizedType by hand, because a Class object alone cannot carry a generic argument
 * at run time.
 */
package com.pelnonix.schoolinfocore.serialization;

import com.pelnonix.schoolinfocore.model.dto.v2.DataTree;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The type DataTree&lt;T&gt; for a node class known only at run time, so Gson parses a content
 * tree's items as that class: gson.fromJson(json, new DataTreeWrapper&lt;T&gt;(clazz)).
 */
public class DataTreeWrapper<T> implements ParameterizedType {

    private final Class<T> clazz;

    public DataTreeWrapper(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Type[] getActualTypeArguments() {
        // The single type argument, so Gson reads DataTree's T as clazz.
        return new Type[]{clazz};
    }

    @Override
    public Type getRawType() {
        return DataTree.class;
    }

    @Override
    public Type getOwnerType() {
        // Null because DataTree is treated here as a top-level type.
        return null;
    }
}
