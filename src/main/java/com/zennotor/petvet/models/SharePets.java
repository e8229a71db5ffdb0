/*
 * Represents a request to share a pet from one user with a list of email addresses, carrying a
 * status and an access level. The status uses the string constants, and the access level uses the
 * integer constants, stored under the permission key.
 */
package com.zennotor.petvet.models;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

@ParseClassName("SharePets")
public class SharePets extends ParseObject{

    public final static String PENDING = "pending";
    public final static String ACCEPTED = "accepted";
    public final static String DECLINED = "declined";

    public final static int READONLY = 1;
    public final static int READWRITE = 2;


    public SharePets(){
        // Default Contsructor
    }

    public void setFrom(ParseUser fromUser){
       put("from",fromUser );
    }

    public void setTo(List<String> email){

        put("to",email );
    }

    public void setPet(Pets pet){

        put("pet", pet);
    }

    public void setAccessType(int type){

        put("permission",type);
    }

    public void setStatus(String status){
        put("status",status);
    }

    public void setReadwrite(){
        setAccessType(READWRITE);
    }

    public void setReadonly(){

        setAccessType(READONLY);
    }

    /**
     * Builds an ACL that gives the signed-in user read and write access, everyone read access and
     * the public no write access, and sets it on the sharePets argument rather than on this
     * object.
     */
    public void setParseAcl(SharePets sharePets){

        ParseACL parseACL = new ParseACL();
        parseACL.setWriteAccess(ParseUser.getCurrentUser(), true);
        parseACL.setReadAccess(ParseUser.getCurrentUser(), true);
        parseACL.setPublicReadAccess(true);
        parseACL.setPublicWriteAccess(false);
        sharePets.setACL(parseACL);
    }

    public ParseUser getFrom(){

        return getParseUser("from");
    }

    public List<String> getTo(){
        return getList("to");
    }

    /**
     * The cast relies on pet holding a Pets, as setPet writes.
     */
    public Pets getPet(){
        return (Pets) getParseObject("pet");
    }

    public int getAccessType(){

       return getInt("permission");
    }

    public String getStatus(){
        return getString("status");
    }

}
