/*
 * Represents a text note attached to a pet, with a name, a body and an optional file attachment.
 * Keys live in the nested Constants class, and every accessor goes through them.
 */
package com.zennotor.petvet.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("Notes")
public class Notes extends ParseObject {

    public Notes(){

    }

    /**
     * Column names shared by the accessors; the note's title is stored under the key name, not
     * noteName.
     */
    public static class Constants{
        public static final String PET = "pet";
        public static final String NOTE_NAME = "name";
        public static final String CONTENT = "content";
        public static final String ATTACHMENT = "attachment";

    }

    public void setPet(Pets pet){
        put(Constants.PET,pet);
    }

    /**
     * Returns the pointer stored by setPet as an untyped ParseObject.
     */
    public ParseObject getPet(){
        return getParseObject(Constants.PET);
    }

    public void setNoteName(String name){
        put(Constants.NOTE_NAME,name);
    }

    public String getNoteName(){
        return getString(Constants.NOTE_NAME);
    }

    public void setNoteContent(String content){
        put(Constants.CONTENT,content);
    }

    public String getNoteContent(){
        return getString(Constants.CONTENT);
    }

    public void setAttachment(ParseFile attachment){
        put(Constants.ATTACHMENT,attachment);
    }
    public ParseFile getAttachment(){
        return getParseFile(Constants.ATTACHMENT);
    }


}
