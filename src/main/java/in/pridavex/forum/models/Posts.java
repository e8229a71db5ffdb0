/*
 * Typed accessors over a Parse "Posts" record holding author, title, description, counters and an
 * optional attachment. Likes, views and comment totals change only through increment operations
 * that Parse applies when the object is saved, so concurrent updates do not overwrite one another.
 */
package in.pridavex.forum.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Posts")
public class Posts extends ParseObject {

     // Getters
    public ParseUser getAuthor() {
        return getParseUser("author");
    }

    public String getTitle() {
        return getString("title");
    }

    public String getDescription() {
        return getString("description");
    }

    public int getLikes() {
        return getInt("likes");
    }

    public int getViews() {
        return getInt("views");
    }

    public int getCommentCount() {
        // The comment count is stored in the "totalComments" column, whose name does not match
        // this getter.
        return getInt("totalComments");
    }

    public ParseFile getAttachment() {
        return getParseFile("attachment");
    }

    // Setters
    public void setAuthor(ParseUser author) {
        put("author", author);
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public void setDescription(String description) {
        put("description", description);
    }

    public void setLikes() {
        increment("likes");
    }

    public void unSetLikes() {
        increment("likes", -1);
    }

    /**
     * Each call adds exactly one view; views and comment totals have increments but no matching
     * decrement here.
     */
    public void setViews() {
        increment("views");
    }

    public void setCommentCount() {
        increment("totalComments");
    }

    public void setAttachment(ParseFile attachment) {
        put("attachment", attachment);
    }

}
