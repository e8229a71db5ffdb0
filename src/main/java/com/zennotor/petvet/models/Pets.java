/*
 * Models a pet record and keeps its growth history: besides plain fields, it holds arrays of
 * Weight and Height objects plus the latest value of each. addWeight and addHeight build a new
 * measurement, default its date to midnight today, append it to a copied list, write the list back
 * and overwrite the current value. The vet is set from an object id alone.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ParseClassName("Pets")
public class Pets extends ParseObject {



    public Pets() {
        //Default Constructor
    }

    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        put("name", name);
    }

    public Date getDOB() {
        return getDate("DOB");
    }

    public void setDOB(Date date) {
        put("DOB", date);
    }

    public String getGender() {
        return getString("sex");
    }

    public void setGender(String sex) {
        put("sex", sex);
    }

    public String getBreed() {
        return getString("breed");
    }

    public void setBreed(String breed) {
        put("breed", breed);
    }

    public String getSpecie() {
        return getString("specie");
    }

    public void setSpecie(String specie) {
        put("specie", specie);
    }

    public ParseFile getPhoto() {
        return getParseFile("pic");
    }

    public void setPhoto(ParseFile petPic) {
        put("pic", petPic);
    }

    public ParseUser getOwner() {
        return getParseUser("owner");
    }

    public void setOwner(ParseUser owner) {
        put("owner", owner);
    }

    public List<ParseUser> getSharedTo() {
        return getList("sharedTo");
    }

    public void setSharedTo(List<ParseUser> sharedTo) {
        put("sharedTo", sharedTo);
    }

    public ParseUser getVet() {
        return getParseUser("vet");
    }

    /**
     * createWithoutData builds a pointer from the id alone, so the user returned by getVet has
     * only its id until it is fetched.
     */
    public void setVet(String vet) {
        put("vet", ParseUser.createWithoutData(ParseUser.class, vet));
    }

    public void setCurrentHeight(Double height) {
        put("currentHeight", height);
    }

    public Double getCurrentHeight() {
        return getDouble("currentHeight");
    }

    public void setCurrentWeight(Double weight) {
        put("currentWeight", weight);
    }

    public Double getCurrentWeight() {
        return getDouble("currentWeight");
    }

    public List<Weight> getWeight(){
        return getList("weight");
    }

    public void setWeight(List<Weight> weight){
        put("weight", weight);
    }

    public List<Height> getHeight(){
        return getList("height");
    }

    public void setHeight(List<Height> height){
        put("height", height);
    }

    /**
     * Delegates with a null date, which the two-argument version turns into today.
     */
    public void addWeight(Double weight) {
       addWeight(weight,null);
    }

    /**
     * @param weight
     * @param dateOfMeasure - date of the measurement, or null for today.
     */

    public void addWeight(Double weight,Date dateOfMeasure){
        // Formatting the current time as dd/MMM/yyyy and parsing it back drops the time of day, so
        // a reading taken at 14:35 gets a date of 00:00 local time on that day.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
        String formattedDate = df.format(c.getTime());

        Weight weightModel = new Weight();
        weightModel.setWeight(weight);
        // Without braces, the whole try/catch is the if branch and the else pairs with this if; a
        // supplied date is stored unchanged.
        if(null==dateOfMeasure)
            try {
            weightModel.setDateOfMeasure(df.parse(formattedDate));
        } catch (ParseException e) {
            // On a parse failure the date is left unset and the measurement is still appended.
            e.printStackTrace();
        }
        else
            weightModel.setDateOfMeasure(dateOfMeasure);

        weightModel.setOwnerOfPet(ParseUser.getCurrentUser());
        weightModel.setParentId("test");

        // append the new measurement to the stored weight list

        List<Weight> weightList = getWeight() != null ? new ArrayList<Weight>(getWeight()) : new ArrayList<Weight>();
        // weightList is a new list holding the old entries, or an empty one when the field was
        // absent, so the put below replaces the field with the old entries plus this one.
        weightList.add(weightModel);
        // After the list is written back, currentWeight is set to the value just added, even when
        // the supplied date is older than earlier readings.
        setWeight(weightList);

        // update the current weight
        setCurrentWeight(weight);

    }

    public void addHeight(Double height){
        addHeight(height,null);
    }

    /**
     * Follows the same steps as addWeight, applied to the height list and currentHeight.
     */
    public void addHeight(Double height,Date dateOfMeasure){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
        String formattedDate = df.format(c.getTime());

        Height heightModel = new Height();
        heightModel.setHeight(height);
        if(null==dateOfMeasure){
            try {
                heightModel.setDateOfMeasure(df.parse(formattedDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            heightModel.setDateOfMeasure(dateOfMeasure);
        }
        heightModel.setOwnerOfPet(ParseUser.getCurrentUser());
        heightModel.setParentId("test");
        // append the new measurement to the stored height list
        List<Height> heightList = getHeight() != null ? new ArrayList<Height>(getHeight()) : new ArrayList<Height>();
        heightList.add(heightModel);
        setHeight(heightList);
        // update the current height
        setCurrentHeight(height);


    }
}
