package com.zennotor.petvet.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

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

    private final List<T> objects = new ArrayList<T>();
    private final ParseQueryLoader<T> loader;

    public ParseRecyclerQueryAdapter(ParseQueryAdapter.QueryFactory<T> queryFactory, boolean hasStableIds) {
        loader = new ParseQueryLoader<T>(queryFactory, this, objects, 0);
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
        return ParseQueryLoader.itemId(getItem(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        loader.loadIfNotStarted();
    }

    public void loadObjects() {
        loader.load(null);
    }
}
