/*
 * Shows forum posts fetched from Parse as a paged list, keyed by the static PostsFragment.sortBy
 * mode. Binding one of the last rows calls load(), which reads the "postCounter" Counter row into
 * totalPostsCount and then calls loadPosts() to append the next page of ten.
 * load(SwipeRefreshLayout) is the refresh path: in RECENT mode it puts newer posts in front, and
 * in the other modes it replaces the whole list. Both paths share the loading flag. Tapping a row
 * hands its post to ForumApplication.setCurrentPost, then opens PostsDetailsActivity and saves the
 * view count.
 */
package in.pridavex.forum.adapters;

import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.pridavex.forum.ForumApplication;
import in.pridavex.forum.R;
import in.pridavex.forum.activities.PostsDetailsActivity;
import in.pridavex.forum.fragments.PostsFragment;
import in.pridavex.forum.interfaces.LocalDSCallbackAdapter;
import in.pridavex.forum.models.Posts;

import java.util.ArrayList;
import java.util.List;

public class PostsRecyclerAdapter extends RecyclerView.Adapter<PostsRecyclerAdapter.ViewHolder> {

    /**
     * Backing list in adapter-position order; getItemCount and getItem read it directly.
     */
    List<Posts> postsList = new ArrayList<>();

    /**
     * Holds only the most recently inflated row, overwritten on each onCreateViewHolder call.
     */
    View rootView;
    /**
     * Upper bound for paging, replaced by the Counter row's value in load(); if no Counter row
     * exists it becomes 0, which stops further paging from onBindViewHolder.
     */
    int totalPostsCount = 11;

    /**
     * Set by load() and cleared in both find callbacks, so a scroll-triggered load cannot start
     * again while the counter and page queries are still running.
     */
    boolean loading = false;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.post_list_item, parent, false);

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Pages when binding one of the last two positions and fewer posts than the total are
        // loaded; with 10 items, positions 8 and 9 satisfy position > 7.
        if (position > getItemCount() - 3 && getItemCount() < totalPostsCount) {
            System.out.println("Position : " + position + ", itemcount : " + getItemCount());
            load();
        }

        holder.title.setText(getItem(position).getTitle());
        holder.description.setText(getItem(position).getDescription());
        holder.time.setText(ForumApplication.getAgeOfPost(getItem(position).getCreatedAt()));
        holder.views.setText(getItem(position).getViews() + " views");

        // The holder keeps its post so that onClick knows which one was tapped.
        holder.posts = getItem(position);
    }

    @Override
    public int getItemCount() {
        return postsList.size();
    }

    /**
     * These mutators do not notify the RecyclerView; the callers call notifyDataSetChanged
     * afterwards.
     */
    public void addPosts(List<Posts> posts) {
        postsList.addAll(posts);
    }

    public void addPost(Posts post) {
        postsList.add(post);
    }

    public void addPost(Posts post, int position) {
        postsList.add(position, post);
    }

    public Posts getItem(int position) {
        return postsList.get(position);
    }

    public void clear() {
        postsList.clear();
    }

    public void load() {

        if (!loading) {
            loading = true;

            ParseQuery<ParseObject> counterQuery = new ParseQuery<>("Counter");
            counterQuery.whereEqualTo("counterType", "postCounter");
            counterQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (object != null) {
                        totalPostsCount = object.getInt("value");
                    } else {
                        totalPostsCount = 0;
                    }
                    System.out.println("TotalPosts : " + totalPostsCount);
                    // loadPosts runs inside the counter callback, so totalPostsCount is updated
                    // before the new page is appended.
                    loadPosts();
                }
            });

        }
    }

    void loadPosts() {

        ParseQuery<Posts> postsParseQuery = new ParseQuery<>(Posts.class);
        postsParseQuery.setLimit(10);
        postsParseQuery.include("author.userDetails");
        postsParseQuery.include("author.vetProfileId");

        // Skipping the current size makes the query continue after the loaded posts; with 20
        // loaded it returns posts 21 to 30.
        postsParseQuery.setSkip(getItemCount());

        // If sortBy matches none of the three modes, the query has no ordering or author filter.
        if (PostsFragment.sortBy == PostsFragment.RECENT) {
            postsParseQuery.orderByDescending("createdAt");
        } else if (PostsFragment.sortBy == PostsFragment.MOSTVIEWED) {
            postsParseQuery.orderByDescending("views");
        } else if (PostsFragment.sortBy == PostsFragment.MYPOST) {
            postsParseQuery.whereEqualTo("author", ParseUser.getCurrentUser());
            postsParseQuery.orderByDescending("createdAt");
        }

        postsParseQuery.findInBackground(new FindCallback<Posts>() {
            @Override
            public void done(List<Posts> objects, ParseException e) {
                // Cleared even when the query fails, so a later bind can retry.
                loading = false;
                if (e == null) {
                    addPosts(objects);
                    notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * Pull-to-refresh query; it neither checks nor sets loading, and no limit is set here.
     */
    public void load(final SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        ParseQuery<Posts> postsParseQuery = new ParseQuery<>(Posts.class);
        postsParseQuery.include("author.userDetails");
        postsParseQuery.include("author.vetProfileId");

        if (PostsFragment.sortBy == PostsFragment.RECENT) {
            // Fetches only posts newer than the first item, which is the newest in RECENT order;
            // an empty list fetches without this filter.
            if (getItemCount() > 0) {
                postsParseQuery.whereGreaterThan("createdAt", getItem(0).getCreatedAt());
            }
            postsParseQuery.orderByDescending("createdAt");
        } else if (PostsFragment.sortBy == PostsFragment.MOSTVIEWED) {
            postsParseQuery.orderByDescending("views");
        } else if (PostsFragment.sortBy == PostsFragment.MYPOST) {
            postsParseQuery.whereEqualTo("author", ParseUser.getCurrentUser());
            postsParseQuery.orderByDescending("createdAt");
        }

        postsParseQuery.findInBackground(new FindCallback<Posts>() {
            @Override
            public void done(List<Posts> objects, ParseException e) {
                loading = false;
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                if (e == null) {
                    if (PostsFragment.sortBy == PostsFragment.RECENT) {
                        // Inserting at index i keeps newest-first order: with list [a] and results
                        // [c, b], c goes to 0 and b to 1, giving [c, b, a].
                        for (int i = 0; i < objects.size(); i++) {
                            addPost(objects.get(i), i);
                        }
                    } else {
                        // In the other modes a refresh replaces the list and does not merge into
                        // it.
                        clear();
                        addPosts(objects);
                    }

                    notifyDataSetChanged();

                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private static final String POST = "POSTS";

        TextView title;
        TextView description;
        TextView time;
        TextView views;

        /**
         * Assigned in onBindViewHolder, and read by onClick and its callback.
         */
        Posts posts;

        public ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.postTitle);
            description = (TextView) itemView.findViewById(R.id.postDescription);
            time = (TextView) itemView.findViewById(R.id.postTime);
            views = (TextView) itemView.findViewById(R.id.postViews);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {

            // The activity starts only after setCurrentPost reports success through its callback;
            // on failure a Snackbar shows the error message instead.
            final Intent postDetailsIntent = new Intent(v.getContext(), PostsDetailsActivity.class);

            ForumApplication.setCurrentPost(posts, new LocalDSCallbackAdapter() {
                @Override
                public void onDataFetched(Exception e) {
                    if (e != null) {
                        Snackbar.make(v, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    } else {
                        v.getContext().startActivity(postDetailsIntent);
                        // The row text is computed from getViews() + 1 before setViews runs, so a
                        // post with 4 views shows "5 views" at once; the post is then made
                        // publicly readable and writable and saved with saveEventually.
                        views.setText((posts.getViews() + 1) + " views");
                        ParseACL parseACL = posts.getACL();
                        parseACL.setPublicReadAccess(true);
                        parseACL.setPublicWriteAccess(true);
                        posts.setViews();
                        posts.saveEventually();
                    }
                }
            });
        }

    }
}
