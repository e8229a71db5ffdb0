/*
 * Records one star rating of a vet, keyed by the vet profile id as a string, with the signed-in
 * user as reviewer.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Review")
public class Review extends ParseObject {

    public Review(){
        super();
    }

    public int getRating() {
        return getInt("rating");
    }

    public String getVet(){
        return getString("vet");
    }

    public ParseUser getReviewer(){
        return getParseUser("reviewer") ;
    }

    public void setRating(int rating) {

        put("rating", rating);
    }

    public void setVet(String vetProfileId) {

        put("vet", vetProfileId);
    }

    /**
     * Takes no argument; the reviewer is whoever is signed in at call time.
     */
    public void setReviewer() {

        put("reviewer", ParseUser.getCurrentUser());
    }
}
