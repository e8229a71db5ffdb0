package com.zennotor.petvet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennotor.petvet.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ConnectedPeopleFragment extends Fragment {


    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public ConnectedPeopleFragment() {
        // Required empty public constructor
    }


    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_connected_people, container, false);
    }

}
