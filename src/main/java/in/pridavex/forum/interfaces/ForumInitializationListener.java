/*
 * Callback contract for code that must run once the forum has finished initialising.
 */
package in.pridavex.forum.interfaces;

public interface ForumInitializationListener {
    void onForumInitialised();
}
