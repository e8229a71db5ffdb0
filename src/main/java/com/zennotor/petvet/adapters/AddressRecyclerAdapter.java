/*
 * Lists VetAddress entries from an in-memory list and renders each as a clinic name, an address
 * line and a string of opening hours. addAddress and clear change the list without notifying the
 * RecyclerView, so callers must notify it themselves before rows update. Each bound holder keeps
 * its VetAddress. Tapping the edit icon opens a BookVetWizzard for that address and its vet
 * profile, pushed through the static fragmentManager onto the back stack.
 */
package com.zennotor.petvet.adapters;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.R;
import com.zennotor.petvet.fragments.BookVetWizzard;
import com.zennotor.petvet.models.VetAddress;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AddressRecyclerAdapter extends RecyclerView.Adapter<AddressRecyclerAdapter.ViewHolder> {

    public final static int EditAddress = 2;
    /**
     * Static because the static ViewHolder cannot reach an adapter instance. Every constructor
     * call overwrites it, so all holders use the manager given to the most recently built adapter.
     */
    private static FragmentManager fragmentManager;
    private List<VetAddress> vetAddressList = new ArrayList<VetAddress>();

    public AddressRecyclerAdapter(FragmentManager manager) {
        this.fragmentManager = manager;
    }

    @Override
    public AddressRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_address_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String morningStart, morningEnd, afternoonStart, afternoonEnd, eveningStart, eveningEnd, stime = "";

        morningStart = getItem(position).getMorningStart() != null ? getItem(position).getMorningStart() : "";
        morningEnd = getItem(position).getMorningEnd() != null ? getItem(position).getMorningEnd() : "";

        afternoonStart = getItem(position).getAfternoonStart() != null ? getItem(position).getAfternoonStart() : "";
        afternoonEnd = getItem(position).getAfternoonEnd() != null ? getItem(position).getAfternoonEnd() : "";

        eveningStart = getItem(position).getEveningStart() != null ? getItem(position).getEveningStart() : "";
        eveningEnd = getItem(position).getEveningEnd() != null ? getItem(position).getEveningEnd() : "";

        // getAddress() is dereferenced with no null check, so it must be non-null. Example:
        // address "A" and locality "B" give "A, B"; an empty address with a null locality gives an
        // empty line.
        String address = !getItem(position).getAddress().isEmpty() ? getItem(position).getAddress() + ", " : "";

        address += getItem(position).getLocality() != null ? getItem(position).getLocality() : "";

        holder.address.setText(address);
        holder.clinicName.setText(getItem(position).getClinicName() != null ? getItem(position).getClinicName() : "");

        // A time slot is appended only when both of its ends are non-null. Morning and afternoon
        // add a trailing ", " and evening adds none, so morning "9"/"12" with evening "5"/"8" and
        // no afternoon yields "9 - 12, 5 - 8".
        if (getItem(position).getMorningEnd() != null && getItem(position).getMorningStart() != null) {
            stime += morningStart + " - " + morningEnd + ", ";
        }

        if (getItem(position).getAfternoonStart() != null && getItem(position).getAfternoonEnd() != null) {
            stime += afternoonStart + " - " + afternoonEnd + ", ";
        }

        if (getItem(position).getEveningStart() != null && getItem(position).getEveningEnd() != null) {
            stime += eveningStart + " - " + eveningEnd;
        }

        // This matches only when all three slots were appended with empty strings at both ends: "
        // - , " + " - , " + " - ". If all six times are null, stime stays empty and the row shows
        // blank text.
        if (stime.equals(" - ,  - ,  - ")) {
            stime = "Time Not Available";
        }
        holder.sittings.setText(stime);
        holder.sittings.setVisibility(View.VISIBLE);
        // Kept so that onClick opens the wizard for the row this recycled holder currently shows.
        holder.vetAddress = getItem(position);

    }


    @Override
    public int getItemCount() {
        return vetAddressList.size();
    }

    public VetAddress getItem(int position) {
        return vetAddressList.get(position);
    }

    public void addAddress(List<VetAddress> vetAddressList) {
        this.vetAddressList.addAll(vetAddressList);
    }

    public void addAddress(VetAddress vetAddress) {
        this.vetAddressList.add(vetAddress);
    }

    public void clear() {
        vetAddressList.clear();
    }

    public static class ViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {

        @Bind(R.id.address)
        TextView address;
        @Bind(R.id.sittings)
        TextView sittings;
        @Bind(R.id.editAddress)
        ImageView editAddress;
        @Bind(R.id.clinicName)
        TextView clinicName;
        View itemView;
        VetAddress vetAddress;
        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            this.itemView = v;
            editAddress.setOnClickListener(ViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.editAddress:
                    // Needs vetAddress bound and its vet profile non-null. getArguments() on the
                    // next line is used unchecked, so this relies on newInstance attaching a
                    // Bundle.
                    BookVetWizzard wizzard = BookVetWizzard.newInstance(vetAddress.getObjectId(), vetAddress.getVetProfile().getObjectId());
                    // The name that the booking's confirmation shows is this clinic's.
                    wizzard.getArguments().putString("clinic", vetAddress.getClinicName());
                    // Replaces whatever sits in fragmentRoot and adds to the back stack, so Back
                    // returns to this list.
                    fragmentManager.beginTransaction().replace(R.id.fragmentRoot, wizzard, "BookWizzardOne").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();
                    break;
            }
        }
    }
}
