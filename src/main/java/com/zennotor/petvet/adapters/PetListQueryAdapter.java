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
 * RecyclerView adapter backed by a Parse query, for a list whose first row is not a query result.
 * Index 0 of {@link #getItems()} is a null placeholder for that row, and the query's objects
 * follow from index 1, so an adapter position is also an index into getItems(). It loads once
 * when attached to a RecyclerView and again on every {@link #loadObjects()}.
 */
public abstract class PetListQueryAdapter<T extends ParseObject, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final ParseQueryAdapter.QueryFactory<T> queryFactory;
    private final List<T> items = new ArrayList<T>();
    private final List<OnQueryLoadListener<T>> listeners = new ArrayList<OnQueryLoadListener<T>>();
    // Only the most recently started load may replace the items.
    private int loadGeneration = 0;

    public PetListQueryAdapter(ParseQueryAdapter.QueryFactory<T> queryFactory, boolean hasStableIds) {
        this.queryFactory = queryFactory;
        items.add(null);
        setHasStableIds(hasStableIds);
    }

    /**
     * The live list: a null placeholder at index 0, then the loaded objects.
     */
    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Used only with stable ids. The placeholder row gets an id outside the int range, so it
     * never equals an object's id.
     */
    @Override
    public long getItemId(int position) {
        T item = getItem(position);
        if (item == null) {
            return Long.MAX_VALUE;
        }
        return item.getObjectId() != null ? item.getObjectId().hashCode() : System.identityHashCode(item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (loadGeneration == 0) {
            loadObjects();
        }
    }

    public void addOnQueryLoadListener(OnQueryLoadListener<T> listener) {
        listeners.add(listener);
    }

    public void loadObjects() {
        loadObjects(null);
    }

    /**
     * Runs a new query from the factory. When it ends, successfully or not, the refresh indicator
     * (if any) is stopped. An error counts as an empty result.
     */
    public void loadObjects(final SwipeRefreshLayout swipeRefreshLayout) {
        final int generation = ++loadGeneration;
        for (OnQueryLoadListener<T> listener : listeners) {
            listener.onLoading();
        }
        queryFactory.create().findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> objects, ParseException e) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (generation != loadGeneration) {
                    return;
                }
                List<T> loaded = (e == null && objects != null) ? objects : new ArrayList<T>();
                items.clear();
                items.add(null);
                items.addAll(loaded);
                notifyDataSetChanged();
                for (OnQueryLoadListener<T> listener : new ArrayList<OnQueryLoadListener<T>>(listeners)) {
                    listener.onLoaded(loaded, e);
                }
            }
        });
    }

    public interface OnQueryLoadListener<T> {
        void onLoading();

        void onLoaded(List<T> objects, Exception e);
    }
}
