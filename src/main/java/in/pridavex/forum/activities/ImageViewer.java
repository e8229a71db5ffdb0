/*
 * Shows the attachment image of the forum's current comment or current post. The intent's "type"
 * extra chooses which one. The item is read back from the local-datastore pin that
 * ForumApplication set, and its attachment URL is then loaded into the image view with Ion.
 */
package in.pridavex.forum.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.koushikdutta.ion.Ion;
import com.parse.ParseObject;

import in.pridavex.forum.ForumApplication;
import in.pridavex.forum.R;
import in.pridavex.forum.interfaces.LocalDSCallbackAdapter;
import in.pridavex.forum.models.Comments;
import in.pridavex.forum.models.Posts;
import in.pridavex.forum.utils.TouchImageView;

public class ImageViewer extends AppCompatActivity {

    TouchImageView attachmentViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment_viewer);
        attachmentViewer = (TouchImageView) findViewById(R.id.attachmentViewer);
        // A missing extra defaults to 1, the comment; any value other than 1 or 2 loads nothing
        // and leaves the view empty.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            ForumApplication.getCurrentComment(new LocalDSCallbackAdapter() {
                @Override
                public void onDataFetched(ParseObject object, Exception e) {
                    // On a read error the view stays empty; the cast expects the pinned object to
                    // be a Comments.
                    if(e==null) {
                        Ion.with(attachmentViewer)
                                .load(((Comments) object).getAttachment().getUrl());
                    }
                }
            });
        } else if (type == 2) {
            ForumApplication.getCurrentPost(new LocalDSCallbackAdapter() {
                @Override
                public void onDataFetched(ParseObject object, Exception e) {
                    // Same as the comment path, but reading the pinned post.
                    if (e == null)
                        Ion.with(attachmentViewer).load(((Posts) object).getAttachment().getUrl());
                }
            });

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated gives an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Every item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
