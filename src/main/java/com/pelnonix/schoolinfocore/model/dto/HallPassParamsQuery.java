/*
 * Two setters fill the request. contactId reads 0 if it is never set.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * The teacher and PIN whose students the server lists.
 */
public class HallPassParamsQuery {
    private String pin;
    private int contactId;

    public void setPin(String pin) { this.pin = pin; }

    public void setContactId(int contactId) { this.contactId = contactId; }
}
