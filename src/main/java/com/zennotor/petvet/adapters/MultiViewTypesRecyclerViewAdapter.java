package com.zennotor.petvet.adapters;

import android.support.v7.widget.RecyclerView;

/**
 * Base type for a RecyclerView adapter that mixes several row types.
 */
public abstract class MultiViewTypesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
