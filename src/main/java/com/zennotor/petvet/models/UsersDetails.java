/*
 * Stores a user's profile data in the server class UserDetails: name, photo, phone, address, vet
 * flag and a pointer to a family vet.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("UserDetails")
public class UsersDetails extends ParseObject {

    public static final String NAME = "name";
    public static final String PROFILE_PIC = "profilePic";

    /**
     * Unlike NAME and PROFILE_PIC, this key is upper case, so queries must use ADDRESS exactly.
     */
    public static final String ADDRESS = "ADDRESS";


    public UsersDetails() {

    } // Default Constructor

    public void setName(String name) {

        put("name", name);
    }

    public String getName() {

        return getString("name");
    }
    public void setProfilePic(ParseFile profilePic) {

        put("profilePic", profilePic);
    }

    public void setIsVet(Boolean isVet) {

        put("isVet", isVet);
    }
    public void setFamilyVet(ParseObject familyVet) {

        put("familyVet",familyVet);
    }

    public ParseObject getFamilyVet(){
        return getParseObject("familyVet");
    }

    public void setPhoneNumber(Long phoneNumber) {

        put("phoneNumber", phoneNumber);
    }
    public ParseFile getProfilePic() {

        return getParseFile("profilePic");
    }
    /**
     * getBoolean yields false when isVet was never set, so a missing flag reads as not a vet.
     */
    public Boolean getIsVet() {

        return getBoolean("isVet");
    }

    public void setAddress(String address) {
        put(ADDRESS, address);
    }

    public String getAddress(){
        return getString(ADDRESS);
    }


    /**
     * getLong returns 0 when the number is absent, and callers cannot tell that apart from a
     * stored 0.
     */
    public Long getPhoneNumber() {
        return getLong("phoneNumber");
    }



}
