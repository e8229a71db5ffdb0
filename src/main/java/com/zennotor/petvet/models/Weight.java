/*
 * Holds one dated weight reading for a pet with the user who recorded it; Pets.addWeight creates
 * these and appends them to the pet's weight list.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Weight")
public class Weight extends ParseObject {

    public Weight() {
        // Default Constructor
    }

    public Double getWeight() {
        return getDouble("weight");
    }

    public void setWeight(Double weight) {
        put("weight", weight);
    }

    public Date getDateOfMeasure() {
        return getDate("date_of_measure");
    }

    /**
     * The key date_of_measure matches the one Height uses.
     */
    public void setDateOfMeasure(Date dateOfMeasure) {
        put("date_of_measure", dateOfMeasure);
    }

    public void setOwnerOfPet(ParseUser parseUser){
        put("owner", parseUser);
    }

    public ParseUser getOwnerOfPet(){
        return getParseUser("owner");
    }

    /**
     * The pet link is stored as text under petId, not as a pointer.
     */
    public void setParentId(String petId) {
        put("petId", petId);
    }

    public String getParentId() {return getString("petId");}
}
