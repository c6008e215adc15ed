/*
 * Pairs an organization id with the list of hall pass teachers loaded for it. Both are set through
 * setters, so a new object starts with orgId 0 and a null list.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.dto.HallPassTeacher;

import java.util.List;

/**
 * The hall pass teachers last loaded for one organization.
 */
public class OrganizationHallPassTeachers {
    private int orgId;
    private List<HallPassTeacher> teachers;

    public int getOrgId() { return orgId; }
    public void setOrgId(int orgId) { this.orgId = orgId; }

    public List<HallPassTeacher> getTeachers() { return teachers; }
    public void setTeachers(List<HallPassTeacher> teachers) { this.teachers = teachers; }
}
