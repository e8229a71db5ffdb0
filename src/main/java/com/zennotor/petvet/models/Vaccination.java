/*
 * Records a vaccination event for a pet in the server class Vaccines: the date given, the next
 * scheduled date, a vaccine name, an optional certificate file and a list of vaccines. Most keys
 * come from Constants, while name and vaccinationCertificate are written as literals.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

@ParseClassName("Vaccines")
public class Vaccination extends ParseObject {

    public Vaccination(){
        //Default constructor
    }

    public static class Constants{
        public static final String PETID = "petId";
        public static final String DATE_OF_VACCINATION = "date_of_vaccination";
        public static final String NEXT_VACCINATION_SCHEDULE = "next_vaccination_schedule";
        public static final String VACCINES = "vaccines";

    }

    /**
     * Despite the key petId, this stores a pointer to the Pets object, not an id string as Weight
     * and Height do, and getParentId returns it as a ParseObject.
     */
    public void setParentId(Pets pet) {
        put(Constants.PETID, pet);
    }

    public ParseObject getParentId() {
        return getParseObject(Constants.PETID);
    }

    public Date getDateOfVaccination() {
        return getDate(Constants.DATE_OF_VACCINATION);
    }

    public void setDateOfVaccination(Date dateOfVaccination) {
        put(Constants.DATE_OF_VACCINATION, dateOfVaccination);
    }

    public void setVaccineName(String vaccineName){
        put("name",vaccineName);
    }
    public String getVaccineName(){
        return getString("name");
    }
    public void setVaccinationCertificate(ParseFile parseFile){
        put("vaccinationCertificate",parseFile);
    }

    public ParseFile getVaccinationCertificate(){
        return getParseFile("vaccinationCertificate");
    }

    public Date getNextVaccinationSchedule() {
        return getDate(Constants.NEXT_VACCINATION_SCHEDULE);
    }

    public void setNextVaccinationSchedule(Date nextVaccinationSchedule) {
        put(Constants.NEXT_VACCINATION_SCHEDULE, nextVaccinationSchedule);
    }

    /**
     * Reads the same list that setVaccines writes, which is separate from the single name field.
     */
    public List<String> getVaccines(){
        return getList(Constants.VACCINES);
    }

    public void setVaccines(List<String> vaccines) {
        put(Constants.VACCINES, vaccines);
    }



}
