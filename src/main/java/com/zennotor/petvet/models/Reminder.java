package com.zennotor.petvet.models;

/**
 * A reminder being prepared for the alarm database. It is never saved itself: its values are
 * copied into an Alarm and its AlarmTime. Dates are "dd/MM/yyyy" strings.
 */
public class Reminder {

    private int occurrence;
    private String medicineName;
    private String reminderTime;
    private String startDate;
    private String endDate;

    public void setOccurrence(int occurrence) {
        this.occurrence = occurrence;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    /** Time of day in 12-hour form, e.g. "10:00 AM". */
    public String getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(String reminderTime) {
        this.reminderTime = reminderTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
