/*
 * Pairs an organization id, fixed at construction, with the last StudentIdCard loaded for it.
 * setStudentIdCard replaces the card when a newer one is stored.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;

/**
 * The student ID card last loaded for one organization, so the card shows offline.
 */
public class StudentIdCardStore {
    private int orgId;
    private StudentIdCard studentIdCard;

    public int getOrgId() { return orgId; }

    public StudentIdCard getStudentIdCard() { return studentIdCard; }
    public void setStudentIdCard(StudentIdCard studentIdCard) { this.studentIdCard = studentIdCard; }

    public StudentIdCardStore(int orgId, StudentIdCard studentIdCard) {
        this.orgId = orgId;
        this.studentIdCard = studentIdCard;
    }
}
