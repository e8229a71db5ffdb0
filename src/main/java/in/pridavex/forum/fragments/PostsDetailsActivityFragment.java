/*
 * Shows one forum post with its comments and posts new replies to it. onCreateView builds the
 * views and then asks ForumApplication for the current post. Only when that post arrives does it
 * fill the header, attach and seed the adapter and call load, so load and saveCommentInBackground
 * rely on `post` set by that callback. Replies come back through replied as the
 * QuickReplyListener: an optional picture is uploaded as a ParseFile first, then
 * saveCommentInBackground stores the comment, bumps the post's comment count and may reload. The
 * swipe spinner is shared state, started on creation and on pull and stopped by the fetch
 * callbacks.
 */
package in.pridavex.forum.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import in.pridavex.forum.ForumApplication;
import in.pridavex.forum.R;
import in.pridavex.forum.adapters.CommentsRecyclerAdapter;
import in.pridavex.forum.interfaces.LocalDSCallbackAdapter;
import in.pridavex.forum.models.Comments;
import in.pridavex.forum.models.Posts;

import java.util.List;

/**
 * Acts as the QuickReplyListener, so the reply dialog hands its text, picture bytes and itself
 * back to replied.
 */
public class PostsDetailsActivityFragment extends Fragment implements QuickReply.QuickReplyListener {

    RecyclerView commentsRv;
    TextView postTitle, postDescription, postTime, postViews, userLocation;
    /**
     * Non-cancelable dialog shown for the whole save started by replied; each exit of the upload
     * and comment-save callbacks dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Null until the current-post callback succeeds, and stays null if that fetch fails.
     */
    Posts post;
    CommentsRecyclerAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayoutManager layoutManager;
    ImageView userImage;

    public PostsDetailsActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Posting..");

        layoutManager = new LinearLayoutManager(getContext());
        // Created here but attached to the RecyclerView only once the post has been fetched.
        adapter = new CommentsRecyclerAdapter();

        View view = inflater.inflate(R.layout.fragment_posts_details, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        userImage = (ImageView) view.findViewById(R.id.userImage);
        userLocation = (TextView) view.findViewById(R.id.userLoation);
        userLocation.setText("Pune, India");

        postTitle = (TextView) view.findViewById(R.id.postTitle);
        postDescription = (TextView) view.findViewById(R.id.postDescription);
        postTime = (TextView) view.findViewById(R.id.postTime);
        postViews = (TextView) view.findViewById(R.id.postViews);

        commentsRv = (RecyclerView) view.findViewById(R.id.commentRecyclerView);
        commentsRv.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                adapter.load(swipeRefreshLayout);
            }
        });

        // Queued on the layout so the spinner is turned on after the view is attached, and runs
        // while the post is fetched.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        ForumApplication.getCurrentPost(new LocalDSCallbackAdapter() {
            @Override
            public void onDataFetched(ParseObject object, Exception e) {
                if (e==null){
                    post = (Posts) object;
                    postTitle.setText(post.getTitle());
                    postDescription.setText(post.getDescription());
                    postTime.setText(ForumApplication.getAgeOfPost(post.getCreatedAt()));
                    // Concatenating with an empty string turns the view count into text for
                    // setText.
                    postViews.setText(post.getViews()+"");
                    setUserImage(post);
                    // The adapter is attached and given the post only now, and load then adds the
                    // comments after it.
                    commentsRv.setAdapter(adapter);
                    adapter.addPost(post);
                    adapter.notifyDataSetChanged();
                    load();
                } else {
                    // On failure `post` stays null and the comment list is never attached.
                    swipeRefreshLayout.setRefreshing(false);
                    Snackbar.make(swipeRefreshLayout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    /**
     * Picks the author's avatar by kind. A vet author with a vetProfileId uses that profile's
     * "pic". A non-vet author with userDetails uses its "profilePic". Every other case leaves url
     * as "". Example: a vet whose vet profile has no pic ends with "", and Ion is still called
     * with it.
     */
    private void setUserImage(Posts parent) {
        String url = "";
        if (parent!=null){
            if (parent.getAuthor().getBoolean("isVet")&&parent.getAuthor().getParseObject("vetProfileId")!=null){
                if (parent.getAuthor().getParseObject("vetProfileId").getParseFile("pic")!=null){
                    url = parent.getAuthor().getParseObject("vetProfileId").getParseFile("pic").getUrl();
                }else{
                    url  = "";
                }
            }else if (!parent.getAuthor().getBoolean("isVet")&&parent.getAuthor().getParseObject("userDetails")!=null){
                if (parent.getAuthor().getParseObject("userDetails").getParseFile("profilePic")!=null){
                    url = parent.getAuthor().getParseObject("userDetails").getParseFile("profilePic").getUrl();
                }else{
                    url  = "";
                }
            }
        }
        Ion.with(userImage).load(url);
    }

    @Override
    public void replied(final String text, final byte[] picture, final QuickReply quickReply) {
        progressDialog.show();

        if (picture!=null){
        final ParseFile parseFile = new ParseFile("attachment.png",picture);
            parseFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e!=null){
                        progressDialog.dismiss();
                        Snackbar.make(getView(),"Error uploading profile pic...",Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    saveCommentInBackground(parseFile,text,quickReply);
                }
            });
        }else{
            saveCommentInBackground(null,text,quickReply);
        }
    }

    /**
     * Anyone can read the comment and write it, since a like by another user saves the comment as
     * that user. The address
     * is the same fixed text that onCreateView shows as the location.
     */
    private void saveCommentInBackground(ParseFile parseFile,String description,final QuickReply quickReply) {
        // The current user is the owner. The public flags below widen access beyond that owner.
        final ParseACL parseACL = new ParseACL(ParseUser.getCurrentUser());
        parseACL.setPublicReadAccess(true);
        parseACL.setPublicWriteAccess(true);


        Comments comment = new Comments();
        if (parseFile!=null)
        comment.setAttachment(parseFile);
        comment.setPost(post);
        comment.setComment(description);
        // The vet flag is copied from ForumApplication's static value at save time.
        comment.setIsVet(ForumApplication.isVet);
        comment.setAuthor(ParseUser.getCurrentUser());
        comment.setAddress("Pune, India");
        comment.setACL(parseACL);
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if (e!=null){
                    Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getContext(),"Reply Posted.",Toast.LENGTH_LONG).show();
                    // Reloads only while fewer than 10 items are listed. Example: with 4 items
                    // shown, the reload brings in the new reply. The fragment's own load asks for
                    // the 10 oldest comments, so a reply beyond that point would not be in its
                    // result.
                    if (adapter.getItemCount()<10){
                        adapter.load(swipeRefreshLayout);
                    }
                    // saveEventually queues the count update until it can be sent, and reports no
                    // result back here.
                    post.setCommentCount();
                    post.saveEventually();
                    // The dialog closes only after a successful save, so on an error the typed
                    // reply stays open for another try.
                    if (quickReply!=null)
                    quickReply.dismiss();
                }
            }
        });
    }

    /**
     * Fetches up to 10 comments for post, oldest first. Both author profile kinds are included so
     * avatars can be read without further fetches. On error the shown list stays, the spinner
     * stops and the error is shown.
     */
    public void load() {
        ParseQuery<Comments> commentsParseQuery = new ParseQuery<Comments>(Comments.class);
        commentsParseQuery.whereEqualTo("post",post);
        commentsParseQuery.setLimit(10);
        commentsParseQuery.addAscendingOrder("createdAt");
        commentsParseQuery.include("author.userDetails");
        commentsParseQuery.include("author.vetProfileId");
        commentsParseQuery.findInBackground(new FindCallback<Comments>() {
            @Override
            public void done(List<Comments> list, ParseException e) {
                if (e==null){
                    // Guards the spinner before stopping it; the error branch below stops it
                    // without that check.
                    if (swipeRefreshLayout!=null&&swipeRefreshLayout.isRefreshing()){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Clearing before adding replaces the list rather than appending, so repeated
                    // loads never show a comment twice.
                    adapter.clear();
                    adapter.addComments(list);
                    adapter.notifyDataSetChanged();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Snackbar.make(swipeRefreshLayout, e.getMessage(), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }
}
