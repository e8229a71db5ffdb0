/*
 * Holds a vet's public profile: name, linked user, picture, services, fee, experience,
 * designation, clinic, phone, verification flag, and an aggregate rating with its review count.
 * The rating and the review count are stored values that this class only reads and writes; nothing
 * here recomputes them from Review objects.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("VetProfile")
public class VetProfile extends ParseObject{

    public VetProfile(){
        // Default Constructor
    }

    public String getName(){
        return getString("name");
    }

    public ParseUser getVetUser(){
        return getParseUser("vet");
    }

    public ParseFile getPicture(){

        return getParseFile("pic");
    }

    public String getServicesOffered(){

        return getString("services");
    }

    /**
     * The rating is a Double while the fee and experience are int; getInt and getDouble give 0
     * when the field is absent.
     */
    public Double getRating(){
        return getDouble("rating");
    }

    public int getFee(){

        return getInt("fee");
    }

    public int getYearsOfExperience(){

        return getInt("experience");
    }

    public String getDesignation(){

        return getString("designation");
    }

    public String getClinicName(){

        return getString("clinicName");
    }

    public int getTotalReviewCount(){

        return getInt("totalReview");
    }

    public String getCannonicalFullName(){

        return getString("cannonicalFullName");
    }

    public Long getPhoneNumber(){

        return getLong("phoneNumber");
    }

    /**
     * Returns a primitive boolean, false when isVerified was never set.
     */
    public boolean getIsVerified(){

        return getBoolean("isVerified");
    }
    public void setName(String name){

        put("name", name);
    }

    public void setTotalReviewCount(int reviewCount){

        put("totalReview", reviewCount);
    }

    public void setRating(Double rating){
        put("rating", rating);
    }
    /**
     * Stored under the key vet, which getVetUser reads.
     */
    public void setVetUser(ParseUser vet){

        put("vet", vet);
    }

    public void setPicture(ParseFile picture){

        put("pic", picture);
    }

    public void setServicesOffered(String servicesOffered){

        put("services", servicesOffered);

    }

    public  void setFee(int fee){

        put("fee", fee);
    }

    public void setYearsOfExperience(int yearsOfExperience){

        put("experience", yearsOfExperience);
    }

    public void setDesignation(String designation){

        put("designation", designation);
    }

    public void setClinicName(String clinicName){

        put("clinicName", clinicName);
    }

    /**
     * Lower-cases the name with the default locale before storing, so "AbC Def" becomes "abc def";
     * a null name throws NullPointerException.
     */
    public void setCannonicalFullName(String name){

        put("cannonicalFullName", name.toLowerCase());
    }

    public void setPhoneNumber(Long phoneNumber){
        put("phoneNumber", phoneNumber);
    }

    public void setIsVerified(boolean isVerified){
        put("isVerified", isVerified);
    }
}
