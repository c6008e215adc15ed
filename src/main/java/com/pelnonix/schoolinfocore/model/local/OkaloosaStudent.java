/*
 * Keeps one student's sign-in data as an ORMLite row and shows it in a SiaCell list. The student
 * id and PIN sit in the row next to the display name. The cell shows only the name, centred, with
 * a navigation arrow.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A student whose grades the parent portal shows, signed in with the student id and PIN.
 */
@DatabaseTable
public class OkaloosaStudent implements ISiaCellModel {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String studentId;

    @DatabaseField
    private String pin;

    @DatabaseField
    private String studentName;

    public String getStudentId() { return studentId; }
    public void setStudentId(String studentId) { this.studentId = studentId; }

    public String getPin() { return pin; }
    public void setPin(String pin) { this.pin = pin; }

    public String getStudentName() { return studentName; }
    public void setStudentName(String studentName) { this.studentName = studentName; }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(studentName, 1);
        siaCell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Always true, so a search box never hides any student.
        return true;
    }
}
