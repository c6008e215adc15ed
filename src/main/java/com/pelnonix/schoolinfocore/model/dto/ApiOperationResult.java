/*
 * There are no setters, so a field that nothing fills reads false or null.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * Result of a server write: whether it worked and the server's message.
 */
public class ApiOperationResult {
    private boolean success;
    private String message;

    public boolean isSuccess() { return success; }

    public String getMessage() { return message; }
}
