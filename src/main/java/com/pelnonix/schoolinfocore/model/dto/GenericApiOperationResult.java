/*
 * The result field is read-only and holds whatever payload type T the caller names.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * An ApiOperationResult that also carries the call's result object.
 */
public class GenericApiOperationResult<T> extends ApiOperationResult {
    private T result;

    public T getResult() { return result; }
}
