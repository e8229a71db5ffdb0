/*
 * Shows one pet's profile details and lets a user with write access open a dialog to add the pet's
 * weight or height. The pet comes first from PetDetails.getCurrentPet in onCreate, then from the
 * application's local-datastore lookup in onViewCreated, whose callback replaces currentPet and
 * refills the views. onResume also refills them from whatever currentPet holds at that moment.
 * prepareUI writes to the bound views, so it relies on onCreateView's binding having run first.
 */
package com.zennotor.petvet.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.PetDetails;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.interfaces.LocalDSCallbackAdapter;
import com.zennotor.petvet.models.Pets;
import com.parse.ParseUser;

import in.pridavex.Common;

public class PetProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @Bind(R.id.txtName) TextView name;
    @Bind(R.id.txtSpecie) TextView specie;
    @Bind(R.id.txtBreed) TextView breed;
    @Bind(R.id.txtSex) TextView sex;
    @Bind(R.id.txtAge) TextView age;
    @Bind(R.id.txtWeight) TextView weight;
    @Bind(R.id.txtHeight) TextView height;
    @Bind(R.id.txtVet) TextView vet;

    /**
     * Null until one of the two sources supplies a pet; prepareUI leaves the views untouched while
     * it is null.
     */
    Pets currentPet;
    PetVetApplication application;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PetProfileFragment.
     */
    public static PetProfileFragment newInstance(String param1, String param2) {
        PetProfileFragment fragment = new PetProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public PetProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Gives onResume a pet to show before the asynchronous lookup in onViewCreated returns.
        currentPet = PetDetails.getCurrentPet();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pet_profile, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        application = new PetVetApplication();
        // When the lookup returns, its pet replaces the one from onCreate and the views are
        // redrawn.
        application.getCurrentPet(new LocalDSCallbackAdapter() {
            @Override
            public void onDataFetched(Pets fetchedPet) {
                currentPet = fetchedPet;
                prepareUI();
            }
        });

        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when a current pet exists and its ACL grants the signed-in
                // user write access; weight passes 0 and height passes 1 to FragmentDialog.
                if(PetDetails.getCurrentPet() != null      && PetDetails.getCurrentPet().getACL().getWriteAccess(ParseUser.getCurrentUser()))
                {
                    FragmentDialog fragmentDialog = FragmentDialog.newInstance(0);
                    fragmentDialog.show(getActivity().getSupportFragmentManager(), "fragDiag");
                }
            }
        });

       height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(PetDetails.getCurrentPet() != null && PetDetails.getCurrentPet().getACL().getWriteAccess(ParseUser.getCurrentUser()))      {
                    FragmentDialog fragmentDialog = FragmentDialog.newInstance(1);
                    fragmentDialog.show(getActivity().getSupportFragmentManager(), "fragDiag");
                }

            }
        });
    }

    private void prepareUI() {



        if (currentPet != null) {
            System.out.println(currentPet.getACL());
            System.out.println(currentPet.getACL().getWriteAccess(ParseUser.getCurrentUser()));
            // Each missing text field shows "NA" instead of an empty view.
            name.setText((currentPet.getName() == null ? "NA": currentPet.getName()));
            specie.setText((currentPet.getSpecie() == null? "NA": currentPet.getSpecie()));
            breed.setText(currentPet.getBreed() == null? "NA": currentPet.getBreed());
            sex.setText(currentPet.getGender() == null? "NA": currentPet.getGender());
            // Age is derived from the date of birth through Common.getAge, not stored on the pet.
            age.setText(currentPet.getDOB() == null? "NA": Common.getAge(currentPet.getDOB()));
            // A value of 0 is treated as not yet recorded and shows a click prompt; any other
            // value is shown with its unit appended.
            weight.setText(currentPet.getCurrentWeight().doubleValue() == 0.0? "Click to add weight" :currentPet.getCurrentWeight() + " Kg");
            height.setText(currentPet.getCurrentHeight().doubleValue() == 0.0? "Click to add height" :currentPet.getCurrentHeight() + "cm");
            // Shows the vet's username, or "Not Available" when no vet is set.
            vet.setText(currentPet.getVet() == null? "Not Available" :currentPet.getVet().getUsername());

        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refills the views on each resume from the current value of currentPet.
        prepareUI();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }





    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
