/*
 * Maps an appointment row onto typed accessors, where each getter and setter reads or writes one
 * named column, so the key strings must match the server schema exactly. The client is never
 * passed in but is taken from the signed-in user. The pet is stored as a pointer to a Pets object
 * but read back as a plain ParseObject.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Appointments")
public class Appointments extends ParseObject {

    public Appointments(){
        //Default Constructor

    }

    public String getVetProfileId() {
        return getString("vetProfileId");
    }



    public Date getDateOfAppointment() {
        return getDate("dateOfAppointment");
    }


    public String getSlotTime() {
        return getString("slotTime");
    }



    public String getClinicId() {
        return getString("clinicId"); }

    public ParseUser getClient() {

        return getParseUser("client");
    }


    /**
     * Returns the pointer written by setPet untyped, so callers that need Pets methods must cast
     * it.
     */
    public ParseObject getPet() {

        return getParseObject("pet");
    }



    public String getPurposeOfVisit() {
        return getString("purposeOfVisit");
    }

    public void setVetProfileId(String vetProfileId) {

        put("vetProfileId", vetProfileId);
    }

    public void setDateOfAppointment(Date dateOfAppointment) {

        put("dateOfAppointment", dateOfAppointment);
    }

    public void setSlotTime(String slotTime) {

        put("slotTime", slotTime);
    }

    public void setClinicId(String clinicId) {

        put("clinicId", clinicId);
    }

    /**
     * Takes no argument: the client is whoever is signed in when this runs, so call it only after
     * login.
     */
    public void setClient() {

        put("client", ParseUser.getCurrentUser());
    }

    public void setPet(Pets pet) {

        put("pet", pet);
    }

    public void setPurposeOfVisit(String purposeOfVisit) {

        put("purposeOfVisit", purposeOfVisit);
    }


    public void setVetId(String vetId){

        put("vetId", vetId);
    }

    public void setTimeSlot(ParseObject timeSlot){

        put("timeSlot", timeSlot);
    }

    public void setActiveState(Boolean isActive){
        put("active", isActive);
    }

    public void setTimeSlotId(String id) {
        put("timeSlotId", id);
    }
}
