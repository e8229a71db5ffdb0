/*
 * Shows a RecyclerView list of vet clinic addresses and opens a vet's profile when a row is
 * tapped. onCreateViewHolder inflates vet_search_item, ViewHolder binds its views through
 * ButterKnife, and onBindViewHolder fills them from the VetAddress at that position and its
 * VetProfile. Every read goes through getItem on vetAddressList, which clear and add change in
 * place. onItemClicked packs the row into a Bundle and starts VetProfileActivity only from the
 * onDataFetched callback of PetVetApplication.setCurrentVet.
 */
package com.zennotor.petvet.adapters;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.zennotor.petvet.models.VetAddress;
import com.zennotor.petvet.models.VetProfile;
import com.google.android.gms.maps.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.ParseGeoPoint;

import in.pridavex.Common;
import in.pridavex.ItemClickSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VetSearchAdapter extends RecyclerView.Adapter<VetSearchAdapter.ViewHolder> implements ItemClickSupport.OnItemClickListener{

    /**
     * Starts empty so the no-argument constructor can be followed by add; the other constructor
     * keeps the caller's list itself, not a copy, so clear and add then change that list too.
     */
    List<VetAddress> vetAddressList = new ArrayList<>();

    List<HashMap<String, String>> searchedList;

    public VetSearchAdapter(){}

    public VetSearchAdapter(List<VetAddress> vetAddress){
        this.vetAddressList = vetAddress;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.vet_search_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // getVetProfile is cast to VetProfile, so each item must carry one. For fee 500 and 8
        // years the third line reads "Rs. 500 - 8 years", and a rating of 4.5 shows as 4.50 under
        // the device locale.
        holder.userName.setText(((VetProfile) getItem(i).getVetProfile()).getName());
        holder.clinic.setText(getItem(i).getClinicName());
        holder.locality.setText(getItem(i).getLocality());
        holder.feeExperience.setText("Rs. " + ((VetProfile) getItem(i).getVetProfile()).getFee() + " - "
                + ((VetProfile) getItem(i).getVetProfile()).getYearsOfExperience() + " years");
        holder.rating.setText(String.format("%.2f", ((VetProfile) getItem(i).getVetProfile()).getRating()));
        // Without a picture the placeholder is set, which also replaces any image left from the
        // row this recycled holder showed before.
        if (((VetProfile) getItem(i).getVetProfile()).getPicture() != null) {
            Common.loadInBackground(((VetProfile) getItem(i).getVetProfile()).getPicture(), holder.vetPic);
        } else {
            holder.vetPic.setImageDrawable(holder.placeholder);
        }
    }


    /**
     * Neither clear nor add notifies the adapter, so the caller must call a notify method
     * afterwards for the list to redraw.
     */
    public void clear(){
        this.vetAddressList.clear();
    }

    public void add(List<VetAddress> vetAddress){
        this.vetAddressList.addAll(vetAddress);
    }


    @Override
    public int getItemCount() {
        // A null list, possible through the one-argument constructor, counts as zero rows.
        return vetAddressList != null ? vetAddressList.size() : 0;
    }

    private VetAddress getItem(int position) {
        return vetAddressList.get(position);
    }

    /**
     * Fields are package-private so the generated VetSearchAdapter$ViewHolder$$ViewBinder can
     * assign them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.vet_pic)
        RoundedImageView vetPic;
        @Bind(R.id.userNameTv)
        TextView userName;
        @Bind(R.id.clinicName)
        TextView clinic;
        @Bind(R.id.locality)
        TextView locality;
        @Bind(R.id.feeExperience)
        TextView feeExperience;
        @Bind(R.id.rating)
        TextView rating;
        @BindDrawable(R.drawable.user_placeholder_male)
        Drawable placeholder;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onItemClicked(RecyclerView recyclerView, int position, final View v) {
        ParseGeoPoint parseGeoPoint = getItem(position).getLocation();
        LatLng latLng = new LatLng(parseGeoPoint.getLatitude(),parseGeoPoint.getLongitude());
        Bundle bundle = new Bundle();
        bundle.putParcelable("latlong", latLng);
        bundle.putString("name", ((VetProfile) getItem(position).getVetProfile()).getName());
        bundle.putString("address", getItem(position).getAddress() + "," + getItem(position).getLocality());
        // Fee and experience pass through "%d", which accepts only integral values, and are parsed
        // back to int.
        bundle.putInt("fee",Integer.parseInt(String.format("%d",((VetProfile) getItem(position).getVetProfile()).getFee())));
        bundle.putInt("experience",Integer.parseInt(String.format("%d",((VetProfile) getItem(position).getVetProfile()).getYearsOfExperience())));
        bundle.putString("clinic",getItem(position).getClinicName());
        bundle.putString("designation",((VetProfile) getItem(position).getVetProfile()).getDesignation());
        bundle.putString("vetProfileId",((VetProfile) getItem(position).getVetProfile()).getObjectId());
        bundle.putString("id", ((VetProfile) getItem(position).getVetProfile()).getVetUser().getObjectId());
        bundle.putString("clinicId",getItem(position).getObjectId());
        // Locale.US keeps '.' as decimal separator so the value can be parsed back
        bundle.putDouble("rating", Double.valueOf(String.format(Locale.US, "%.2f", ((VetProfile) getItem(position).getVetProfile()).getRating())));
        bundle.putString("services", ((VetProfile) getItem(position).getVetProfile()).getServicesOffered());
        // Missing sitting days are sent as an empty list; otherwise the list is cast to ArrayList,
        // as putStringArrayList takes one.
        bundle.putStringArrayList("sittingDays", (getItem(position).getDaysOfSittings() != null) ? (ArrayList<String>)getItem(position).getDaysOfSittings() : new ArrayList<String>());
        final Intent intent = new Intent(v.getContext(), VetProfileActivity.class);
        intent.putExtra("bundle", bundle);

        // The activity starts only once setCurrentVet reports through onDataFetched; v is final so
        // the callback can use its context.
        PetVetApplication.setCurrentVet(getItem(position), new LocalDSCallbackAdapter() {
            @Override
            public void onDataFetched() {
                v.getContext().startActivity(intent);
            }
        });

    }
}
