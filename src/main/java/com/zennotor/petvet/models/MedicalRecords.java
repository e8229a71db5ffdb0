/*
 * Wraps one veterinary visit record: the vet as text, the purpose, diagnosis and extra notes, a
 * prescription file, the visited pet and the visit date. Column keys are declared once as
 * constants and every accessor reads or writes through them, so renaming a column means changing
 * only the constant.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("MedicalRecords")
public class MedicalRecords extends ParseObject {

    /**
     * Public, so code that builds queries can reuse the exact keys the accessors write.
     */
    public static final String VET = "vet";
    public static final String PURPOSE = "purpose";
    public static final String DIAGNOSIS = "diagnosis";
    public static final String ADDITIONAL_INFO = "additionalInfo";
    public static final String PRESCRIPTION = "prescription";
    public static final String PET = "pet";
    public static final String DATE_OF_VISIT = "dateOfVisit";

    public MedicalRecords(){
        //Default Constructor
    }

    public void setVet(String vet){
        put(VET, vet);
    }

    public String getVet(){
        return getString(VET);
    }

    public void setPurpose(String purpose){
        put(PURPOSE, purpose);
    }

    public String getPurpose(){
        return getString(PURPOSE);
    }

    public void setDiagnosis(String diagnosis){
        put(DIAGNOSIS, diagnosis);
    }

    public String getDiagnosis(){
        return getString(DIAGNOSIS);
    }

    public void setAdditionalInfo(String additionalInfo){
        put(ADDITIONAL_INFO, additionalInfo);
    }

    public String getAdditionalInfo(){
        return getString(ADDITIONAL_INFO);
    }

    public void setPrescription(ParseFile prescription){
        put(PRESCRIPTION,prescription);
    }

    public ParseFile getPrescription(){
        return getParseFile(PRESCRIPTION);
    }

    /**
     * Stored as a pointer to the Pets object; getPet hands it back as a plain ParseObject that
     * needs a cast before Pets methods can be used.
     */
    public void setPet(Pets pet){
        put(PET, pet);
    }

    public ParseObject getPet(){
        return getParseObject(PET);
    }

    public void setDateOfVisit(Date date){
        put(DATE_OF_VISIT,date);
    }

    public Date getDateOfVisit(){
        return getDate(DATE_OF_VISIT);
    }
}
