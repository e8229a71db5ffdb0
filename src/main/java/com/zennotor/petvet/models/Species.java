/*
 * Holds a species name together with its breed names and vaccine names; each list is read and
 * replaced as a whole under the keys breed and vaccines.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.List;

@ParseClassName("Species")
public class Species extends ParseObject{

    public Species(){
        //Default constructor
    }

    /**
     * Stored under specie, the same key getSpecie reads.
     */
    public void setSpecies(String specie) {
        put("specie",specie) ;
    }

    public String getSpecie(){
      return getString("specie");
    }

    public List<String> getBreed(){
        return getList("breed");

    }

    public void putBreed(List<String> breed) {
        put("breed",breed);
    }

    public List<String> getVaccines() {
        return getList("vaccines");
    }

    public void putVaccines(List<String> vaccines) {
        put("vaccines",vaccines);
    }
}
