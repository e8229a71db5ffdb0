/*
 * Lists pending pet-share requests inside the pet list's notification row and lets the user accept
 * or decline each one. Items are held in a plain list changed through add, remove and clear, none
 * of which notify the RecyclerView. A button tap calls the Parse cloud function acceptPet with the
 * request's ids and the chosen status while a non-cancelable progress dialog is shown. On success
 * the request is removed and the list redrawn; on failure the error message appears in a Snackbar.
 */
package com.zennotor.petvet.adapters;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennotor.petvet.R;
import com.zennotor.petvet.models.SharePets;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedPetsNotificationAdapter extends RecyclerView.Adapter<SharedPetsNotificationAdapter.ViewHolder> {

  List<SharePets> sharedPetsNotification = new ArrayList<SharePets>();

  public SharedPetsNotificationAdapter() {

  }

  // Create new views (invoked by the layout manager)
  @Override
  public SharedPetsNotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
    // create a new view
    View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_pet_list_item, parent, false);

    ViewHolder vh = new ViewHolder(rootView);
    return vh;
  }

  // Replace the contents of a view (invoked by the layout manager)
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // - get element from your dataset at this position
    // - replace the contents of the view with that element
    holder.sharePets = getItem(position);
    // A request with no pet shows a fallback name. The sender from getFrom() must be non-null, and
    // a missing userDetails object gives a fallback owner text.
    holder.name.setText(getItem(position).getPet()!=null?getItem(position).getPet().getName():"Pet Name not available");
    holder.petOwner.setText(getItem(position).getFrom().getParseObject("userDetails")!=null?getItem(position).getFrom().getParseObject("userDetails").getString("name"):"Owner Details not available");
    // Without a pet or a photo the URL is the empty string, and Ion is still asked to load it into
    // the image view.
    String petPicUrl = getItem(position).getPet()!=null && getItem(position).getPet().getPhoto()!=null?getItem(position).getPet().getPhoto().getUrl():"";
    Ion.with(holder.petPic).load(petPicUrl);
  }

  /**
   * None of the list mutators notify observers, so callers must call notifyDataSetChanged or
   * similar afterwards.
   */
  public void add(List<SharePets> sharePetsList){
    sharedPetsNotification.addAll(sharePetsList);
  }

  public void add(SharePets sharePets){
    sharedPetsNotification.add(sharePets);
  }

  public void remove(SharePets sharePets){
    sharedPetsNotification.remove(sharePets);
  }

  public void clear(){
    sharedPetsNotification.clear();
  }

  public SharePets getItem(int position){
    return sharedPetsNotification.get(position);
  }
  // Return the size of your dataset (invoked by the layout manager)
  @Override
  public int getItemCount() {
    return sharedPetsNotification.size();
  }

  // Provide a reference to the views for each data item
  public class ViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.pet_photo)
    RoundedImageView petPic;
    @Bind(R.id.pet_name)
    TextView name;
    @Bind(R.id.pet_owner)
    TextView petOwner;
    @Bind(R.id.accept)
    Button accept;
    @Bind(R.id.decline)
    Button decline;
    SharePets sharePets;
    public ViewHolder(View rootView) {
      super(rootView);
      // itemView is the same view as rootView, since the super constructor stores it.
      ButterKnife.bind(this, itemView);

    }

    @OnClick(R.id.accept)
    public void accepted(View view){
       // The Snackbar shows the chosen status right away, before the cloud call has answered.
       acceptPet("accepted");
       Snackbar.make(view,"accepted",Snackbar.LENGTH_LONG).show();
    }
    @OnClick(R.id.decline)
    public void declined(View view){
      acceptPet("declined");
      Snackbar.make(view,"declined",Snackbar.LENGTH_LONG).show();
    }

    private void acceptPet(String status){
      final ProgressDialog progressDialog = new ProgressDialog(itemView.getContext());
      progressDialog.setMessage("Please wait...");
      progressDialog.setCancelable(false);
      progressDialog.show();
      Map<String, String> params = new HashMap<String, String>();
      // sharePets is the request bound last to this holder, and its pet must be non-null here.
      // accessType is sent in its string form.
      params.put("petId", sharePets.getPet().getObjectId() );
      params.put("toUserId", ParseUser.getCurrentUser().getObjectId());
      params.put("accessType",""+sharePets.getAccessType());
      params.put("sharePetId",sharePets.getObjectId());
      params.put("status",status);
      ParseCloud.callFunctionInBackground("acceptPet", params, new FunctionCallback<ParseObject>() {
        @Override
        public void done(ParseObject object, ParseException e) {
          // the dialog is not cancelable, so it is closed on failure too
          if(itemView.getContext()!=null){

            progressDialog.dismiss();
          }
          // On success the request is removed through remove, matching by equals, and the whole
          // nested list is redrawn.
          if(e==null){
            remove(sharePets);
            notifyDataSetChanged();
          } else {
            Snackbar.make(itemView, e.getMessage(), Snackbar.LENGTH_LONG).show();
          }
        }
      });
    }

  }

}
