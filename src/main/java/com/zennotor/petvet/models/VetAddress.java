/*
 * Describes one clinic where a vet sits: a pointer to the vet profile, the address, map location,
 * locality and clinic name, up to three daily sessions as start and end strings, and the weekdays
 * of sitting. The two getDaysOfSittingToString methods turn a weekday list into display text in
 * calendar order.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.List;

@ParseClassName("VetAddresses")
public class VetAddress extends ParseObject {

    public VetAddress(){


    }


    /**
     * Returns the pointer stored by setVetProfile as a plain ParseObject.
     */
    public ParseObject getVetProfile(){
        return getParseObject("vet");
    }

    public String getAddress(){
        return getString("address");

    }

    public ParseGeoPoint getLocation(){
        return getParseGeoPoint("location");

    }

    public String getClinicName(){

        return getString("clinicName");
    }

    /**
     * Session times are free strings; nothing here checks their format or that start comes before
     * end.
     */
    public String getMorningStart(){

        return getString("morningStart");
    }

    public String getMorningEnd(){

        return getString("morningEnd");
    }

    public String getAfternoonStart(){

        return getString("afternoonStart");
    }

    public String getAfternoonEnd(){

        return getString("afternoonEnd");
    }

    public String getEveningStart(){

        return getString("eveningStart");
    }

    public String getEveningEnd(){

        return getString("eveningEnd");
    }

    public String getLocality(){

        return getString("locality");
    }

    public List<String> getDaysOfSittings(){
        return getList("days");
    }


    public void setVetProfile(VetProfile vetProfile){

        put("vet",vetProfile);
    }

    public void setAddress(String address){

        put("address", address);
    }

    public void setLocation(ParseGeoPoint location){

        put("location", location);
    }

    public void setClinicName(String clinicName){
        put("clinicName",clinicName);
    }

    public void setMorningStart(String morningStart){

        put("morningStart", morningStart);
    }

    public void setMorningEnd(String morningEnd){

        put("morningEnd", morningEnd);
    }

    public void setAfternoonStart(String afternoonStart){

        put("afternoonStart", afternoonStart);
    }
    public void setAfternoonEnd(String afternoonEnd){

        put("afternoonEnd", afternoonEnd);
    }

    public void setEveningStart(String eveningStart){
        put("eveningStart", eveningStart);
    }

    public void setEveningEnd(String eveningEnd){
        put("eveningEnd", eveningEnd);
    }

    public void setLocality(String locality){

        put("locality",locality);
    }

    public void setDaysOfSittings(List<String> days){
        put("days", days);
    }

    /**
     * Walks the fixed Monday-to-Sunday array and appends each name found in the stored list plus a
     * space, so a stored [Friday, Monday] gives "Monday Friday " with a trailing space.
     */
    public String getDaysOfSittingToString(){

        String value ="" ;
        String[] days = {"Monday", "Tuesday","Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

        List<String> daysList = getDaysOfSittings();
        if(null!=daysList && daysList.size() !=0){
            for (String day : days){
                 // contains is exact and case-sensitive: an entry like monday matches nothing and
                 // is dropped, and a non-empty list with no matches yields an empty string.
                 if(daysList.contains(day)) value+= day +" ";
            }
        }
        else{
            // Used both when the field is missing and when the list is empty.
            value = "Days of Sitting not available.";
        }

        return value;
    }

    /**
     * Renders the same way as the no-argument version, but works on the list passed in and does
     * not read the stored field.
     */
    public String getDaysOfSittingToString(List<String> daysOfSitting){

        String value ="" ;
        String[] days = {"Monday", "Tuesday","Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

        List<String> daysList = daysOfSitting;
        if(null!=daysList && daysList.size() !=0){
            for (String day : days){
                if(daysList.contains(day)) value+= day +" ";
            }
        }
        else{
            value = "Days of Sitting not available.";
        }

        return value;
    }
}
