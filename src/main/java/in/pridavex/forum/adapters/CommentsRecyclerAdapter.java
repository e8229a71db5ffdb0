/*
 * Feeds a RecyclerView that shows one post as a header row, followed by that post's comments
 * fetched from Parse. Row 0 is always the post and row n is comment n-1, so getItemCount and
 * getItem both shift by one. Binding a comment row near the end pages in up to ten more comments
 * through load(), guarded by the shared loading flag, while load(SwipeRefreshLayout) replaces the
 * whole list. Each row takes its author name, badge, avatar and attachment from the author's vet
 * profile or user details. Row holders let the author delete the post or comment, and let readers
 * like a comment or open its attachment.
 */
package in.pridavex.forum.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.pridavex.forum.ForumApplication;
import in.pridavex.forum.R;
import in.pridavex.forum.activities.ImageViewer;
import in.pridavex.forum.interfaces.LocalDSCallbackAdapter;
import in.pridavex.forum.models.Comments;
import in.pridavex.forum.models.Posts;

import java.util.ArrayList;
import java.util.List;

/**
 * Two view types share one adapter: TYPE_POST for position 0 and TYPE_COMMENTS for the rest.
 * addPost must be called before the list is shown or loaded, because binding and both queries read
 * posts.
 */
public class CommentsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Comments in ascending createdAt order; the comment at index i shows at adapter position i+1.
     * The holders' delete path removes items from this list directly.
     */
    public List<Comments> commentsList = new ArrayList<>();
    private static final int TYPE_POST = 0;
    private static final int TYPE_COMMENTS = 1;
    /**
     * Liked flags indexed like commentsList and read only through getLiked; the like button itself
     * is set by a per-row query in onBindViewHolder.
     */
    List<Boolean> likeList = new ArrayList<>();
    Posts posts;
    int totalCommentsCount = 11;

    /**
     * Set to the most recently inflated row on each onCreateViewHolder; both load callbacks use it
     * as the Snackbar anchor for error messages.
     */
    View rootView;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType, so only position 0 gets the header layout.
        if(viewType==TYPE_POST) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_list_header, parent, false);
            holder = new HeaderViewHolder(rootView);
        } else {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_item, parent, false);
            holder = new CommentViewHolder(rootView);
        }
        return holder;
    }

    /**
     * True while a page or full reload is in flight; load() does nothing while it is set, and both
     * callbacks clear it on success and on failure.
     */
    boolean loading = false;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(getItemViewType(position)==TYPE_COMMENTS) {
            final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            // Pages in more comments when the post's server count is higher than the number held
            // and the row is one of the last two. Example: 10 comments held gives 11 items, so
            // binding position 9 or 10 (greater than 8) calls load() if the post reports more than
            // 10.
            if(commentsList.size() < posts.getCommentCount() && position>getItemCount()-3) {
                System.out.println("Position : " +position + ", itemcount : " +  getItemCount());
                load();
            }
            // A recycled row starts enabled; the query below disables it for a liked comment.
            commentViewHolder.likeBtn.setEnabled(true);
            // Queries the comment's likedBy relation for the current user; exactly one match
            // disables the button when the answer arrives.
            getItem(position).getLikedBy().getQuery().whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId()).findInBackground(new FindCallback<ParseUser>() {
                @Override
                public void done(List<ParseUser> objects, ParseException e) {
                    if(objects != null && objects.size() == 1) {
                        commentViewHolder.likeBtn.setEnabled(false);
                    }
                }
            });
            // Both currentComment and comments hold the bound comment: deletion reads
            // currentComment, while liking and the attachment viewer read comments.
            commentViewHolder.currentComment = getItem(position);
            setAuthorName(getItem(position), commentViewHolder.author, 1);
            setVerifiedStatus(getItem(position),commentViewHolder.verified);
            setViewProfileStatus(getItem(position), commentViewHolder.visitProfile);
            commentViewHolder.userLocation.setText(getItem(position).getAddress());
            commentViewHolder.comment.setText(getItem(position).getComment());
            commentViewHolder.time.setText(ForumApplication.getAgeOfPost(getItem(position).getCreatedAt()));
            commentViewHolder.views.setText(getItem(position).getLikes()  + " likes");
            commentViewHolder.comments = getItem(position);
            // The overflow delete menu is shown only when the author object is the same instance
            // as the current user.
            if(getItem(position).getAuthor()==ParseUser.getCurrentUser()) {
                commentViewHolder.overflow.setVisibility(View.VISIBLE);
            } else {
                commentViewHolder.overflow.setVisibility(View.GONE);
            }
            setAttachmentView(getItem(position), commentViewHolder.attachment);
            System.out.println("" + likeList.size());
            setUserImage(getItem(position), commentViewHolder.userImage);

        } else if(getItemViewType(position)==TYPE_POST) {
            final HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            // Stored so the holder's delete menu can remove this post.
            viewHolder.currentPost = getPost();
            viewHolder.postTitle.setText(getPost().getTitle());
            viewHolder.postDescription.setText(getPost().getDescription());
            // Type 2 adds a location suffix for vet authors, and the name goes into the
            // userLocation view, replacing the default text set in the holder constructor.
            setAuthorName(getPost(), viewHolder.userLocation, 2);
            setAttachmentView(getPost(), viewHolder.attachment);
            viewHolder.postTime.setText(ForumApplication.getAgeOfPost(getPost().getCreatedAt()));
            viewHolder.postViews.setText(getPost().getViews() + " views");
            setUserImage(getPost(), viewHolder.userImage);
            if(getPost().getAuthor()==ParseUser.getCurrentUser()) {
                viewHolder.overflow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.overflow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the post header, so an empty commentsList still shows the post.
        return commentsList.size()+1;
    }

    /**
     * Does not notify the adapter; the load callbacks call notifyDataSetChanged after adding.
     */
    public void addComments(List<Comments> comments) {
        commentsList.addAll(comments);
    }

    /**
     * Appends without notifying; the caller must refresh the view.
     */
    public void addComment(Comments comments) {
        commentsList.add(comments);
    }
    public void clear() {
        commentsList.clear();
    }
    /**
     * pos is a commentsList index, which is the adapter position minus one.
     */
    public void addComment(Comments comments, int pos) {
        commentsList.add(pos,comments);
    }
    /**
     * Inserts at position, shifting later flags, so the list stays aligned with commentsList only
     * if callers insert in step.
     */
    public void addLiked(boolean liked, int position) {
        likeList.add(position, liked);
    }
    public void addPost(Posts post) {
        this.posts = post;
    }
    public Posts getPost() {
        return posts;
    }
    /**
     * Only valid for positions 1 through commentsList.size(); position 0 is the header and would
     * give index -1.
     */
    public Comments getItem(int position) {
        return commentsList.get(position-1);
    }
    public boolean getLiked(int position) {
        return likeList.get(position-1);
    }
    @Override
    public int getItemViewType(int position) {
        // Only the first row is the post; every other position is a comment.
        if(position==0) {
            return TYPE_POST;
        } else {
            return TYPE_COMMENTS;
        }
    }
    /**
     * Reloads every comment of the post with no limit, replacing the list on success. The optional
     * refresh spinner is started here and stopped in the callback whether the query succeeds or
     * fails; passing null skips the spinner, as the comment delete path does.
     */
    public void load(final SwipeRefreshLayout swipeRefreshLayout) {
        if (null != swipeRefreshLayout && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // No page is loaded while the whole list is reloaded.
        loading = true;

        ParseQuery<Comments> commentsParseQuery = new ParseQuery<Comments>(Comments.class);
        commentsParseQuery.whereEqualTo("post", getPost());
        // Ascending creation order matches load(), so after a full reload the paging skip offsets
        // line up with the held list.
        commentsParseQuery.addAscendingOrder("createdAt");
        // Fetches the author's nested profile objects in the same query, so the binding helpers
        // can read names, pictures and verification without further fetches.
        commentsParseQuery.include("author.userDetails");
        commentsParseQuery.include("author.vetProfileId");
        commentsParseQuery.findInBackground(new FindCallback<Comments>() {
            @Override
            public void done(List<Comments> objects, com.parse.ParseException e) {
                loading = false;
                if (null != swipeRefreshLayout && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if(e==null) {
                    // Clearing and adding both happen in the callback, so the old list stays
                    // visible until the new one is ready.
                    clear();
                    addComments(objects);
                    notifyDataSetChanged();
                } else {
                    Snackbar.make(rootView, "Error : " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Fetches the next page of up to ten comments, skipping as many as are already held, and
     * appends them. Example: with 20 held it asks for the 21st to 30th comment in creation order.
     * The loading flag drops the overlapping calls made by successive binds.
     */
    public void load() {
        if(!loading) {
            loading = true;
            ParseQuery<Comments> commentsParseQuery = new ParseQuery<Comments>(Comments.class);
            commentsParseQuery.whereEqualTo("post", getPost());
            commentsParseQuery.setLimit(10);
            commentsParseQuery.setSkip(commentsList.size());
            commentsParseQuery.include("author.userDetails");
            commentsParseQuery.include("author.vetProfileId");
            commentsParseQuery.addAscendingOrder("createdAt");
            commentsParseQuery.findInBackground(new FindCallback<Comments>() {
                @Override
                public void done(List<Comments> objects, com.parse.ParseException e) {
                    loading = false;
                    if(e==null) {
                        addComments(objects);
                        notifyDataSetChanged();
                    } else {
                        Snackbar.make(rootView, "Error : " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Shows the object's attachment file through Ion. With no object or no file the view is
     * hidden, so a recycled row does not keep the previous row's image visible.
     */
    private void setAttachmentView(ParseObject parseObject,ImageView attachment) {
        if(parseObject!=null) {
            if (null != parseObject.getParseFile("attachment")) {
                String attachmentUrl = parseObject.getParseFile("attachment").getUrl();
                attachment.setVisibility(View.VISIBLE);
                Ion.with(attachment).load(attachmentUrl);
            } else {
                attachment.setVisibility(View.GONE);
            }
        } else {
            attachment.setVisibility(View.GONE);
        }
    }
    /**
     * Uses the vet profile's pic for vet authors and the user details' profilePic for other
     * authors. Any missing object or file leaves the URL empty, and Ion.load is called with it
     * anyway.
     */
    private void setUserImage(ParseObject parseObject,ImageView userImage) {
        String userImageUrl = "";
        if( parseObject!=null && null != parseObject.getParseObject("author")) {
            if (parseObject.getParseObject("author").getBoolean("isVet") && parseObject.getParseObject("author").getParseObject("vetProfileId") != null) {
                if (null != parseObject.getParseObject("author").getParseObject("vetProfileId").getParseFile("pic")) {
                    userImageUrl = parseObject.getParseObject("author").getParseObject("vetProfileId").getParseFile("pic").getUrl();
                } else {
                    userImageUrl = "";
                }
            } else if (!parseObject.getParseObject("author").getBoolean("isVet") && parseObject.getParseObject("author").getParseObject("userDetails") != null) {
                if (null != parseObject.getParseObject("author").getParseObject("userDetails").getParseFile("profilePic")) {
                    userImageUrl = parseObject.getParseObject("author").getParseObject("userDetails").getParseFile("profilePic").getUrl();
                } else {
                    userImageUrl = "";
                }
            }
        }
        Ion.with(userImage).load(userImageUrl);
    }

    // Type 1 for comment, 2 for post.
    private void setAuthorName(ParseObject parseObject, TextView authorName, int type) {
        String name;
        // Falls back step by step: no author gives Anonymous, and a vet without a profile or a
        // non-vet without details gets a generic label. A location suffix is added only for type 2
        // with a vet profile.
        if( parseObject!=null && null != parseObject.getParseObject("author")) {
            if (parseObject.getParseObject("author").getBoolean("isVet")) {
                if (parseObject.getParseObject("author").getParseObject("vetProfileId") != null) {
                    if(type==1) {
                        name = parseObject.getParseObject("author").getParseObject("vetProfileId").getString("name");
                    } else {
                        name = parseObject.getParseObject("author").getParseObject("vetProfileId").getString("name") + " - Pune,India";
                    }
                } else {
                    name = "A Pet Vet Doctor";
                }
            } else if (parseObject.getParseObject("author").getParseObject("userDetails") != null) {
                name = parseObject.getParseObject("author").getParseObject("userDetails").getString("name");
            } else {
                name = "A Pet Vet User";
            }
        } else {
            name = "Anonymous";
        }
        authorName.setText(name);
    }
    /**
     * The verified badge shows only for a vet author whose profile exists and has isVerified set;
     * every other case hides it, so a recycled row starts clean.
     */
    private void setVerifiedStatus(ParseObject parseObject, ImageView verifiedVet) {
        if(parseObject!=null && null != parseObject.getParseObject("author")) {
            if (parseObject.getParseObject("author").getBoolean("isVet")) {
                if(parseObject.getParseObject("author").getParseObject("vetProfileId") != null && parseObject.getParseObject("author").getParseObject("vetProfileId").getBoolean("isVerified")) {
                    verifiedVet.setVisibility(View.VISIBLE);
                } else {
                    verifiedVet.setVisibility(View.GONE);
                }
            } else {
                verifiedVet.setVisibility(View.GONE);
            }
        } else {
            verifiedVet.setVisibility(View.GONE);
        }
    }
    /**
     * Hidden for any viewer who is a vet. Otherwise it shows only on comments by verified vets,
     * and a null object leaves the visibility unchanged.
     */
    private void setViewProfileStatus(ParseObject parseObject, Button visitProfile) {
        if (ParseUser.getCurrentUser().getBoolean("isVet")) {
            visitProfile.setVisibility(View.GONE);
        } else if (parseObject != null) {
            if (parseObject.getParseObject("author").getBoolean("isVet")) {
                if (parseObject.getParseObject("author").getParseObject("vetProfileId") != null && parseObject.getParseObject("author").getParseObject("vetProfileId").getBoolean("isVerified")) {
                    visitProfile.setVisibility(View.VISIBLE);
                } else {
                    visitProfile.setVisibility(View.GONE);
                }
            } else {
                visitProfile.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header row for the post; onBindViewHolder fills its views and sets currentPost, which the
     * delete menu uses.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userImage;
        TextView userLocation;
        TextView postTitle;
        TextView postDescription;
        TextView postTime;
        TextView postViews;
        ImageView attachment;
        Posts currentPost;
        ImageButton overflow;
        /**
         * Created each time the context menu is built, and shown while the delete request runs.
         */
        ProgressDialog loading;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.userImage = (ImageView) itemView.findViewById(R.id.userImage);
            this.userLocation = (TextView) itemView.findViewById(R.id.userLoation);
            this.userLocation.setText("Pune, India");
            this.postTitle = (TextView) itemView.findViewById(R.id.postTitle);
            this.postDescription = (TextView) itemView.findViewById(R.id.postDescription);
            this.postTime = (TextView) itemView.findViewById(R.id.postTime);
            this.postViews = (TextView) itemView.findViewById(R.id.postViews);
            this.attachment = (ImageView) itemView.findViewById(R.id.attachment);
            this.overflow = (ImageButton) itemView.findViewById(R.id.overflow);
            this.attachment.setOnClickListener(this);
            // A tap opens the same context menu that a long press would.
            this.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.showContextMenu();
                }
            });
            this.overflow.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // Built with the menu, which a long press opens without a tap.
                    loading = new ProgressDialog(v.getContext());
                    loading.setMessage("Deleting...");
                    loading.setCancelable(false);
                    menu.add("Delete").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            loading.show();
                            deleteCurrentRecord();
                            return true;
                        }
                    });
                }
            });
        }

        /**
         * Deletes the bound post. On success it queues deleteEventually for every loaded comment,
         * which may finish later, then closes the hosting activity, so the row's context must be
         * an Activity. On failure the screen stays and a Snackbar reports the error.
         */
        private void deleteCurrentRecord() {
            currentPost.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    loading.dismiss();
                    if(e == null) {
                        if(commentsList != null) {
                            for(Comments comment : commentsList) {
                                comment.deleteEventually();
                            }
                        }
                        ((Activity)itemView.getContext()).finish();
                    } else {
                        Snackbar.make(itemView,"Error deleting post, try again.", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Type 2 marks the header's attachment, against type 1 for comments; the intent
            // carries only this number.
            if(v.getId()==R.id.attachment) {
                Intent intent = new Intent(v.getContext(), ImageViewer.class);
                intent.putExtra("type", 2);
                v.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Comment row holder; onBindViewHolder sets its fields, and its click handlers like, delete or
     * open the bound comment.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView author;
        TextView userLocation;
        TextView comment;
        TextView time;
        TextView views;
        ImageButton overflow;
        Comments comments;
        ImageView verified;
        ImageView userImage;
        ImageView attachment;
        Button likeBtn;
        Button visitProfile;
        private final static String POST="POSTS";
        Comments currentComment;
        ProgressDialog loading;


        public CommentViewHolder(View itemView) {
            super(itemView);
            this.author = (TextView) itemView.findViewById(R.id.authorName);

            this.userLocation = (TextView) itemView.findViewById(R.id.userLoation);
            this.comment = (TextView) itemView.findViewById(R.id.postDescription);
            this.time = (TextView) itemView.findViewById(R.id.postTime);
            this.views = (TextView) itemView.findViewById(R.id.postViews);
            this.verified = (ImageView) itemView.findViewById(R.id.verifiedStatus);
            this.userImage = (ImageView) itemView.findViewById(R.id.userImage);
            this.attachment = (ImageView) itemView.findViewById(R.id.attachment);
            this.likeBtn = (Button) itemView.findViewById(R.id.likeButton);
            this.overflow = (ImageButton) itemView.findViewById(R.id.overflow);
            this.likeBtn.setOnClickListener(this);
            this.visitProfile = (Button) itemView.findViewById(R.id.visitProfile);
            this.visitProfile.setOnClickListener(this);
            this.attachment.setOnClickListener(this);
            // A tap opens the same context menu that a long press would.
            this.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.showContextMenu();
                }
            });
            this.overflow.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // Built with the menu, which a long press opens without a tap.
                    loading = new ProgressDialog(v.getContext());
                    loading.setMessage("Deleting...");
                    loading.setCancelable(false);
                    menu.add("Delete").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            loading.show();
                            deleteCurrentRecord();
                            return true;
                        }
                    });
                }
            });
        }

        /**
         * Deletes the bound comment on the server. On success it removes the comment from
         * commentsList by object equality and notifies the removal at this holder's adapter
         * position. It then reloads the whole list with load(null), so positions and counts follow
         * the server again.
         */
        private void deleteCurrentRecord() {
            currentComment.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    loading.dismiss();
                    if(e == null) {
                        commentsList.remove(currentComment);
                        notifyItemRemoved(CommentViewHolder.this.getAdapterPosition());
                        load(null);
                        Snackbar.make(itemView,"Comment has been deleted.", Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(itemView,"Error deleting comment, try again.", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onClick(final View v) {
            if(v.getId()==R.id.likeButton) {
                // Shows the raised count at once, before the save, and disables the button so the
                // same press cannot like again while the row stays bound.
                views.setText(comments.getLikes() + 1 + " likes");
                likeBtn.setEnabled(false);
                // Public write on the ACL lets a save from any user change this comment. The ACL,
                // likedBy and likes changes go out together in one saveEventually, which queues
                // the save until the network allows it.
                ParseACL parseACL = comments.getACL();
                parseACL.setPublicReadAccess(true);
                parseACL.setPublicWriteAccess(true);
                comments.setLikedBy();
                comments.setLikes();
                comments.saveEventually();
            } else if(v.getId()==R.id.visitProfile) {
                Toast.makeText(v.getContext(),"Ok we will visit the vet soon",Toast.LENGTH_SHORT).show();
            } else if(v.getId()==R.id.attachment) {
                // Opens the viewer only once the attachment has a drawable. The comment is handed
                // to ForumApplication first, and the type 1 viewer starts only if that callback
                // reports no exception.
                final Drawable imageToZoom = attachment.getDrawable();
                if (null != imageToZoom) {
                    ForumApplication.setCurrentComment(comments, new LocalDSCallbackAdapter() {
                        @Override
                        public void onDataFetched(Exception exception) {
                            if (null == exception) {
                                Intent intent = new Intent(v.getContext(), ImageViewer.class);
                                intent.putExtra("type", 1);
                                v.getContext().startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }
}
