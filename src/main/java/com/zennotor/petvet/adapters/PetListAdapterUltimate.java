/*
 * Shows a list of pets loaded by a Parse query, with one extra row at the top that holds a nested
 * list of incoming pet-share requests. Position 0 always maps to the notification view type and
 * every other position maps to a pet row. The notification row hosts the
 * SharedPetsNotificationAdapter created in the constructor, and that adapter is redrawn each time
 * the row is bound. Pet rows take part in the fragment's static multi-selector: a tap opens pet
 * details once the pet is loaded, and a long press starts the action mode set through
 * setActionModeListener.
 */
package com.zennotor.petvet.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.ButterKnife;

import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.zennotor.petvet.PetDetails;
import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.fragments.PetListFragment;
import com.zennotor.petvet.interfaces.LocalDSCallbackAdapter;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.SharePets;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.ParseQueryAdapter;
import com.parse.ParseUser;

import in.pridavex.Common;
import in.pridavex.custom.WrappingLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PetListAdapterUltimate extends PetListQueryAdapter<Pets,RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on when holders are created and
     * bound.
     */
    private final static int NOTIFICATION = 1;
    private final static int PETS = 2;

    /**
     * Holds the most recently constructed adapter; each new instance overwrites it.
     */
    public static PetListAdapterUltimate adapter = null;
    public SharedPetsNotificationAdapter sharedPetsNotificationAdapter = null;
    public List<SharePets> notification = new ArrayList<SharePets>();
    public ModalMultiSelectorCallback mDeleteShare = null;
    int accentColor;
    View rootView = null;

    public PetListAdapterUltimate(ParseQueryAdapter.QueryFactory<Pets> queryFactory, boolean hasStableIds) {
        super(queryFactory, hasStableIds);
        adapter = this;
        sharedPetsNotificationAdapter = new SharedPetsNotificationAdapter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if(viewType==NOTIFICATION) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_pet_recycler, parent, false);
            accentColor = getThemeAccentColor(rootView.getContext());
            vh = new NotificationViewHolder(rootView);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pet_list_item,parent,false);
            accentColor = getThemeAccentColor(view.getContext());
            vh = new ViewHolder(view);
        }
        return vh;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (getItemViewType(i)==NOTIFICATION) {
            NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;
            // The notification row holds no per-position data; binding it only tells the nested
            // adapter to redraw its requests.
            sharedPetsNotificationAdapter.notifyDataSetChanged();
        }else if(getItemViewType(i)==PETS) {
            ViewHolder petViewHolder = (ViewHolder) viewHolder;
            // The shared icon shows only when the pet's sharedTo list contains the current user's
            // id, and a null list hides it. ParseUser.getCurrentUser() must be non-null here.
            if (getItem(i).getSharedTo() != null && getItem(i).getSharedTo().contains(ParseUser.getCurrentUser().getObjectId())) {
                petViewHolder.sharedIcon.setVisibility(View.VISIBLE);
            } else {
                petViewHolder.sharedIcon.setVisibility(View.GONE);
            }
            getItem(i).getACL();
            petViewHolder.pet = getItem(i);
            petViewHolder.name.setText(getItem(i).getName());
            // A null gender gives "NA" with no comma. Otherwise the text is the gender, a comma,
            // then the age from the birth date, so a pet with no birth date shows just "Female, ".
            petViewHolder.sex.setText((getItem(i).getGender()==null?"NA":getItem(i).getGender()+", ")+(getItem(i).getDOB()!=null?Common.getAge(getItem(i).getDOB()):""));
            // Zero parts are dropped. A height printing as 30 with a weight of 4 gives "30 cm, 4
            // Kg", a height of 0 gives "4 Kg", and both 0 give an empty line. Neither value may be
            // null, since doubleValue is called on it.
            petViewHolder.height.setText((getItem(i).getCurrentHeight().doubleValue()==0.0?"":getItem(i).getCurrentHeight ()+" cm, ")+(getItem(i).getCurrentWeight().doubleValue()==0.0?"":getItem(i).getCurrentWeight()+" Kg"));
            // Without a photo the bound placeholder is shown at once; otherwise the photo is
            // handed to Common.loadInBackground together with the image view.
            if (getItem(i).getPhoto() == null){
                petViewHolder.petPhoto.setImageDrawable( petViewHolder.placeholder );
            } else {
                Common.loadInBackground(getItem(i).getPhoto(), petViewHolder.petPhoto);
            }
        }
    }
    @Override
    public int getItemCount() {
        return getItems().size();
    }

    @Override
    public Pets getItem(int position){
        return getItems().get(position);

    }

    public void addNotification(List<SharePets> sharePetsNotification){
        notification.addAll(sharePetsNotification);
    }

    /**
     * Maps each selected adapter position to its pet, keeping their order. An empty list gives an
     * empty result, and an out-of-range position throws from getItems().get.
     */
    public List<Pets> getSelectedPets( List<Integer>selectedPositions) {
        List<Pets> petsList = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            petsList.add(getItem(selectedPositions.get(i)));
        }
        return petsList;
    }

    public class ViewHolder extends SwappingHolder implements View.OnClickListener,View.OnLongClickListener {
        @Bind(R.id.pet_name) TextView name;
        @Bind(R.id.pet_photo) RoundedImageView petPhoto;
        @Bind(R.id.pet_age) TextView age;
        @Bind(R.id.petWidget) RelativeLayout cardView;
        @Bind(R.id.pet_sex) TextView sex;
        @Bind(R.id.pet_weight) TextView weight;
        @Bind(R.id.pet_height) TextView height;
        @Bind(R.id.sharedIcon) ImageView sharedIcon;
        @BindDrawable( R.drawable.user_placeholder_male )Drawable placeholder;
        Pets pet = null;

        public ViewHolder( View itemView) {
            // Registers with the fragment's static multi-selector, which must exist before any pet
            // row is created. Clearing the state-list animators and both background drawables
            // removes the holder's own selection visuals in both modes.
            super(itemView, PetListFragment.mMultiSelector);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setSelectionModeStateListAnimator(null);
                setDefaultModeStateListAnimator(null);
            }
            setSelectionModeBackgroundDrawable(null);
            setDefaultModeBackgroundDrawable(null);
            ButterKnife.bind(this,itemView);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);
        }
        @Override
        public void onClick(final View v) {
            // tapSelection returns true when the selector is in selection mode and has toggled
            // this row; only otherwise does the tap open details. The activity starts only after
            // setCurrentPet reports the pet's data as fetched.
            if (!PetListFragment.mMultiSelector.tapSelection(this)) {
                final Intent petDetailsIntent = new Intent(v.getContext(), PetDetails.class);
                PetVetApplication.setCurrentPet(pet, new LocalDSCallbackAdapter() {
                    @Override
                    public void onDataFetched() {
                        v.getContext().startActivity(petDetailsIntent);
                    }
                });
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // With no action-mode callback set, the long press is not consumed. Otherwise the
            // context must be an AppCompatActivity; the started mode is stored in the fragment's
            // static field and this row is marked selected.
            if (mDeleteShare != null) {
                PetListFragment.mMode = ((AppCompatActivity) v.getContext()).startSupportActionMode(mDeleteShare);
                PetListFragment.mMultiSelector.setSelected(this, true);
                return true;
            }
            return false;
        }

    }

    public void setActionModeListener(ModalMultiSelectorCallback modalMultiSelectorCallback){
        mDeleteShare = modalMultiSelectorCallback;
    }


    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.shared_pet_recycler_view)
        RecyclerView sharedPetRV;
        WrappingLinearLayoutManager sharedPetNotificationLayout =  null;

        public NotificationViewHolder(View rootView) {
            super(rootView);
            ButterKnife.bind(this,rootView);
            // The nested list gets a wrapping layout manager, no nested scrolling, no fixed size
            // and the shared notification adapter, so every notification holder shows the same
            // request list.
            sharedPetNotificationLayout = new WrappingLinearLayoutManager(null);
            sharedPetRV.setLayoutManager(sharedPetNotificationLayout);
            sharedPetRV.setNestedScrollingEnabled(false);
            sharedPetRV.setHasFixedSize(false);
            sharedPetRV.setAdapter(sharedPetsNotificationAdapter);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (position==0)? NOTIFICATION:PETS;
    }

    public SharedPetsNotificationAdapter getSharedPetsNotificationAdapter(){
        return sharedPetsNotificationAdapter;
    }

    /**
     * Resolves colorAccent against the context's theme with references followed, and returns the
     * resolved value's raw data, which holds the colour when the attribute resolves to one.
     */
    public static int getThemeAccentColor(final Context context) {
        final TypedValue value = new TypedValue ();
        context.getTheme ().resolveAttribute (R.attr.colorAccent, value, true);
        return value.data;
    }
}
