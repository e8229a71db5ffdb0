package com.zennotor.petvet;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.zennotor.petvet.models.Appointments;
import com.zennotor.petvet.models.FamilyVets;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.VetAddress;
import com.zennotor.petvet.models.VetProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.nlopez.smartlocation.geocoding.providers.AndroidGeocodingProvider.AndroidGeocodingService;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

/** Data the app has no screen for (vets, clinics, slots...), the device's location, and view reading. */
public final class VetFixtures {

    private VetFixtures() {
    }

    /** A spot of its own for a run, away from other runs' vets. */
    public static double[] randomSpot() {
        return new double[]{-40 + Math.random() * 80, -170 + Math.random() * 340};
    }

    public static String unique(String name) {
        return name + " " + UUID.randomUUID().toString().substring(0, 6);
    }

    /**
     * Signs up a vet (left signed in) with a profile and a clinic at (lat, lon) sitting every day,
     * with a TimeSlots row at each "HH:mm" time given.
     */
    public static VetAddress vet(String name, double lat, double lon, boolean verified, String... slotTimes)
            throws ParseException {
        AppTestCase.newUser();
        VetProfile profile = new VetProfile();
        profile.setVetUser(ParseUser.getCurrentUser());
        profile.setName(name);
        profile.setCannonicalFullName(name);
        profile.setFee(500);
        profile.setYearsOfExperience(7);
        profile.setDesignation("BVSc");
        profile.setClinicName(name + " Clinic");
        profile.setServicesOffered("Vaccination, Surgery");
        profile.setRating(4.5);
        profile.setIsVerified(verified);
        profile.save();
        VetAddress address = new VetAddress();
        address.setVetProfile(profile);
        address.setAddress("12 Main Rd");
        address.setLocality("Kothrud");
        address.setClinicName(name + " Clinic");
        address.setLocation(new ParseGeoPoint(lat, lon));
        address.setMorningStart("09:00");
        address.setMorningEnd("11:00");
        address.setEveningStart("17:00");
        address.setEveningEnd("19:00");
        address.setDaysOfSittings(new ArrayList<>(Arrays.asList("Monday", "Tuesday", "Wednesday",
                "Thursday", "Friday", "Saturday", "Sunday")));
        address.save();
        for (String time : slotTimes) {
            timeSlot(address, time);
        }
        return address;
    }

    public static ParseObject timeSlot(VetAddress clinic, String time) throws ParseException {
        ParseObject slot = new ParseObject("TimeSlots");
        slot.put("clinic", clinic);
        slot.put("vet", clinic.getVetProfile());
        slot.put("slotTime", time);
        slot.put("timeOfDay", time.compareTo("11:00") < 0 ? "Morning" : time.compareTo("15:00") < 0 ? "Afternoon" : "Evening");
        slot.save();
        return slot;
    }

    /** A pet of the signed-in user, readable and writable by that user only. */
    public static Pets pet(String name) throws ParseException {
        Pets pet = new Pets();
        pet.setName(name);
        pet.setGender("Male");
        pet.setOwner(ParseUser.getCurrentUser());
        pet.setACL(new ParseACL(ParseUser.getCurrentUser()));
        pet.save();
        return pet;
    }

    /** Local midnight of today plus the given days, as the booking step stores the date. */
    public static Date day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** An appointment of the signed-in user, as BookingConfirmationFragmet saves it. */
    public static void appointment(VetAddress clinic, ParseObject slot, Pets pet, Date date, boolean active)
            throws ParseException {
        Appointments appointment = new Appointments();
        appointment.setClient();
        appointment.setClinicId(clinic.getObjectId());
        appointment.setVetProfileId(clinic.getVetProfile().getObjectId());
        appointment.setPet(pet);
        appointment.setSlotTime(slot.getString("slotTime"));
        appointment.setTimeSlot(slot);
        appointment.setTimeSlotId(slot.getObjectId());
        appointment.setDateOfAppointment(date);
        appointment.setActiveState(active);
        appointment.save();
    }

    /** A family vet of the signed-in user, as VetProfileActivityFragment saves it. */
    public static void familyVet(String clinicId) throws ParseException {
        FamilyVets familyVet = new FamilyVets();
        familyVet.setUser(ParseUser.getCurrentUser());
        familyVet.setVetAddress(clinicId);
        familyVet.save();
    }

    /** The device's location as its GPS reports it; the location permission is granted. */
    public static void setDeviceLocation(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Opens a vet's profile as the user does: the Vets tab with the device at the clinic, a tap on
     * the vet's row (the only one there), once the Pets tab holds the user's pets.
     */
    public static VetProfileActivity openVetProfile(VetAddress clinic, int pets) throws Exception {
        // A normal permission of the manifest, granted at install (saveEventually needs it).
        setDeviceLocation(clinic.getLocation().getLatitude(), clinic.getLocation().getLongitude());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView vets = (RecyclerView) dashboard.findViewById(R.id.vet_recycler_view);
        RecyclerView petList = (RecyclerView) dashboard.findViewById(R.id.pet_recycler_view);
        AppTestCase.await(() -> vets.getAdapter() != null && vets.getAdapter().getItemCount() == 1
                && petList.getAdapter().getItemCount() == pets + 1);
        clickRow(vets, rows(vets).get(0));
        Intent[] started = new Intent[1];
        AppTestCase.await(() -> (started[0] = shadowOf(dashboard).getNextStartedActivity()) != null
                && started[0].getComponent() != null); // (the location permission request has none)
        return Robolectric.buildActivity(VetProfileActivity.class, started[0]).setup().get();
    }

    /** The texts of a RecyclerView's rows (after a layout pass), joined by " | " per row. */
    public static List<String> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(rv.getChildAt(i), texts);
            rows.add(TextUtils.join(" | ", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static void clickRow(RecyclerView rv, String text) {
        List<String> rows = rows(rv);
        if (!rows.contains(text)) {
            throw new AssertionError(text + " not in " + rows);
        }
        rv.getChildAt(rows.indexOf(text)).performClick();
    }

    /** Runs the reverse geocoding services that SmartLocation has started. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(AndroidGeocodingService.class.getName())) {
                Robolectric.buildService(AndroidGeocodingService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /**
     * startService hands the service a parcelled copy of the intent, as the system does (Robolectric
     * passes the caller's extras, which SmartLocation's geocoding clears right after starting it).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ParcellingContextImpl extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            Parcel parcel = Parcel.obtain();
            service.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return super.startService(copy);
        }
    }

    /** The device's geocoder (the platform one asks a network service): answers with one area. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> results = Collections.emptyList();

        public static void answer(String subLocality) {
            Address address = new Address(Locale.US);
            address.setSubLocality(subLocality);
            results = Collections.singletonList(address);
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return results;
        }
    }
}
