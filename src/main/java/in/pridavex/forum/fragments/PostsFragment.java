/*
 * Lists forum posts ten at a time, with pull-to-refresh and a menu that switches between newest,
 * most viewed and the current user's posts. load(itemCount) builds a Parse query whose skip is the
 * number of items passed in: load() passes the current item count to append the next page, while
 * load(0) restarts and clears the list. The ordering or filter comes from the static sortBy, so it
 * is shared by every instance. Pull-to-refresh and onNewPostAdded hand the spinner to the
 * adapter's own load instead. onForumInitialised closes the initializing dialog.
 */
package in.pridavex.forum.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.pridavex.forum.R;
import in.pridavex.forum.adapters.PostsRecyclerAdapter;
import in.pridavex.forum.interfaces.ForumInitializationListener;
import in.pridavex.forum.interfaces.NewPostListener;
import in.pridavex.forum.models.Posts;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class PostsFragment extends Fragment implements NewPostListener, ForumInitializationListener {

    /**
     * Values for sortBy; load applies no ordering or author filter for any other value.
     */
    public static final int RECENT = 1;
    public static final int MOSTVIEWED = 2;
    public static final int MYPOST = 3;
    RecyclerView recyclerView;
    PostsRecyclerAdapter recyclerAdapter;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog initializing;

    private static final int ADDPOST = 1234;

    /**
     * Static, so the chosen order survives view recreation and applies to every instance in the
     * process.
     */
    public static int sortBy = RECENT;
    int skipLimit = 0;

    public PostsFragment() {
    }

    public static PostsFragment newInstance() {
        PostsFragment fragment = new PostsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the sort menu never appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {

            }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_posts, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A new adapter on each view creation starts empty, so the load() call below skips 0 and
        // fetches the first page.
        recyclerAdapter = new PostsRecyclerAdapter();
        recyclerView = (RecyclerView) view.findViewById(R.id.forumRv);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);
recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL_LIST));
        // A pull refresh goes through the adapter's load, not this fragment's paging load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                recyclerAdapter.load(swipeRefreshLayout);
            }
        });

        // Queued so the spinner is turned on after the view is attached; the load callback turns
        // it off.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });



        // Built here but only dismissed by onForumInitialised.
        initializing = new ProgressDialog(getContext());
        initializing.setMessage("Initializing Forum");
        initializing.setCancelable(false);
        load();
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnForumInitialization; any other host fails with
            // ClassCastException as soon as the fragment attaches.
            mListener = (OnForumInitialization) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setEmptyText(CharSequence emptyText) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu choice sets the order, shows the spinner if it is not already running and
        // reloads from 0, which clears the list first.
        if (item.getItemId() == R.id.action_newest) {
            sortBy = RECENT;
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            load(0);
        }
        if (item.getItemId() == R.id.action_most_viewed) {
            sortBy = MOSTVIEWED;
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            load(0);
        }
        if (item.getItemId() == R.id.action_my_posts) {
            sortBy = MYPOST;
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            load(0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages by what is already shown. Example: with 20 posts listed, the skip is 20 and the next
     * fetch returns posts 21 to 30.
     */
    public void load() {
    load(recyclerAdapter.getItemCount());
    }

    /**
     * itemCount serves both as the query skip and as the reset signal: 0 replaces the list, and
     * any other value appends to it.
     */
    public void load(final int itemCount) {
        ParseQuery<Posts> postsParseQuery = new ParseQuery<Posts>(Posts.class);
        postsParseQuery.setLimit(10);
        postsParseQuery.setSkip(itemCount);
        // Both author profile kinds are fetched with each post so the list can read them without
        // more queries.
        postsParseQuery.include("author.userDetails");
        postsParseQuery.include("author.vetProfileId");

        if (sortBy == RECENT) {
            postsParseQuery.orderByDescending("createdAt");
        } else if (sortBy == MOSTVIEWED) {
            postsParseQuery.orderByDescending("views");
        } else if (sortBy == MYPOST) {
            // Newest first, limited to posts by the signed-in user.
            postsParseQuery.whereEqualTo("author", ParseUser.getCurrentUser());
            postsParseQuery.orderByDescending("createdAt");
        }
        postsParseQuery.findInBackground(new FindCallback<Posts>() {
            @Override
            public void done(List<Posts> list, ParseException e) {
                // The spinner is stopped on both success and failure.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (e == null) {
                    // Clearing only for a fresh start means a later page is appended after the
                    // posts already shown.
                    if (itemCount == 0) {
                        recyclerAdapter.clear();
                    }
                    recyclerAdapter.addPosts(list);
                    recyclerAdapter.notifyDataSetChanged();
                } else {
                    Snackbar.make(getView(), "Error : " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onNewPostAdded() {
        recyclerAdapter.load(swipeRefreshLayout);
    }

    @Override
    public void onForumInitialised() {
        initializing.dismiss();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnForumInitialization {
        /**
         * Callback the host activity must implement, checked when the fragment attaches.
         */
        void onForumInitialization();
    }

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnForumInitialization mListener;

}
