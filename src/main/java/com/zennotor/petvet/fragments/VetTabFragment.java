/*
 * Shows the vet tab: the user's next active appointment, their family vet card, and a list of
 * verified vets within 10 km of the device location. Each part is filled from asynchronous Parse
 * queries. onCreateView binds the views with ButterKnife, hides the family vet card, then starts
 * all three queries, whose callbacks later fill or reveal the bound views. SmartLocation fixes
 * arrive in onLocationUpdated, which stores the fix in location, reruns the nearby search and
 * reverse-geocodes the fix to label the list with its sub-locality. Tapping the family vet card
 * stores that vet through PetVetApplication and opens VetProfileActivity with the vet's details in
 * a bundle.
 */
package com.zennotor.petvet.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennotor.petvet.PetVetApplication;
import com.zennotor.petvet.R;
import com.zennotor.petvet.VetProfileActivity;
import com.zennotor.petvet.adapters.VetSearchAdapter;
import com.zennotor.petvet.interfaces.LocalDSCallbackAdapter;
import com.zennotor.petvet.models.Appointments;
import com.zennotor.petvet.models.FamilyVets;
import com.zennotor.petvet.models.VetAddress;
import com.zennotor.petvet.models.VetProfile;
import com.google.android.gms.maps.model.LatLng;
import com.makeramen.roundedimageview.RoundedImageView;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import in.pridavex.Common;
import in.pridavex.ItemClickSupport;
import in.pridavex.custom.WrappingLinearLayoutManager;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Passes itself to SmartLocation in startLocation as the listener, so every fix comes in through
 * onLocationUpdated.
 */
public class VetTabFragment extends Fragment implements OnLocationUpdatedListener{

    private static final String FAMILY_VET = "familyVet";

    @Bind(R.id.vet_recycler_view)
    RecyclerView vetRv;

    @Bind(R.id.vetsLocationSeparator)
    TextView vetsLocationSeparator;

    @Bind(R.id.familyVetCardView)
    CardView familyVetCardView;

    @Bind(R.id.txtPet)
    TextView appointmentPetName;

    @Bind(R.id.txtWhen)
    TextView appointmentWhen;

    @Bind(R.id.txtVet)
    TextView appointmentVet;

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

    @Bind(R.id.appointmentsCard)
    CardView appointmentsCard;

    @Bind(R.id.famVetOptions)
    RelativeLayout famVetOptions;

    @Bind(R.id.emptyVetListView)
    RelativeLayout emptyVetView;

    /**
     * Shown in vetPic when the family vet's profile has no picture.
     */
    @BindDrawable(R.drawable.user_placeholder_male)
    Drawable placeholder;

    LinearLayoutManager linearLayoutManager;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Recreated on every startLocation call. It is kept so onActivityResult can pass the result of
     * the location-settings check back to it.
     */
    private LocationGooglePlayServicesProvider provider;

    private String mParam1;
    private String mParam2;
    /**
     * Replaced by a new adapter each time a nearby search completes.
     */
    VetSearchAdapter vetSearchAdapter = null;
    Location l = null;
    ParseObject familyVet = null ;


    /**
     * Gets a new instance of VetTabFragment
     *
     * @param param1 The param
     * @param param2 The param2
     *
     * @return A new instance of fragment VetTabFragment.
     */
    public static VetTabFragment newInstance(String param1, String param2) {
        VetTabFragment fragment = new VetTabFragment();
        // Arguments go in a Bundle rather than through the constructor because the framework
        // recreates fragments with the empty constructor and restores only the arguments. onCreate
        // reads them back.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public VetTabFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There are no arguments when the fragment was built with the constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Location updates start here, so again after onStop, and on a null fix. onStop and
        // onDestroy stop them.
        startLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_vet_tab, container, false);
        // Binding must come before the following lines and the three queries, because they all use
        // bound fields.
        ButterKnife.bind(this, view);
        vetRv.setLayoutManager(new WrappingLinearLayoutManager(getContext()));
        vetRv.setNestedScrollingEnabled(false);
        // The list's size may change because each completed search swaps in a new adapter with a
        // different item count.
        vetRv.setHasFixedSize(false);
        // The card stays hidden until the innermost callback of getFamilyVet reveals it, so a user
        // with no family vet never sees an empty card.
        familyVetCardView.setVisibility(View.GONE);
        getAppointments();
        getFamilyVet();
        // Runs here before any fix has arrived, so location may still be null. onLocationUpdated
        // reruns it for each new fix.
        searchVetsNearby();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // provider is null until the first onStart. The result of the location-settings check it
        // requested is passed on to it.
        if (provider != null) provider.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopLocation();
        // Stops both location updates and pending reverse geocoding while the fragment is not
        // visible.
        SmartLocation.with(getActivity()).geocoding().stop();
    }

    private void startLocation() {
        // Each call builds a new provider and drops the old one. stopLocation stops updates
        // through SmartLocation.with, not through this field.
        provider = new LocationGooglePlayServicesProvider();
        // Has the provider check the device's location settings. The outcome returns through
        // onActivityResult.
        provider.setCheckLocationSettings(true);

        SmartLocation smartLocation = new SmartLocation.Builder(getActivity()).logging(true).build();

        // start(this) sends every fix to onLocationUpdated.
        smartLocation.location(provider).start(this);
    }

    /**
     * The latest non-null fix. Only onLocationUpdated writes it and searchVetsNearby reads it; it
     * is null until the first fix.
     */
    private Location location = null;
    LatLng latLng;
    @Override
    public void onLocationUpdated(final Location newLocation) {
        // A null fix starts location again with a fresh provider instead of searching.
        if (newLocation == null){
            startLocation();
        }else{
            location  = newLocation;
            // searchVetsNearby also calls setSubAreaText for this fix, so the label can be set
            // twice for one fix. Both paths derive it the same way.
            searchVetsNearby();
            if (location != null) {
                final String text = String.format("Latitude %.6f, Longitude %.6f", newLocation.getLatitude(), newLocation.getLongitude());

                SmartLocation.with(getActivity()).geocoding().reverse(newLocation, new OnReverseGeocodingListener() {
                    @Override
                    public void onAddressResolved(Location original, List<Address> results) {
                        // Only the first address is used. With no results the label keeps its
                        // previous text.
                        if (!results.isEmpty()) {
                            Address result = results.get(0);
                            StringBuilder builder = new StringBuilder(text);
                            builder.append("\n[Reverse Geocoding] ");
                            List<String> addressElements = new ArrayList<>();

                            // getMaxAddressLineIndex is inclusive, hence the <=. It is -1 when the
                            // address has no lines, and the loop then adds nothing.
                            for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
                                addressElements.add(result.getAddressLine(i));
                            }

                            builder.append(TextUtils.join(", ", addressElements));
                            vetsLocationSeparator.setText("Vets in " + result.getSubLocality());
                        }
                    }
                });
            }
        }
    }

    /**
     * Does the same reverse-geocoding step as onLocationUpdated for the given location, setting
     * the list label to "Vets in " plus the first result's sub-locality.
     */
    private void setSubAreaText(Location location_){
        final String text = String.format("Latitude %.6f, Longitude %.6f", location_.getLatitude(), location_.getLongitude());
        SmartLocation.with(getActivity()).geocoding().reverse(location_, new OnReverseGeocodingListener() {
            @Override
            public void onAddressResolved(Location original, List<Address> results) {
                if (!results.isEmpty()) {
                    Address result = results.get(0);
                    StringBuilder builder = new StringBuilder(text);
                    builder.append("\n[Reverse Geocoding] ");
                    List<String> addressElements = new ArrayList<>();

                    for (int i = 0; i <= result.getMaxAddressLineIndex(); i++) {
                        addressElements.add(result.getAddressLine(i));
                    }

                    builder.append(TextUtils.join(", ", addressElements));
                    vetsLocationSeparator.setText("Vets in " + result.getSubLocality());
                }
            }
        });
    }

    /**
     * Called from both onStop and onDestroy, so a stop usually follows an earlier stop.
     */
    private void stopLocation() {
        SmartLocation.with(getActivity()).location().stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocation();
    }

    /**
     * Queries addresses near the current fix whose vet pointer matches the profile query, then
     * puts the results in a new list adapter.
     */
    private void searchVetsNearby() {
        ParseGeoPoint parseGeoPoint = null;
        // Returns early only when location is the very same object SmartLocation reports as its
        // last location, because == compares references, not coordinates.
        if (SmartLocation.with(getContext()).location().getLastLocation() != null && location != null
                && location == SmartLocation.with(getContext()).location().getLastLocation()) {
            // skip when the location is the same as the last known one
            return;
        }
        // With no fix yet, the geo point stays null and no label is set.
        if (location != null){
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            parseGeoPoint = new ParseGeoPoint(latitude, longitude);
            setSubAreaText(location);
        }

        ParseQuery<VetProfile> vetProfileParseQuery = new ParseQuery<VetProfile>(VetProfile.class);
        vetProfileParseQuery.whereMatches("cannonicalFullName", "");
        // Only verified profiles match. include("vet") fetches the profile's vet pointer along
        // with each match.
        vetProfileParseQuery.whereEqualTo("isVerified", true);
        vetProfileParseQuery.include("vet");

        final ParseQuery<VetAddress> vetAddressParseQuery = new ParseQuery<VetAddress>(VetAddress.class);
        // Filters on each address's location field with a 10.0 km radius around the fix. For
        // example, an address 9.5 km away matches and one 10.5 km away does not.
        vetAddressParseQuery.whereWithinKilometers("location", parseGeoPoint, 10.0);

        vetAddressParseQuery.include("vet");
        // "vet.vet" also pulls the profile's own vet pointer, so both levels arrive with the
        // results and need no separate fetch.
        vetAddressParseQuery.include("vet.vet");
        // Keeps only addresses whose vet pointer is a profile matched by vetProfileParseQuery.
        vetAddressParseQuery.whereMatchesQuery("vet", vetProfileParseQuery);

        vetAddressParseQuery.findInBackground(new FindCallback<VetAddress>() {
            @Override
            public void done(List<VetAddress> objects, ParseException e) {

                // The empty view is shown only for a non-null list with no items. A null list
                // takes the else branch.
                if (objects != null && objects.size() <= 0) {
                    emptyVetView.setVisibility(View.VISIBLE);
                } else {
                    emptyVetView.setVisibility(View.GONE);
                }

                // A new adapter for each result set, so earlier results are replaced, not merged.
                vetSearchAdapter = new VetSearchAdapter(objects);


                vetRv.setAdapter(vetSearchAdapter);
                vetSearchAdapter.notifyDataSetChanged();


                // The adapter itself handles clicks on list items.
                ItemClickSupport.addTo(vetRv).setOnItemClickListener(vetSearchAdapter);
            }
        });
    }

    /**
     * The ViewBinder attaches this through a debouncing listener. The TextView argument is not
     * used.
     */
    @OnClick(R.id.viewMoreFamilyVets)
    public void viewMoreFamilyVets(final TextView textView){
        FamilyVetDialog familyVetDialog = new FamilyVetDialog();
        // The tag identifies the dialog within the activity's fragment manager.
        familyVetDialog.show(getActivity().getSupportFragmentManager(), "familyVetDialog");
    }

    /**
     * Fetches the current user's earliest active appointment from today on. Once its vet profile
     * loads, it fills in and shows the appointment card.
     */
    private void getAppointments() {
        Date date = new Date();
        // Cutoff is today's local midnight, so appointments of today (stored at midnight) still
        // qualify.
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        // Integer division by 1000 and multiplying back clears the milliseconds that setHours,
        // setMinutes and setSeconds leave in place. For example, a time ending in ...123456 ms
        // becomes ...123000.
        date.setTime(date.getTime() / 1000 * 1000);


        ParseQuery<Appointments> appointmentsParseQuery = new ParseQuery<Appointments>(Appointments.class);
        appointmentsParseQuery.whereEqualTo("client", ParseUser.getCurrentUser());
        appointmentsParseQuery.whereEqualTo("active", true);
        appointmentsParseQuery.include("pet");
        appointmentsParseQuery.include("timeSlot");
        // With dateOfAppointment as the first sort key and slotTime as the second,
        // getFirstInBackground returns the earliest slot on the earliest day.
        appointmentsParseQuery.addAscendingOrder("dateOfAppointment");
        appointmentsParseQuery.whereGreaterThanOrEqualTo("dateOfAppointment", date);
        appointmentsParseQuery.addAscendingOrder("slotTime");
        appointmentsParseQuery.getFirstInBackground(new GetCallback<Appointments>() {
            @Override
            public void done(final Appointments object, ParseException e) {
                // On any error, including no matching appointment, the card is left as the layout
                // set it and only a message is printed.
                if (e == null) {
                    System.out.println(object);

                    ParseQuery<VetProfile> vetProfileParseQuery= new ParseQuery<VetProfile>(VetProfile.class);
                    // The appointment holds the vet profile's id, so a second query loads that
                    // profile to get the vet's name.
                    vetProfileParseQuery.whereEqualTo("objectId", object.getVetProfileId());
                    vetProfileParseQuery.getFirstInBackground(new GetCallback<VetProfile>() {
                        @Override
                        public void done(VetProfile vetObject, ParseException e) {
                            if (e == null) {

                                appointmentsCard.setVisibility(View.VISIBLE);
                                appointmentVet.setText(vetObject.getName());
                                appointmentPetName.setText(object.getPet() != null ? object.getPet().getString("name"): "Pagla");
                                String timeSlot = "";
                                try {
                                    // Without a timeSlot the time part is empty. A
                                    // java.text.ParseException from either conversion skips
                                    // setting the When text.
                                    timeSlot = object.getParseObject("timeSlot") != null ? Common.convertTo12HoursFormat(object.getParseObject("timeSlot").getString("slotTime")) :"";
                                    appointmentWhen.setText(timeSlot+" - "+Common.convertDateToString(object.getDateOfAppointment()));
                                } catch (java.text.ParseException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });

                } else {
                    System.out.println("Error : "+e.getMessage());
                }
            }
        });
    }

    /**
     * Runs three chained lookups: the user's FamilyVets row, then the VetAddress whose id that row
     * holds, then that address's vet profile. Each step runs only if the one before it succeeded.
     */
    private void getFamilyVet() {
        ParseQuery<FamilyVets> familyVetsParseQuery = new ParseQuery<FamilyVets>(FamilyVets.class);
        familyVetsParseQuery.whereEqualTo("user", ParseUser.getCurrentUser());
        familyVetsParseQuery.getFirstInBackground(new GetCallback<FamilyVets>() {
            @Override
            public void done(FamilyVets object, ParseException e) {
                if (e == null) {

                    ParseQuery<VetAddress> vetAddressParseQuery = new ParseQuery<VetAddress>(VetAddress.class);
                    vetAddressParseQuery.whereEqualTo("objectId", object.getVetAddress());
                    vetAddressParseQuery.getFirstInBackground(new GetCallback<VetAddress>() {
                        @Override
                        public void done(final VetAddress vetAddress, ParseException e) {
                            if (e == null) {
                                vetAddress.getVetProfile().fetchIfNeededInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject vetProfile, ParseException e) {
                                        if (e != null) return;

                                        // The card and its options appear only after the profile
                                        // has loaded, so they are never shown without the vet's
                                        // name and fee.
                                        famVetOptions.setVisibility(View.VISIBLE);
                                        familyVetCardView.setVisibility(View.VISIBLE);
                                        userName.setText(((VetProfile)vetProfile).getName());
                                        // For example, a fee of 500 and 7 years read "Rs. 500 - 7
                                        // years".
                                        feeExperience.setText("Rs. " + ((VetProfile)vetProfile).getFee() + " - " + ((VetProfile)vetProfile).getYearsOfExperience() + " years");
                                        // Two decimals in the default locale, so for example 4.256
                                        // shows as 4.26.
                                        rating.setText(String.format("%.2f", ((VetProfile)vetProfile).getRating()));
                                        if (((VetProfile)vetProfile).getPicture() != null){
                                            Common.loadInBackground(((VetProfile)vetProfile).getPicture(), vetPic);
                                        }
                                        else{
                                            vetPic.setImageDrawable(placeholder);
                                        }

                                        // The click listener is attached only after the fetch
                                        // because it reads the profile's fields.
                                        setFamilyVetCardViewClickListener(vetAddress);
                                    }
                                });

                                // These come from the address itself and are set without waiting
                                // for the profile fetch.
                                clinic.setText(vetAddress.getClinicName());
                                locality.setText(vetAddress.getLocality());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * On each click, builds the bundle that VetProfileActivity receives under the key "bundle".
     */
    private void setFamilyVetCardViewClickListener(final VetAddress vetAddress) {
        familyVetCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ParseGeoPoint parseGeoPoint = vetAddress.getLocation();
                LatLng latLng = new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude());
                Bundle args = new Bundle();
                args.putParcelable("latlong", latLng);
                args.putString("name", ((VetProfile)vetAddress.getVetProfile()).getName());
                args.putString("address", vetAddress.getAddress()+","+vetAddress.getLocality());
                // The fee is formatted with %d and parsed back to an int, so 500 becomes "500" and
                // then 500 again.
                args.putInt("fee", Integer.parseInt(String.format("%d", ((VetProfile)vetAddress.getVetProfile()).getFee())));
                args.putInt("experience", Integer.parseInt(String.format("%d", ((VetProfile)vetAddress.getVetProfile()).getYearsOfExperience())));
                args.putString("clinic", ((VetProfile)vetAddress.getVetProfile()).getClinicName());
                args.putString("designation", ((VetProfile)vetAddress.getVetProfile()).getDesignation());
                args.putString("vetProfileId", ((VetProfile)vetAddress.getVetProfile()).getObjectId());
                args.putString("id", ((VetProfile)vetAddress.getVetProfile()).getVetUser().getObjectId());
                args.putString("clinicId", vetAddress.getObjectId());
                // Formatting with Locale.US always uses a '.' decimal point, which Double.valueOf
                // can parse. For example, 4.256 becomes "4.26" and then 4.26.
                args.putDouble("rating", Double.valueOf(String.format(Locale.US, "%.2f", ((VetProfile)vetAddress.getVetProfile()).getRating())));
                args.putString("services", ((VetProfile)vetAddress.getVetProfile()).getServicesOffered());
                args.putBoolean("isFamilyVet", true);
                // Sitting days default to an empty list when absent; otherwise the list is cast to
                // ArrayList, the type putStringArrayList takes.
                args.putStringArrayList("sittingDays", vetAddress.getDaysOfSittings() != null ? (ArrayList<String>) vetAddress.getDaysOfSittings(): new ArrayList<String>());
                final Intent intent = new Intent(v.getContext(), VetProfileActivity.class);
                intent.putExtra("bundle", args);
                // The activity starts only after PetVetApplication reports through onDataFetched
                // that this vet is stored as current.
                PetVetApplication.setCurrentVet(vetAddress, new LocalDSCallbackAdapter() {
                    @Override
                    public void onDataFetched() {
                        v.getContext().startActivity(intent);
                    }
                });
            }
        });
    }
}
