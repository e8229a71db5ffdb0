/*
 * Holds one dated height reading for a pet, tagged with the user who recorded it; Pets.addHeight
 * creates these and appends them to the pet's height list.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

@ParseClassName("Height")
public class Height extends ParseObject {

    public Height() {
    }

    public Double getHeight() {
        return getDouble("height");
    }

    public void setHeight(Double height) {
        put("height", height);
    }

    public Date getDateOfMeasure() {
        return getDate("date_of_measure");
    }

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
     * The pet link is a plain string under the key petId, not a pointer, so queries must match it
     * as text.
     */
    public void setParentId(String petId) {
        put("petId", petId);
    }

    public String getParentId() {return getString("petId");}
}
