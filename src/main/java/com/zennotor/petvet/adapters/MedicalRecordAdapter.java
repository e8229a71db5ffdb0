/*
 * Displays MedicalRecords from a Parse query through ParseUltimateRecyclerQueryAdapter, one card
 * per record with visit date, vet, purpose, diagnosis, notes and an optional prescription image.
 * Each holder keeps the record it shows. Tapping the card stores that record in PetVetApplication
 * and starts AddMedicalRecords in update mode, while the overflow icon's context menu offers
 * Delete. Delete shows a blocking progress dialog and deletes the record in the background. On
 * success it reloads the query through refresh; a failure is shown in a Snackbar on the row.
 */
package com.zennotor.petvet.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.AddMedicalRecords;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.models.MedicalRecords;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseQueryAdapter;

import in.pridavex.Common;

/**
 * Query-backed recycler adapter for {@link com.zennotor.petvet.models.MedicalRecords}.
 */

public class MedicalRecordAdapter extends ParseUltimateRecyclerQueryAdapter<MedicalRecords, MedicalRecordAdapter.ViewHolder> {

    /**
     * Extra key under which onClick sends UPDATE_NOTE to AddMedicalRecords.
     */
    public final static String START_FOR = "START_FOR";
    public final static String NEW_NOTE = "NEW_NOTE";
    public final static String UPDATE_NOTE = "UPDATE_NOTE";

    public MedicalRecordAdapter(ParseQueryAdapter.QueryFactory<MedicalRecords> queryFactory, boolean objectWise) {
        super(queryFactory, objectWise);

    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medical_record_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public int getAdapterItemCount() {
        return 0;
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Stored first so that the card tap and Delete act on the record this recycled holder now
        // shows.
        holder.medicalRecords = getItem(position);
        // The visit date is read by its raw key "dateOfVisit" and formatted by
        // Common.convertDateToString.
        holder.date.setText(Common.convertDateToString(getItem(position).getDate("dateOfVisit")));
        holder.vetName.setText(getItem(position).getVet());
        holder.purpose.setText(getItem(position).getPurpose());
        holder.diagnosis.setText(getItem(position).getDiagnosis());
        holder.additionalInfo.setText(getItem(position).getAdditionalInfo());

        // Visibility is set in both branches because a recycled holder may still carry the state
        // of a record bound earlier. When there is a prescription, Common.loadInBackground loads
        // the image asynchronously.
        if (getItem(position).getPrescription() == null) {
            holder.prescription.setVisibility(View.GONE);
        } else {
            holder.prescription.setVisibility(View.VISIBLE);
            Common.loadInBackground(getItem(position).getPrescription(), holder.prescription);
        }
    }

    /**
     * Re-runs the query with loadObjects. deleteCurrentRecord calls this after a successful
     * delete, so the adapter reloads its rows from the query.
     */
    public void refresh() {
        loadObjects();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }


    /**
     * Non-static so that deleteCurrentRecord can call the enclosing adapter's refresh.
     */
    public class ViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {

        @Bind(R.id.dateOfVisitTV)
        TextView date;
        @Bind(R.id.vetNameTv)
        TextView vetName;
        @Bind(R.id.purposeTv)
        TextView purpose;
        @Bind(R.id.diagnosisTv)
        TextView diagnosis;
        @Bind(R.id.additionalInfoTv)
        TextView additionalInfo;
        @Bind(R.id.prescription)
        ImageView prescription;
        @Bind(R.id.cardView)
        LinearLayout cardView;
        @Bind(R.id.overflow)
        ImageView overflow;
        /**
         * Rebuilt each time the overflow menu is created, and dismissed in the delete callback
         * whether or not the delete failed.
         */
        ProgressDialog loading;
        MedicalRecords medicalRecords;
        public ViewHolder(View item) {

            super(item);
            ButterKnife.bind(this, item);
            cardView.setOnClickListener(ViewHolder.this);

            // The dialog is built with the menu because the Delete item's listener shows it; a
            // long press opens the menu without a tap.
            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    v.showContextMenu();

                }
            });

            overflow.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    loading = new ProgressDialog(v.getContext());
                    loading.setMessage("Deleting...");
                    loading.setCancelable(false);
                    MenuItem delete = menu.add("Delete");
                    delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Shown before the delete starts. Because it cannot be cancelled, the
                            // screen waits until the callback dismisses it.
                            loading.show();
                            deleteCurrentRecord();
                            return true;
                        }
                    });
                }
            });

        }

        @Override
        public void onClick(View v) {
            // The record is handed over through PetVetApplication rather than the Intent, and it
            // is set before startActivity is called.
            Intent intent = new Intent(v.getContext(), AddMedicalRecords.class);
            intent.putExtra(START_FOR, UPDATE_NOTE);

            PetVetApplication.setCurrentMedicalRecord(medicalRecords);
            v.getContext().startActivity(intent);
        }

        private void deleteCurrentRecord() {
            medicalRecords.deleteInBackground(new DeleteCallback() {
                @Override
                public void done(ParseException e) {

                    loading.dismiss();
                    // On success only the list is reloaded; the dialog has already been dismissed
                    // above for both outcomes.
                    if (e == null) {
                        // Notify user & update recycler view
                        refresh();

                    } else {
                        // Notify User
                        if ("object not found for update".equals(e.getMessage())) {
                            Snackbar.make(itemView, "Sorry, you are not authorized to delete the pet\u2019s profile.", Snackbar.LENGTH_INDEFINITE).show();
                        } else {
                            Snackbar.make(itemView, e.getMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }
}
