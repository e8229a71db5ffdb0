/*
 * Shows the current user's family vets as a list inside an alert dialog, and opens a vet profile
 * when a row is tapped. onCreateDialog inflates and binds the layout, wires a recycler view to an
 * inner adapter, and starts a two-stage backend fetch. The fetch first reads the user's family-vet
 * links, then reads the matching vet addresses with their vet included, and appends them to the
 * adapter. A progress dialog stays visible until the second query finishes or the first one fails.
 * A row tap packs the vet's details into a bundle and starts the profile screen once the app has
 * recorded the selected vet.
 */
package com.zennotor.petvet.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.ButterKnife;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.VetProfileActivity;
import com.zennotor.petvet.interfaces.LocalDSCallbackAdapter;
import com.zennotor.petvet.models.FamilyVets;
import com.zennotor.petvet.models.VetAddress;
import com.zennotor.petvet.models.VetProfile;
import com.google.android.gms.maps.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.pridavex.Common;
import in.pridavex.ItemClickSupport;
import in.pridavex.custom.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FamilyVetDialog extends DialogFragment {

    private OnFragmentInteractionListener mListener;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.familyVetRecycler)
    RecyclerView familyRecyclerView;
    /**
     * The adapter is created in onCreateDialog and filled later by the fetch callbacks.
     */
    FamilyVetRecyclerAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * Created in onCreateDialog before getFamilyVets runs, because getFamilyVets shows it straight
     * away.
     */
    ProgressDialogFragment loading = null;

    public FamilyVetDialog() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_family_vet_dialog, null);
        // Binding must come before the next lines, which use toolbar and familyRecyclerView.
        ButterKnife.bind(this, view);
        toolbar.setTitle("Family Vets");
        loading = ProgressDialogFragment.newInstance();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        familyRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FamilyVetRecyclerAdapter();
        familyRecyclerView.setAdapter(adapter);
        // The adapter doubles as the tap listener, so row taps go to
        // FamilyVetRecyclerAdapter.onItemClicked.
        ItemClickSupport.addTo(familyRecyclerView).setOnItemClickListener(adapter);
        // The adapter is attached before the fetch starts, so the fetch callbacks have a list to
        // append to.
        getFamilyVets();
        builder.setView(view);
        return builder.create();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs two chained background queries: family-vet links for the current user, then the vet
     * addresses those links point to. The progress dialog is dismissed on every path except one
     * where the first query succeeds and the second query never calls back.
     */
    private void getFamilyVets() {
        loading.show(getFragmentManager(), "Loading");
        ParseQuery<FamilyVets> familyVetsParseQuery = new ParseQuery<FamilyVets>(FamilyVets.class);
        familyVetsParseQuery.whereEqualTo("user", ParseUser.getCurrentUser());
        familyVetsParseQuery.findInBackground(new FindCallback<FamilyVets>() {
            @Override
            public void done(List<FamilyVets> objects, ParseException e) {
                if (e == null){
                    // Collects each link's address id. For example, two links give a list of two
                    // ids, and the second query matches addresses by objectId against that list.
                    final List<String> addressIds = new ArrayList<String>();
                    for (final FamilyVets familyVet : objects){
                        addressIds.add(familyVet.getVetAddress());
                    }

                    ParseQuery<VetAddress> vetAddressParseQuery = new ParseQuery<VetAddress>(VetAddress.class);
                    vetAddressParseQuery.whereContainedIn("objectId",addressIds);
                    // Includes the related vet object, so onBindViewHolder can read the vet
                    // profile without another query.
                    vetAddressParseQuery.include("vet");
                    vetAddressParseQuery.findInBackground(new FindCallback<VetAddress>() {
                        @Override
                        public void done(List<VetAddress> objects, ParseException e) {
                            // Dismissed before the error check, so a failed second query also
                            // clears the progress dialog. In that case the list simply stays
                            // empty.
                            loading.dismiss();
                            if (e == null){
                                // Results are appended rather than replacing the list, then a full
                                // refresh redraws every row.
                                FamilyVetDialog.this.adapter.add(objects);
                                FamilyVetDialog.this.adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    loading.dismiss();
                }
            }
        });
    }

    /**
     * The window size is set here because the dialog exists by this point. getDialog is null when
     * the fragment is not shown as a dialog, and then nothing is resized.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;
        // Full screen width, with height fitting the content.
        int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Holds the fetched VetAddress rows in fetch order. It renders each row from the address and
     * its vet profile, and handles row taps.
     */
    public class FamilyVetRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> implements ItemClickSupport.OnItemClickListener{

        List<VetAddress> vetAddressList;

        public FamilyVetRecyclerAdapter(){
            vetAddressList = new ArrayList<VetAddress>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the row with no parent, so the row view is not attached to the recycler
            // here.
            View v = View.inflate(FamilyVetDialog.this.getContext(), R.layout.vet_fav_item,null);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The rating is shown with two decimals in the default locale, for example 4.5 becomes
            // "4.50".
            final String formattedRating = String.format("%.2f",((VetProfile) getItem(position).getVetProfile()).getRating());
            holder.userName.setText(((VetProfile) getItem(position).getVetProfile()).getName());
            holder.clinic.setText(getItem(position).getClinicName());
            holder.locality.setText(getItem(position).getLocality());
            // Builds the fee and experience text. For example, a fee of 500 and 8 years of
            // experience gives "Rs. 500 - 8 years".
            holder.feeExperience.setText("Rs. "+((VetProfile) getItem(position).getVetProfile()).getFee() + " - "
                    + ((VetProfile) getItem(position).getVetProfile()).getYearsOfExperience() + " years");
            holder.rating.setText(formattedRating);
            // A vet picture is loaded in the background when present; otherwise the bound
            // placeholder drawable is shown.
            if(((VetProfile) getItem(position).getVetProfile()).getPicture()!=null)
                Common.loadInBackground(((VetProfile) getItem(position).getVetProfile()).getPicture(), holder.vetPic);
            else
                holder.vetPic.setImageDrawable(holder.placeholder);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when there is no list, so an empty adapter draws no rows.
            return vetAddressList!=null?vetAddressList.size():0;
        }

        /**
         * Appends to the existing list without removing duplicates, so repeated fetches would show
         * the same vet twice.
         */
        public void add(List<VetAddress> vetAddresses){
            vetAddressList.addAll(vetAddresses);
        }

        public void clear(){
            vetAddressList.clear();
        }

        /**
         * Indexes straight into the list, so an out-of-range position throws.
         */
        public VetAddress getItem(int position){
            return vetAddressList.get(position);
        }


        /**
         * Copies the tapped vet's location, profile and clinic details into a bundle for the
         * profile screen.
         */
        @Override
        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            ParseGeoPoint parseGeoPoint = getItem(position).getLocation();
            LatLng latLng = new LatLng(parseGeoPoint.getLatitude(),parseGeoPoint.getLongitude());
            final Bundle args = new Bundle();
            args.putParcelable("latlong", latLng);
            args.putString("name", ((VetProfile)getItem(position).getVetProfile()).getName());
            args.putString("address", getItem(position).getAddress()+","+getItem(position).getLocality());
            // The %d format needs an integer fee. The text is then parsed back to an int, for
            // example 500 becomes "500" and then 500.
            args.putInt("fee", Integer.parseInt(String.format("%d",((VetProfile)getItem(position).getVetProfile()).getFee())));
            args.putInt("experience",Integer.parseInt(String.format("%d",((VetProfile)getItem(position).getVetProfile()).getYearsOfExperience())));
            args.putString("clinic",((VetProfile)getItem(position).getVetProfile()).getClinicName());
            args.putString("designation", ((VetProfile)getItem(position).getVetProfile()).getDesignation());
            args.putString("vetProfileId",((VetProfile)getItem(position).getVetProfile()).getObjectId());
            args.putString("id",((VetProfile)getItem(position).getVetProfile()).getVetUser().getObjectId());
            args.putString("clinicId",getItem(position).getObjectId());
            // Locale.US keeps a dot as the decimal separator, so Double.valueOf can parse it. For
            // example, a rating of 3.456 becomes "3.46" and then 3.46.
            args.putDouble("rating",Double.valueOf(String.format(Locale.US, "%.2f",((VetProfile)getItem(position).getVetProfile()).getRating())));
            args.putString("services", ((VetProfile)getItem(position).getVetProfile()).getServicesOffered());
            args.putBoolean("isFamilyVet", true);
            // Days of sitting fall back to an empty list when missing, so the extra is never null.
            // The cast requires the stored list to be an ArrayList.
            args.putStringArrayList("sittingDays", (ArrayList<String>)(getItem(position).getDaysOfSittings()!=null ? getItem(position).getDaysOfSittings() : new ArrayList<String>()));
            final Intent intent = new Intent(v.getContext(), VetProfileActivity.class);
            intent.putExtra("bundle",args);
            // The profile screen starts only after the app confirms the selected vet's data has
            // been fetched. The intent is held final for use in that callback.
            PetVetApplication.setCurrentVet(getItem(position), new LocalDSCallbackAdapter() {
                @Override
                public void onDataFetched() {
                    v.getContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Row holder; ButterKnife fills its views and placeholder from the row layout in the
     * constructor.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        @Bind(R.id.vet_pic) RoundedImageView vetPic;
        @Bind(R.id.userNameTv) TextView userName;
        @Bind(R.id.clinicName) TextView clinic;
        @Bind(R.id.locality) TextView locality;
        @Bind(R.id.feeExperience) TextView feeExperience;
        @Bind(R.id.rating) TextView rating;
        @Bind(R.id.familyVetCardView) CardView familyVetCardView;

        @BindDrawable(R.drawable.user_placeholder_male) Drawable placeholder;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding here means every holder's views are set before onBindViewHolder uses them.
            ButterKnife.bind(this, itemView);
        }
    }
}
