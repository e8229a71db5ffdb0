package com.zennotor.petvet.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQueryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain RecyclerView adapter backed by a Parse query. It declares the same hooks as
 * UltimateViewAdapter so subclasses can be written the same way; only
 * {@link #onCreateViewHolder(ViewGroup)} and onBindViewHolder are used for the rows. It loads
 * once when attached to a RecyclerView and again on every {@link #loadObjects()}.
 */
public abstract class ParseRecyclerQueryAdapter<T extends ParseObject, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final ParseQueryAdapter.QueryFactory<T> queryFactory;
    private final List<T> objects = new ArrayList<T>();
    // Only the most recently started load may replace the objects.
    private int loadGeneration = 0;

    public ParseRecyclerQueryAdapter(ParseQueryAdapter.QueryFactory<T> queryFactory, boolean hasStableIds) {
        this.queryFactory = queryFactory;
        setHasStableIds(hasStableIds);
    }

    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract int getAdapterItemCount();

    public abstract long generateHeaderId(int position);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    @Override
    public int getItemCount() {
        return objects.size();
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

    /**
     * Runs a new query from the factory. An error counts as an empty result.
     */
    public void loadObjects() {
        final int generation = ++loadGeneration;
        queryFactory.create().findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> found, ParseException e) {
                if (generation != loadGeneration) {
                    return;
                }
                objects.clear();
                if (e == null && found != null) {
                    objects.addAll(found);
                }
                notifyDataSetChanged();
            }
        });
    }
}
