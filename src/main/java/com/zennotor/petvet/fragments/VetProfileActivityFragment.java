/*
 * Shows one vet's profile: text fields and the map position come from a bundle in the host
 * activity's intent, the vet's clinic addresses load from a Parse query into a list, and a map
 * marker shows the given location. The options menu marks the vet as a family vet, with at most
 * three per user, or removes that mark, and opens a rating dialog whose result is saved as a
 * Review. The address field, filled asynchronously by PetVetApplication.getCurrentVet, gates the
 * picture, rating and family-vet actions, which do nothing while it is null. The MapView has its
 * create, resume, destroy and low-memory calls forwarded by hand.
 */
package com.zennotor.petvet.fragments;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.adapters.AddressRecyclerAdapter;
import com.zennotor.petvet.interfaces.LocalDSCallbackAdapter;
import com.zennotor.petvet.models.FamilyVets;
import com.zennotor.petvet.models.Review;
import com.zennotor.petvet.models.VetAddress;
import com.zennotor.petvet.models.VetProfile;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import in.pridavex.Common;
import in.pridavex.custom.WrappingLinearLayoutManager;

import java.util.List;

public class VetProfileActivityFragment extends Fragment implements OnMapReadyCallback,
        RateDialogFragment.RateListener {

    @Bind(R.id.map)
    MapView mapView;
    @Bind(R.id.tv_vet_name)
    TextView name;
    @BindDrawable(R.drawable.ic_favorite)
    Drawable favorite;
    @BindDrawable(R.drawable.ic_favorited)
    Drawable favorited;
    @Bind(R.id.rating)
    TextView rating;
    @Bind(R.id.tv_fee)
    TextView fee;
    @Bind(R.id.tv_clinic_name)
    TextView tvClinic;
    @Bind(R.id.tv_experience)
    TextView tvExperience;
    @Bind(R.id.tv_vet_designation)
    TextView tvDesignation;
    @Bind(R.id.bookButton)
    Button book;
    @Bind(R.id.vet_pic)
    RoundedImageView vetPic;
    @Bind(R.id.services)
    TextView services;
    /**
     * Copied from the intent bundle in onCreate; location must be non-null because onMapReady
     * centres the camera and places the marker on it.
     */
    private LatLng location;
    private String vetName;
    private String vetAddress;
    private int vetFee;
    /**
     * Set only by the getCurrentVet callback in onCreateView and stays null until that callback
     * succeeds.
     */
    private VetAddress address;
    private String clinic;
    private String designation;
    private int experience;
    private double ratingValue;
    private String servicesOffered;
    private ProgressDialog loading;
    /**
     * Starts from the bundle's flag and flips only after a successful save or delete of the user's
     * FamilyVets row.
     */
    private boolean isFamilyVet = false;
    private String vetProfileId;
    /**
     * Kept so the save callback in reviewDoctor can dismiss the dialog once the Review is stored.
     */
    RateDialogFragment rateDialogFragment;

    public VetProfileActivityFragment() {
    }

    /**
     * setHasOptionsMenu makes this fragment receive the menu callbacks below. The activity's
     * intent must carry a Bundle extra under "bundle", or the getters fail on null; missing int,
     * double and boolean keys read as 0, 0.0 and false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getActivity().getIntent()
                .getParcelableExtra("bundle");
        location = bundle.getParcelable("latlong");
        vetName = bundle.getString("name");
        vetAddress = bundle.getString("address");
        vetFee = bundle.getInt("fee");
        experience = bundle.getInt("experience");
        clinic = bundle.getString("clinic");
        designation = bundle.getString("designation");
        ratingValue = bundle.getDouble("rating");
        servicesOffered = bundle.getString("services");
        isFamilyVet = bundle.getBoolean("isFamilyVet", false);
        vetProfileId = bundle.getString("vetProfileId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vet_profile, container, false);
        ButterKnife.bind(this, view);
        loading = new ProgressDialog(getContext());
        loading.setMessage("Loading");
        loading.setCancelable(false);
        name.setText(vetName);
        // Display text is built by concatenation, e.g. a fee of 500 shows "Rs. 500" and an
        // experience of 7 shows "7 years".
        fee.setText("Rs. " + vetFee);
        tvExperience.setText(experience + " years");
        tvClinic.setText(clinic);
        tvDesignation.setText(designation);
        // A double joined to an empty string, so 4.5 shows "4.5" and 4 shows "4.0".
        rating.setText(ratingValue + "");
        services.setText(servicesOffered);
        // The vet's clinics; the edit icon of a row opens the booking step for that clinic.
        RecyclerView addressRv = (RecyclerView) view.findViewById(R.id.addressRv);
        addressRv.setLayoutManager(new WrappingLinearLayoutManager(getContext()));
        final AddressRecyclerAdapter addressAdapter = new AddressRecyclerAdapter(getActivity().getSupportFragmentManager());
        addressRv.setAdapter(addressAdapter);
        // Matches VetAddress rows whose vet pointer has this profile's id; a pointer created
        // without data is enough for the comparison. On a query error the list stays empty and
        // nothing is reported.
        ParseQuery<VetAddress> addressQuery = ParseQuery.getQuery(VetAddress.class);
        addressQuery.whereEqualTo("vet", ParseObject.createWithoutData(VetProfile.class, vetProfileId));
        addressQuery.findInBackground(new FindCallback<VetAddress>() {
            @Override
            public void done(List<VetAddress> objects, ParseException e) {
                if (e == null) {
                    addressAdapter.addAddress(objects);
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });
        // Maps initialisation runs before the MapView's own onCreate, and the saved state is
        // passed on so the map can restore itself.
        MapsInitializer.initialize(getActivity());
        mapView.onCreate(savedInstanceState);
        mapView.requestFocusFromTouch();
        // The view may already be on screen when this runs, so the picture goes straight into
        // vetPic. Its url is also written back into the intent's bundle under "imageUrl", where
        // later readers of that bundle can find it.
        PetVetApplication.getCurrentVet(new LocalDSCallbackAdapter() {
            @Override
            public void onDataFetched(ParseObject parseObject, Exception e) {
                if (e == null) {
                    address = (VetAddress) parseObject;
                    if (address != null && ((VetProfile) address.getVetProfile()).getPicture() != null) {
                        Common.loadInBackground(((VetProfile) address.getVetProfile()).getPicture(), vetPic);
                        Bundle bundle = getActivity().getIntent().getParcelableExtra("bundle");
                        bundle.putString("imageUrl", ((VetProfile) address.getVetProfile()).getPicture().getUrl());
                        getActivity().getIntent().putExtra("bundle", bundle);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getMapAsync calls onMapReady once the map is usable. The address branch runs only if the
        // getCurrentVet callback has already finished; then the profile's own services text
        // replaces the bundle's.
        mapView.getMapAsync(this);
        if (address != null) {
            if (((VetProfile) address.getVetProfile()).getPicture() != null) {
                Common.loadInBackground(((VetProfile) address.getVetProfile()).getPicture(), vetPic);
            }
            services.setText(((VetProfile) address.getVetProfile()).getServicesOffered());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMyLocationEnabled(false);
        // The camera jumps without animation to location at zoom level 13.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));
        // Returning null from getInfoWindow keeps the default window frame, while getInfoContents
        // fills its inside with a layout showing the marker's snippet, which is the vet's address.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View v = inflater.inflate(R.layout.map_info_window, null);
                TextView infoText = (TextView) v
                        .findViewById(R.id.mapInfoTv);
                infoText.setText(marker.getSnippet());
                return v;
            }
        });
        // The info window opens right away instead of waiting for a tap on the marker.
        googleMap.addMarker(new MarkerOptions()
                .title(vetName).snippet(vetAddress).position
                        (location)).showInfoWindow();
    }

    /**
     * mapView is bound only once onCreateView has run, hence the null checks in these forwarding
     * methods.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Replaces whatever is in fragmentRoot with the booking wizard and records the step on the
     * back stack, so Back returns to this profile.
     */
    @OnClick(R.id.bookButton)
    public void bookVet() {
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentRoot, new BookVetWizzard(), "BookWizzardOne")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the host's menu holds at least two items, with the favourite action at index 1;
        // the filled icon is applied only when isFamilyVet is true, otherwise the item keeps its
        // current icon.
        menu.getItem(0).setVisible(true);
        menu.getItem(1).setVisible(true);
        if (isFamilyVet) {
            menu.getItem(1).setIcon(favorited);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions start asynchronous work, and the method returns true whichever item was
        // chosen.
        int id = item.getItemId();

        if (id == R.id.action_favourite) {
            if (isFamilyVet) {
                unSetAsFamilyVet(item);
            } else {
                setAsFamilyVet(item);
            }
        }
        if (id == R.id.action_review) {
            // The dialog gets this fragment as its RateListener, so its result comes back through
            // rate.
            rateDialogFragment = RateDialogFragment.newInstance(this);
            rateDialogFragment.show(getActivity().getSupportFragmentManager(), "Rate");
        }
        return true;
    }

    /**
     * Does nothing when address is null. Otherwise it saves a Review of the vet behind address
     * with the whole-number rating, then closes both dialogs and shows a Snackbar that stays until
     * dismissed, carrying the Parse error code on failure.
     */
    private void reviewDoctor(int rating) {
        if (address != null) {
            VetProfile vetProfile = (VetProfile) address.getVetProfile();
            loading.show();
            Review review = new Review();
            review.setReviewer();
            review.setRating(rating);
            review.setVet(vetProfile.getObjectId());
            review.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    loading.dismiss();
                    rateDialogFragment.dismiss();
                    if (e != null) {
                        Snackbar.make(VetProfileActivityFragment.this.getView(), "Error : " + e.getCode(), Snackbar.LENGTH_INDEFINITE).show();
                    } else {
                        Snackbar.make(VetProfileActivityFragment.this.getView(), "Thank you for your feedback.", Snackbar.LENGTH_INDEFINITE).show();
                    }
                }
            });
        }
    }

    /**
     * Counts all FamilyVets rows of the current user first: with a count of 2 the new row is saved
     * and becomes the third, while at 3 or more nothing is saved and a Snackbar explains the
     * limit. The icon and isFamilyVet change only after a successful save, and the progress dialog
     * is dismissed on every path.
     */
    private void setAsFamilyVet(final MenuItem item) {
        if (address != null) {
            loading.show();
            final FamilyVets familyVets = new FamilyVets();
            familyVets.setUser(ParseUser.getCurrentUser());
            familyVets.setVetAddress(address.getObjectId());
            ParseQuery<FamilyVets> familyVetsParseQuery = new ParseQuery<FamilyVets>(FamilyVets.class);
            familyVetsParseQuery.whereEqualTo("user", ParseUser.getCurrentUser());
            familyVetsParseQuery.countInBackground(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    if (e == null) {
                        if (count >= 3) {
                            loading.dismiss();
                            Snackbar.make(VetProfileActivityFragment.this.getView(), "You already have 3 vets as your family vet.", Snackbar.LENGTH_SHORT).show();
                        } else {
                            familyVets.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    loading.dismiss();
                                    if (e == null) {
                                        isFamilyVet = true;
                                        item.setIcon(favorited);
                                    }
                                }
                            });
                        }
                    } else {
                        loading.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Finds the first FamilyVets row linking this vet address to the current user and deletes it;
     * if no row matches, Parse reports an error and only the progress dialog closes. The icon and
     * isFamilyVet revert only after a successful delete.
     */
    private void unSetAsFamilyVet(final MenuItem item) {
        if (address != null) {
            loading.show();
            ParseQuery<FamilyVets> familyVetsParseQuery = new ParseQuery<FamilyVets>(FamilyVets.class);
            familyVetsParseQuery.whereEqualTo("vetAddress", address.getObjectId());
            familyVetsParseQuery.whereEqualTo("user", ParseUser.getCurrentUser());
            familyVetsParseQuery.getFirstInBackground(new GetCallback<FamilyVets>() {
                @Override
                public void done(FamilyVets familyVets, ParseException e) {
                    if (e == null) {
                        familyVets.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                loading.dismiss();
                                if (e == null) {
                                    isFamilyVet = false;
                                    item.setIcon(favorite);
                                }
                            }
                        });
                    } else {
                        loading.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void rate(float value) {
        // The cast drops the fraction, so a rating of 3.5 becomes 3.
        int rateValue = (int) value;
        reviewDoctor(rateValue);
    }
}
