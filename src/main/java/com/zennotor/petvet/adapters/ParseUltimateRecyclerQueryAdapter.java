package com.zennotor.petvet.adapters;

import android.support.v7.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * UltimateViewAdapter backed by a Parse query. Every row is a normal row holding the loaded object
 * at that position; the header and load-more rows of UltimateViewAdapter are not used. It loads
 * once when attached to a RecyclerView and again on every {@link #loadObjects()}.
 */
public abstract class ParseUltimateRecyclerQueryAdapter<T extends ParseObject, VH extends UltimateRecyclerviewViewHolder>
        extends UltimateViewAdapter<VH> {

    private static final int NORMAL = 0;

    private final ParseQueryAdapter.QueryFactory<T> queryFactory;
    private final List<T> objects = new ArrayList<T>();
    private final List<OnQueryLoadListener<T>> listeners = new ArrayList<OnQueryLoadListener<T>>();
    // Only the most recently started load may replace the objects.
    private int loadGeneration = 0;

    public ParseUltimateRecyclerQueryAdapter(ParseQueryAdapter.QueryFactory<T> queryFactory, boolean hasStableIds) {
        this.queryFactory = queryFactory;
        setHasStableIds(hasStableIds);
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        return NORMAL;
    }

    /**
     * Used only with stable ids.
     */
    @Override
    public long getItemId(int position) {
        T item = getItem(position);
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

    /**
     * Runs a new query from the factory. An error counts as an empty result.
     */
    public void loadObjects() {
        final int generation = ++loadGeneration;
        for (OnQueryLoadListener<T> listener : listeners) {
            listener.onLoading();
        }
        queryFactory.create().findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> found, ParseException e) {
                if (generation != loadGeneration) {
                    return;
                }
                List<T> loaded = (e == null && found != null) ? found : new ArrayList<T>();
                objects.clear();
                objects.addAll(loaded);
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
