package com.zennotor.petvet.adapters;

import android.support.v7.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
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

    private final List<T> objects = new ArrayList<T>();
    private final ParseQueryLoader<T> loader;

    public ParseUltimateRecyclerQueryAdapter(ParseQueryAdapter.QueryFactory<T> queryFactory, boolean hasStableIds) {
        loader = new ParseQueryLoader<T>(queryFactory, this, objects, 0);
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
        return ParseQueryLoader.itemId(getItem(position));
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
        loader.load(null);
    }

    public interface OnQueryLoadListener<T> extends ParseQueryLoader.Listener<T> {
    }
}
