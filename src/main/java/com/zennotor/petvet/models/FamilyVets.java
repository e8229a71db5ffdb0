/*
 * Stores a family vet entry as a user pointer plus a free-text address; only the address can be
 * read back here.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("FamilyVets")
public class FamilyVets extends ParseObject {



    public void setUser(ParseUser user){
        put("user",user);
    }

    public void setVetAddress(String vetAddress) {
        put("vetAddress", vetAddress);
    }

    public String getVetAddress() {
        return getString("vetAddress");
    }
}
