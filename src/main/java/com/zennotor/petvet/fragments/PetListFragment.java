/*
 * Lists the signed-in user's pets, both owned and shared to them, in a RecyclerView fed from the
 * Parse local datastore, and lets the user multi-select pets to share or delete.
 * updateLocalDatabaseWithPetsList pulls the list from the server and re-pins it under PET_LIST.
 * The adapter's query factory reads only that pin, so the screen shows whatever the last
 * successful fetch stored. Selection lives in the static mMultiSelector, which is saved with the
 * instance state and restored so the action mode restarts after recreation. checkForSharedPet
 * separately feeds pending share requests into the adapter, and onLoaded toggles the empty view
 * after each adapter load.
 */
package com.zennotor.petvet.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.MultiViewTypesRecyclerViewAdapter;
import com.zennotor.petvet.adapters.PetListAdapterUltimate;
import com.zennotor.petvet.adapters.PetListQueryAdapter;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.SharePets;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PetListFragment extends Fragment implements PetListQueryAdapter.OnQueryLoadListener<Pets> {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "petListFragment";
    /**
     * Request code passed to setTargetFragment for the share dialog and matched again in
     * onActivityResult.
     */
    private static final int DIALOG_FRAGMENT = 1;

    /**
     * Created in onCreateView and made non-cancelable, so it stays up until the delete callback
     * dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Pin name shared by the server refresh that writes the pin and the query factory that reads
     * it; both must use the same string.
     */
    public static final String PET_LIST = "PETSLIST";
    @Bind(R.id.pet_recycler_view)
    RecyclerView petLisRV;

    @Bind(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    LinearLayoutManager linearLayoutManager;

    private String mParam1;
    private String mParam2;

    @Bind(R.id.sharedPetTextLabel)
    TextView notificationLabel;

    @Bind(R.id.emptyPetListView)
    RelativeLayout emptyView;

    private OnFragmentInteractionListener mListener;
    /**
     * Stays null until onCreateView runs; the action-mode and fetch callbacks dereference it, so
     * they depend on the view having been created.
     */
    PetListAdapterUltimate petListAdapter = null;

    MultiViewTypesRecyclerViewAdapter simpleRecyclerViewAdapter = null;
    /**
     * Static and checked for null in onActivityResult; finish is called on it only when a mode is
     * held here.
     */
    public static ActionMode mMode;
    /**
     * Static, so every instance shares it, and it holds the activity of whichever instance last
     * ran onCreate.
     */
    private static AppCompatActivity activity;
    public static AppCompatActivity getTheActivity() {

        return activity;
    }

    /**
     * Static and shared by all instances; mDeleteShareMode is built around this same selector, and
     * its state is saved under TAG in onSaveInstanceState.
     */
    public static MultiSelector mMultiSelector = new MultiSelector();
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PetListFragment.
     */
    public static PetListFragment newInstance(String param1, String param2) {
        // The values travel in the arguments bundle, so they survive the framework recreating the
        // fragment through the empty constructor.
        PetListFragment fragment = new PetListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public PetListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // getTheActivity returns null until some instance reaches this line, and the action-mode
        // menu inflation depends on it.
        activity = (AppCompatActivity) getActivity();

    }


    /**
     * onPrepareActionMode makes the selector selectable and clears any selection each time the
     * mode is prepared, unless clear-on-prepare is off as when selections are restored.
     */
    public ModalMultiSelectorCallback mDeleteShareMode = new ModalMultiSelectorCallback(mMultiSelector) {

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            mMultiSelector.setSelectable(true);
            if (shouldClearOnPrepare()) mMultiSelector.clearSelections();
            return true;
        }
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            // Inflates through the statically held activity rather than the callback's own
            // context.
            getTheActivity().getMenuInflater()
                    .inflate(R.menu.share_delete_pet_action_mode, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            mMultiSelector.clearSelections();
            mMultiSelector.setSelectable(false);
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Stays false unless the add-medical-record item is chosen; the share and delete
            // branches do their work and still return false.
            boolean bProcessed  = false;
            if(menuItem.getItemId() == R.id.action_add_medical_record) {

                // Finishing the mode also triggers onDestroyActionMode, which clears the selection
                // and turns off selectable mode.
                actionMode.finish();
                mMultiSelector.clearSelections();
                bProcessed = true;

            }
            else if (menuItem.getItemId() == R.id.action_share) {
                // The adapter maps the selected positions to Pets; keying the map by objectId
                // means a pet selected twice is sent only once.
                final List<Pets> selectedPets = petListAdapter.getSelectedPets(mMultiSelector.getSelectedPositions());
                HashMap<String, String> sharablePets = new HashMap<>();
                for (Pets pet: selectedPets) {
                    sharablePets.put(pet.getObjectId(), pet.getName());
                }

                SharePetsDialogFragment sharePetsDialogFragment = SharePetsDialogFragment.newInstance(sharablePets);
                // Making this fragment the target routes the dialog's result to onActivityResult
                // under the DIALOG_FRAGMENT request code.
                sharePetsDialogFragment.setTargetFragment(PetListFragment.this, DIALOG_FRAGMENT);
                sharePetsDialogFragment.show(getActivity().getSupportFragmentManager(), "SharePet");
                System.out.println(selectedPets.size());
            }

            else if (menuItem.getItemId() == R.id.action_delete) {

                // Captured as final so the delete callback can report how many pets were removed.
                final List<Pets> selectedPets = petListAdapter.getSelectedPets(mMultiSelector.getSelectedPositions());
                progressDialog.show();
                // The delete runs in the background, and actionMode.finish below runs right away,
                // so the selection ends before this callback reports back.
                ParseObject.deleteAllInBackground(selectedPets, new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressDialog.dismiss();
                        if (e == null) {

                            Snackbar.make(getView(), selectedPets.size() + " pets deleted.", Snackbar.LENGTH_LONG).show();

                            // Turns the spinner on only if it is not already running, then reloads
                            // the adapter and hands it the layout.
                            if(swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(true);

                            }
                            petListAdapter.loadObjects(swipeRefreshLayout);
                        } else{
                            // A pet this user may not write to is not found for the delete, and is
                            // shown as an authorization problem; any other failure as it is.
                            Snackbar.make(getView(), e.getCode() == ParseException.OBJECT_NOT_FOUND ? "Sorry, you are not authorized to delete the pet’s profile" : e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });
                System.out.println(selectedPets.size());
                actionMode.finish();
            }

            return bProcessed;
        }

    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If the selector was selectable before recreation, the action mode restarts with
        // clear-on-prepare off, so the restored selections survive onPrepareActionMode.
        if (mMultiSelector != null) {
            if (savedInstanceState != null) {
                mMultiSelector.restoreSelectionStates(savedInstanceState.getBundle(TAG));
            }

            if (mMultiSelector.isSelectable()) {
                if (mDeleteShareMode != null) {
                    mDeleteShareMode.setClearOnPrepare(false);
                    ((AppCompatActivity) getActivity()).startSupportActionMode(mDeleteShareMode);
                }
            }
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under TAG, the same key onActivityCreated reads the saved selection states back
        // from.
        outState.putBundle(TAG, mMultiSelector.saveSelectionStates());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pet_list, container, false);
        // Binding must come before anything below that touches petLisRV, swipeRefreshLayout or
        // emptyView.
        ButterKnife.bind(this, view);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);

        // Starts the server fetch; its callback re-pins PET_LIST and then reloads petListAdapter,
        // which is assigned further down in this method.
        updateLocalDatabaseWithPetsList();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        ParseQueryAdapter.QueryFactory<Pets> petsQueryFactory =
                new ParseQueryAdapter.QueryFactory<Pets>() {
                    // Reads only the local copy pinned under PET_LIST, newest first, so the
                    // adapter never queries the server directly.
                    public ParseQuery<Pets> create() {
                        ParseQuery<Pets> petsQuery = new ParseQuery<Pets>(Pets.class);
                        petsQuery.fromLocalDatastore();
                        petsQuery.fromPin(PET_LIST);
                        petsQuery.orderByDescending("createdAt");
                        petsQuery.orderByDescending("updatedAt");
                        return petsQuery;
                    }
                };
        petListAdapter = new PetListAdapterUltimate(petsQueryFactory, true);
        // Gives the adapter the same callback, so the adapter can start the delete/share mode.
        petListAdapter.setActionModeListener(mDeleteShareMode);
        // Registers onLoading and onLoaded below, which keep the empty view in step with each
        // adapter load.
        petListAdapter.addOnQueryLoadListener(this);
        petLisRV.setLayoutManager(linearLayoutManager);
        petLisRV.setAdapter(petListAdapter);




        // A pull starts a server refresh and also reloads the adapter from the current pin at
        // once. The list first shows the stored pets, then updates again when the new pin is
        // saved.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                updateLocalDatabaseWithPetsList();
                petListAdapter.loadObjects(swipeRefreshLayout);
            }
        });
        // Looks up pending share requests sent to this user, separate from the pet list itself.
        checkForSharedPet();
        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.menu_pet_details, menu);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<String> persons = new ArrayList<String>();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DIALOG_FRAGMENT:
                // A successful share closes the selection mode, but only if one is held in mMode.
                if (resultCode == Activity.RESULT_OK) {

                    if (mMode != null) {
                        mMode.finish();
                    }

                }
                break;
        }
    }

    /**
     * Fetches pets owned by the current user OR whose sharedTo equals the user's objectId, with
     * their vet (the profile shows the vet's name), and replaces the PET_LIST pin with them. A
     * logged-in user is required, or the objectId lookup throws.
     */
    private void updateLocalDatabaseWithPetsList() {
        ParseQuery<Pets> parseQuery = ParseQuery.getQuery(Pets.class);
        // Matches pets whose owner pointer is the current user.
        parseQuery.whereEqualTo("owner", ParseUser.getCurrentUser());

        ParseQuery<Pets> parseSharedQuery = ParseQuery.getQuery(Pets.class);
        // sharedTo is compared to the user's objectId as a string, not as a pointer.
        parseSharedQuery.whereEqualTo("sharedTo", ParseUser.getCurrentUser().getObjectId());
        List<ParseQuery<Pets>> queries = new ArrayList<>();
        queries.add(parseQuery);
        queries.add(parseSharedQuery);

        // The OR query returns each pet that matches either condition, once.
        ParseQuery<Pets> combinedQuery = ParseQuery.or(queries);
        combinedQuery.include("vet");
        combinedQuery.findInBackground(new FindCallback<Pets>() {
            @Override
            public void done(List<Pets> objects, ParseException e) {
                if (e == null) {
                    // Sets the empty view from the server result; onLoaded sets it again after
                    // each local load.
                    if (objects != null && objects.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // On an error or a null list the old pin is left as it is, so the screen keeps
                    // the last stored pets.
                    if (objects != null) {
                        try {

                            // Clears the whole pin synchronously before re-pinning, so pets no
                            // longer owned or shared to the user drop out; an unpin failure is
                            // only logged and pinning still goes ahead.
                            ParseObject.unpinAll(PET_LIST);
                        } catch (ParseException ex) {

                            ex.printStackTrace();
                        }
                        for (int i = 0; i < objects.size(); i++) {
                            Pets pet = objects.get(i);
                            // Re-apply each pet's ACL before pinning
                            ParseACL acl = objects.get(i).getACL();
                            if (acl != null) {
                                pet.setACL(acl);
                            }
                        }
                        // After the new pin is saved, the adapter reloads so its query reads the
                        // fresh list; a save error is only logged and leaves the adapter as it
                        // was.
                        ParseObject.pinAllInBackground(PET_LIST, objects, new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    e.printStackTrace();
                                } else {
                                    petListAdapter.loadObjects();
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so showing the fragment the first time triggers this fetch twice,
        // here and in onCreateView.
        updateLocalDatabaseWithPetsList();
    }

    private void checkForSharedPet() {
        ParseQuery<SharePets> sharePetsParseQuery = new ParseQuery<SharePets>(SharePets.class);
        // Requests are matched by the user's email and pending status; the pet and the sender's
        // userDetails are fetched along with them.
        sharePetsParseQuery.whereEqualTo("to", ParseUser.getCurrentUser().getEmail());
        sharePetsParseQuery.whereEqualTo("status", "pending");
        sharePetsParseQuery.include("pet");
        sharePetsParseQuery.include("from.userDetails");
        sharePetsParseQuery.findInBackground(new FindCallback<SharePets>() {
            @Override
            public void done(List<SharePets> objects, ParseException e) {
                // A failed lookup is ignored: no label and no notification rows.
                if(e == null)
                {
                    // The label appears for any pending share.
                    if(objects.size() > 0)
                    {
                        notificationLabel.setVisibility(View.VISIBLE);
                    }

                    // The same list goes to both the notification sub-adapter and the main
                    // adapter, then both are refreshed and the main list reloaded.
                    petListAdapter.getSharedPetsNotificationAdapter().add(objects);
                    petListAdapter.addNotification(objects);
                    petListAdapter.notifyDataSetChanged();
                    petListAdapter.getSharedPetsNotificationAdapter().notifyDataSetChanged();
                    petListAdapter.loadObjects();
                }
            }
        });
    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(List objects, Exception e) {
        System.out.println("" + objects.size());
        // Zero loaded objects shows the empty view; any other count hides it.
        if (objects.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }
}
