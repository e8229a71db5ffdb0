/*
 * Typed accessors over a Parse "Comments" record, linking a comment to its post, author, text, vet
 * flag, likes, likers and an optional attachment. Each getter reads and each setter writes one
 * named column, so the key strings must match the backend schema.
 */
package in.pridavex.forum.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.ParseUser;

@ParseClassName("Comments")
public class Comments extends ParseObject {

    public Posts getPost() {
        // The cast succeeds only if the stored object is a Posts instance; any other ParseObject
        // here throws ClassCastException.
        return (Posts)getParseObject("post");
    }

    public ParseUser getAuthor() {
        return getParseUser("author");
    }

    public String getComment() {
        return getString("comment");
    }

    /**
     * Parse's getInt returns 0 when the column is absent, so a new comment reports zero likes.
     */
    public int getLikes() {
        return getInt("likes");
    }

    public boolean getIsVet() {
        return getBoolean("isVet");
    }

    public ParseRelation<ParseUser> getLikedBy() {
        return getRelation("likedBy");
    }

    public ParseFile getAttachment() {
        return getParseFile("attachment");
    }

    public String getAddress () {
        return getString("address");
    }

    /* Setters */
    public void setPost(Posts post) {
        put("post", post);
    }

    public void setAuthor(ParseUser author) {
        put("author", author);
    }

    public void setAddress(String address) {
        put("address", address);
    }

    public void setComment(String comment) {
        put("comment", comment);
    }

    public void setIsVet(boolean isVet) {
        put("isVet", isVet);
    }

    /**
     * Adds one to likes as an increment operation that Parse applies on save, so concurrent likes
     * are not lost.
     */
    public void setLikes() {
        increment("likes");
    }

    public void unSetLikes() {
        increment("likes", -1);
    }

    public void setAttachment(ParseFile attachment) {
        put("attachment", attachment);
    }

    /**
     * Adds only the current user to the likedBy relation, so a user must be logged in, and the
     * change persists on the next save.
     */
    public void setLikedBy() {
        ParseRelation<ParseUser> likedBy = getLikedBy();
        likedBy.add(ParseUser.getCurrentUser());
    }

}
