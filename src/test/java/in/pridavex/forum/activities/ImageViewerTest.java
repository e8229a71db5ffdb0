/*
 * Checks that tapping a picture on a post's screen, on the post row or on a comment row, starts
 * ImageViewer with that picture. The two attachments are made by png(320, 240) and png(320, 160),
 * so the viewer's picture is told apart by its aspect ratio alone (4/3 and 2). The ratio still
 * holds if the loader hands back a scaled copy.
 */
package in.pridavex.forum.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.parse.ParseFile;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.pridavex.forum.ForumTestCase;
import in.pridavex.forum.R;
import in.pridavex.forum.models.Comments;
import in.pridavex.forum.models.Posts;

import static org.junit.Assert.assertEquals;

public class ImageViewerTest extends ForumTestCase {

    /** Whether the picture is in the view: Ion loads it as its drawable is first drawn, at the size drawn. */
    private static boolean loaded(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            // The 320×470 canvas gives the draw a size to load at; the bitmap itself is thrown
            // away.
            drawable.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        }
        // A drawable with zero intrinsic width still counts as not loaded.
        return drawable != null && drawable.getIntrinsicWidth() > 0;
    }

    /** The shape of the picture the viewer the screen started shows (Ion may reuse a scaled copy). */
    private static float shown(PostsDetailsActivity screen) throws Exception {
        Intent intent = started(screen, ImageViewer.class);
        // Built from the intent the screen started, as the system would start it.
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, intent).setup().get();
        ImageView full = (ImageView) viewer.findViewById(R.id.attachmentViewer);
        await(() -> loaded(full));
        // Width over height: 320/240 gives 1.33 for the post's picture, and 320/160 gives 2 for
        // the comment's.
        return full.getDrawable().getIntrinsicWidth() / (float) full.getDrawable().getIntrinsicHeight();
    }

    @Test
    public void tappedPicturesOfPostAndCommentShowFullScreen() throws Exception {
        signUp("Shower " + run);
        Posts post = newPost("Pictured " + run);
        // The attachment is added after newPost, so the post is saved a second time.
        post.setAttachment(new ParseFile("attachment.png", png(320, 240)));
        post.save();
        Comments comment = newComment(post, "pictured comment " + run);
        comment.setAttachment(new ParseFile("attachment.png", png(320, 160)));
        comment.save();

        PostsDetailsActivity screen = openPost(post, 2);
        RecyclerView list = comments(screen);
        ImageView postPicture = (ImageView) row(list, 0).findViewById(R.id.attachment);
        assertEquals(View.VISIBLE, postPicture.getVisibility());
        postPicture.performClick();
        assertEquals(4 / 3f, shown(screen), 0.01);

        ImageView commentPicture = (ImageView) row(list, 1).findViewById(R.id.attachment);
        await(() -> loaded(commentPicture));
        commentPicture.performClick();
        assertEquals(2f, shown(screen), 0.01);
    }
}
