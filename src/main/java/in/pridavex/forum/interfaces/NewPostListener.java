/*
 * Callback invoked to signal that a new post has been added.
 */
package in.pridavex.forum.interfaces;

public interface NewPostListener {
    void onNewPostAdded();
}
