/*
 * Shows a vertical list of SharePets rows whose "from" field is the current user, each fetched
 * with its pet, most recently updated first. The list loads when the view is created and again on
 * each switch to this tab once the adapter exists. Each successful result replaces the adapter's
 * contents, while a failed query leaves the list as it was.
 */
package com.zennotor.petvet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.ConnectedPeopleAdapter;
import com.zennotor.petvet.models.SharePets;

import java.util.List;

/**
 * Lists the pet shares that the current user sent, with pet, recipient and status.
 */
public class ConnectedPeopleFragment extends Fragment {

    /**
     * Null until onCreateView, which lets setUserVisibleHint skip loading when visibility changes
     * before the view exists.
     */
    private ConnectedPeopleAdapter adapter;

    public ConnectedPeopleFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_connected_people, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.connectedPeopleRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConnectedPeopleAdapter();
        recyclerView.setAdapter(adapter);
        load();
        return view;
    }

    /**
     * Loads again each time the user comes to this tab: shares are made and answered meanwhile.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            load();
        }
    }

    private void load() {
        ParseQuery<SharePets> query = ParseQuery.getQuery(SharePets.class);
        query.whereEqualTo("from", ParseUser.getCurrentUser());
        // Fetches the pointed-to pet with each share, so the adapter can read pet fields without
        // another query.
        query.include("pet");
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback<SharePets>() {
            @Override
            public void done(List<SharePets> list, ParseException e) {
                if (e == null) {
                    // Clearing before adding makes repeated loads replace the list rather than
                    // append duplicates.
                    adapter.clear();
                    adapter.add(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
