/*
 * Shows a list of SharePets records, each as the pet's name and photo, the first recipient and the
 * share status. The list is filled and trimmed through add, remove and clear, and none of these
 * notifies the RecyclerView, so callers must do so. Missing pet or recipient data falls back to
 * fixed placeholder text.
 */
package com.zennotor.petvet.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zennotor.petvet.R;
import com.zennotor.petvet.models.SharePets;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ConnectedPeopleAdapter extends RecyclerView.Adapter<ConnectedPeopleAdapter.ViewHolder> {

    List<SharePets> sharedPetsNotification = new ArrayList<SharePets>();

    @Override
    public ConnectedPeopleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_connected_people_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A null pet gives the placeholder; a non-null pet's name is set as it is.
        holder.name.setText(getItem(position).getPet() != null ? getItem(position).getPet().getName() : "Pet Name not available");

        // Only the first recipient is shown; a non-null getTo() must have at least one element.
        holder.sharedTo.setText(getItem(position).getTo() != null ? getItem(position).getTo().get(0) : "Details not available");

        // With no pet or no photo the url is the empty string, so Ion.load is still called for
        // every row, including rows without a photo.
        String url = getItem(position).getPet() != null && getItem(position).getPet().getPhoto() != null ?
                getItem(position).getPet().getPhoto().getUrl() : "";

        Ion.with(holder.petPic).load(url);

        // Status is set with no null check; no placeholder applies here.
        holder.status.setText(getItem(position).getStatus());

    }

    public void add(List<SharePets> petsList) {
        sharedPetsNotification.addAll(petsList);
    }

    public void add(SharePets sharePets) {
        sharedPetsNotification.add(sharePets);
    }

    public void remove(SharePets sharePets) {
        sharedPetsNotification.remove(sharePets);
    }

    /**
     * Takes an int, so List.remove(int) removes by index, while remove(SharePets) removes the
     * first equal element.
     */
    public void remove(int position) {
        sharedPetsNotification.remove(position);
    }

    public void clear() {
        sharedPetsNotification.clear();
    }

    public SharePets getItem(int position) {
        return sharedPetsNotification.get(position);
    }

    @Override
    public int getItemCount() {
        return sharedPetsNotification.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.pet_photo)
        RoundedImageView petPic;

        @Bind(R.id.pet_name)
        TextView name;

        @Bind(R.id.sharedTo)
        TextView sharedTo;

        @Bind(R.id.status)
        TextView status;

        @Bind(R.id.removable)
        CardView mRemoveableView;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Exposes the bound removable card to code outside the holder.
         */
        public View getSwipableView() {
            return mRemoveableView;
        }
    }
}
