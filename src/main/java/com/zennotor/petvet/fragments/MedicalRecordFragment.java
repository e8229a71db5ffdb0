/*
 * Lists the current pet's medical records in an UltimateRecyclerView and lets the user start
 * adding one. onCreateView binds the views and sets up a Parse-backed adapter whose query matches
 * records pointing at the current pet, newest created first, with updatedAt breaking ties. The
 * fragment registers itself as the adapter's load listener. Each onResume reloads the query so a
 * record added in AddMedicalRecords shows up on return, and onLoaded shows the empty-state layout
 * when no records come back.
 */
package com.zennotor.petvet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.AddMedicalRecords;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.MedicalRecordAdapter;
import com.zennotor.petvet.adapters.ParseUltimateRecyclerQueryAdapter;
import com.zennotor.petvet.models.MedicalRecords;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.List;

public class MedicalRecordFragment extends Fragment implements ParseUltimateRecyclerQueryAdapter.OnQueryLoadListener<MedicalRecords> {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final int FROM_RECORD_LIST = 1234;

    private String mParam1;
    private String mParam2;

    @Bind(R.id.medicalRecordRv)
    UltimateRecyclerView recyclerView;

    MedicalRecordAdapter medicalRecordAdapter;

    LinearLayoutManager linearLayoutManager;

    /**
     * Stores both strings in the arguments; onCreate copies them into mParam1 and mParam2 when
     * arguments are present.
     */
    public static MedicalRecordFragment newInstance(String param1, String param2) {
        MedicalRecordFragment fragment = new MedicalRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MedicalRecordFragment() {
        // Required empty public constructor
    }

    /**
     * START_FOR is the extra key that tells AddMedicalRecords why it was opened; this class only
     * sends NEW_NOTE.
     */
    public static final String NEW_NOTE = "NEW_NOTE";
    public static final String UPDATE_NOTE = "UPDATE_NOTE";
    public static final String START_FOR = "START_FOR";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, the fragment is not asked to handle menu actions in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with the activity's inflater and no parent; ButterKnife binds right after,
        // because recyclerView is used below.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_medical_record, null);
        ButterKnife.bind(this, view);

        linearLayoutManager = new LinearLayoutManager(getActivity());

        ParseQueryAdapter.QueryFactory<MedicalRecords> petsQueryFactory =
                new ParseQueryAdapter.QueryFactory<MedicalRecords>() {
                    public ParseQuery<MedicalRecords> create() {
                        ParseQuery<MedicalRecords> petsQuery = new ParseQuery<MedicalRecords>(MedicalRecords.class);

                        // Matches on the pet object itself, read each time create runs, whereas
                        // the weight and height queries match an id string.
                        petsQuery.whereEqualTo("pet", PetVetApplication.getCurrentPet());
                        petsQuery.orderByDescending("createdAt");
                        petsQuery.addDescendingOrder("updatedAt");
                        return petsQuery;
                    }
                };

        medicalRecordAdapter = new MedicalRecordAdapter(petsQueryFactory, true);
        // Registers this fragment so onLoading and onLoaded receive the adapter's query events.
        medicalRecordAdapter.addOnQueryLoadListener(this);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(medicalRecordAdapter);


        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            // Any other item leaves handled false, so the activity or other fragments can take it.
            case R.id.action_add_medical_record:

                Intent intent = new Intent(getActivity(), AddMedicalRecords.class);
                intent.putExtra(START_FOR, NEW_NOTE);
                startActivity(intent);
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, which comes after onCreateView has built the
        // adapter, so the list refreshes after returning from AddMedicalRecords.
        medicalRecordAdapter.loadObjects();
        medicalRecordAdapter.notifyDataSetChanged();
    }

    @Bind(R.id.emptyMedListView)
    RelativeLayout emptyView;


    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(List<MedicalRecords> objects, Exception e) {

        // Zero records shows the empty-state layout and any result hides it again, so it follows
        // each reload.
        if (objects.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
