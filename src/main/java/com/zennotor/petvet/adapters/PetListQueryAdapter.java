package com.zennotor.petvet.adapters;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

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

    private final List<T> items = new ArrayList<T>();
    private final ParseQueryLoader<T> loader;

    public PetListQueryAdapter(ParseQueryAdapter.QueryFactory<T> queryFactory, boolean hasStableIds) {
        items.add(null);
        loader = new ParseQueryLoader<T>(queryFactory, this, items, 1);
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
        return ParseQueryLoader.itemId(item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        loader.loadIfNotStarted();
    }

    public void addOnQueryLoadListener(OnQueryLoadListener<T> listener) {
        loader.addListener(listener);
    }

    public void loadObjects() {
        loadObjects(null);
    }

    /**
     * Runs a new query from the factory. When it ends, successfully or not, the refresh indicator
     * (if any) is stopped. An error counts as an empty result.
     */
    public void loadObjects(SwipeRefreshLayout swipeRefreshLayout) {
        loader.load(swipeRefreshLayout);
    }

    public interface OnQueryLoadListener<T> extends ParseQueryLoader.Listener<T> {
    }
}
