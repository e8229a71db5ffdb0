package com.zennotor.petvet.adapters;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the objects of the query adapters: runs a new query from the factory, replaces the
 * objects after the first {@code keep} entries of the list, refreshes the adapter and tells the
 * listeners. Only the most recently started load may replace the objects; an error counts as an
 * empty result.
 */
class ParseQueryLoader<T extends ParseObject> {

    interface Listener<T> {
        void onLoading();

        void onLoaded(List<T> objects, Exception e);
    }

    private final ParseQueryAdapter.QueryFactory<T> queryFactory;
    private final RecyclerView.Adapter<?> adapter;
    private final List<T> objects;
    private final int keep;
    private final List<Listener<T>> listeners = new ArrayList<Listener<T>>();
    private int loadGeneration = 0;

    ParseQueryLoader(ParseQueryAdapter.QueryFactory<T> queryFactory, RecyclerView.Adapter<?> adapter, List<T> objects, int keep) {
        this.queryFactory = queryFactory;
        this.adapter = adapter;
        this.objects = objects;
        this.keep = keep;
    }

    void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    /**
     * Loads once, for the first display, as ParseQueryAdapter does.
     */
    void loadIfNotStarted() {
        if (loadGeneration == 0) {
            load(null);
        }
    }

    /**
     * When the query ends, successfully or not, the refresh indicator (if any) is stopped.
     */
    void load(final SwipeRefreshLayout swipeRefreshLayout) {
        final int generation = ++loadGeneration;
        for (Listener<T> listener : listeners) {
            listener.onLoading();
        }
        queryFactory.create().findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> found, ParseException e) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (generation != loadGeneration) {
                    return;
                }
                List<T> loaded = (e == null && found != null) ? found : new ArrayList<T>();
                objects.subList(keep, objects.size()).clear();
                objects.addAll(loaded);
                adapter.notifyDataSetChanged();
                for (Listener<T> listener : new ArrayList<Listener<T>>(listeners)) {
                    listener.onLoaded(loaded, e);
                }
            }
        });
    }

    /**
     * The stable id of a row's object.
     */
    static long itemId(ParseObject item) {
        return item.getObjectId() != null ? item.getObjectId().hashCode() : System.identityHashCode(item);
    }
}
