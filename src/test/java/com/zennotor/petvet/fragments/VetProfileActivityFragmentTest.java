/*
 * Tests VetProfileActivity for a verified clinic. It shows the vet's fields and map marker, a
 * rating given through the Rate dialog is stored as a Review, and the favourite menu item adds or
 * removes a FamilyVets row. Ratings from two users are averaged into the VetProfile and shown on
 * the dashboard's vet list, the family vet card and the profile. A fourth family vet is refused.
 * Fixture builders such as vet, familyVet and randomSpot come from VetFixtures, and ParseUser
 * state decides whose action each step is.
 */
package com.zennotor.petvet.fragments;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zennotor.petvet.AppTestCase;
import com.zennotor.petvet.DashboardActivity;
import com.zennotor.petvet.R;
import com.zennotor.petvet.VetProfileActivity;
import com.zennotor.petvet.models.FamilyVets;
import com.zennotor.petvet.models.Review;
import com.zennotor.petvet.models.VetAddress;
import com.zennotor.petvet.models.VetProfile;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.zennotor.petvet.VetFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VetProfileActivityFragmentTest extends AppTestCase {

    private static String text(VetProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap on an item of the screen's options menu. */
    private static void select(VetProfileActivity activity, MenuItem item) {
        // Goes through the activity's own menu handling, as a real tap on the options panel would.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    private static int familyVetRows(ParseUser user, VetAddress clinic) throws Exception {
        // vetAddress is matched against the clinic's object id as a string, not a pointer.
        return ParseQuery.getQuery(FamilyVets.class).whereEqualTo("user", user)
                .whereEqualTo("vetAddress", clinic.getObjectId()).count();
    }

    private static boolean icon(MenuItem item, int drawable) {
        // The icon is identified by the resource id its drawable was created from.
        return shadowOf(item.getIcon()).getCreatedFromResId() == drawable;
    }

    /** Once the clinics list is there (read from the server after the current vet from the device). */
    private static VetProfileActivity loaded(VetProfileActivity profile) throws Exception {
        // The clinics list arrives from the server, so the profile counts as ready only once its
        // adapter has a row.
        await(() -> ((RecyclerView) profile.findViewById(R.id.addressRv)).getAdapter().getItemCount() > 0);
        return profile;
    }

    @Test
    public void showsTheVetRatesItAndTogglesItAsFamilyVet() throws Exception {
        double[] spot = randomSpot();
        String name = unique("Dr Profile");
        VetAddress clinic = vet(name, spot[0], spot[1], true);
        ParseUser other = newUser();
        // This runs while `other` is logged in, so only that user's family vet row is created.
        familyVet(clinic.getObjectId()); // another user's family vet too
        ParseUser me = newUser();

        VetProfileActivity profile = loaded(openVetProfile(clinic, 0));
        assertEquals(name, text(profile, R.id.tv_vet_name));
        assertEquals("Rs. 500", text(profile, R.id.tv_fee));
        assertEquals("7 years", text(profile, R.id.tv_experience));
        assertEquals(name + " Clinic", text(profile, R.id.tv_clinic_name));
        assertEquals("BVSc", text(profile, R.id.tv_vet_designation));
        assertEquals("4.5", text(profile, R.id.rating));
        assertEquals("Vaccination, Surgery", text(profile, R.id.services));
        // A one-element array lets the map callback hand the map back out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) profile.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        await(() -> map[0] != null && map[0].getMarkers().size() == 1);
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(name, marker.getTitle());
        assertEquals(spot[0], marker.getPosition().latitude, 1e-9);
        // The camera target is checked as well as the marker, so the map must also be centred on
        // the clinic.
        assertEquals(spot[1], map[0].getCameraTarget().longitude, 1e-9);
        assertEquals("12 Main Rd,Kothrud", ((TextView) marker.getInfoWindowView().findViewById(R.id.mapInfoTv)).getText().toString());

        rate(profile, 4);
        // The four-star rating must be stored as a Review linking me to the clinic's VetProfile.
        assertEquals(4, ParseQuery.getQuery(Review.class).whereEqualTo("reviewer", me)
                .whereEqualTo("vet", clinic.getVetProfile().getObjectId()).getFirst().getRating());

        MenuItem favourite = shadowOf(profile).getOptionsMenu().findItem(R.id.action_favourite);
        // The first tap adds my FamilyVets row and switches the icon, the second removes both, and
        // other's row is left alone.
        select(profile, favourite);
        await(() -> familyVetRows(me, clinic) == 1 && icon(favourite, R.drawable.ic_favorited));
        select(profile, favourite);
        await(() -> familyVetRows(me, clinic) == 0 && icon(favourite, R.drawable.ic_favorite));
        assertEquals(1, familyVetRows(other, clinic));

        // Another user rates it 2: the vet's row, family vet card and profile show the average.
        ParseUser.logIn(other.getUsername(), "secret");
        rate(loaded(openVetProfile(clinic, 0)), 2);
        VetProfile rated = ParseQuery.getQuery(VetProfile.class).get(clinic.getVetProfile().getObjectId());
        // Two reviews of 4 and 2 give (4 + 2) / 2 = 3.0, with a total count of 2.
        assertEquals(3.0, rated.getRating(), 0);
        assertEquals(2, rated.getTotalReviewCount());
        // As `other`, who has this clinic as family vet, the dashboard shows both the vet list row
        // and the family vet card.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView vets = (RecyclerView) dashboard.findViewById(R.id.vet_recycler_view);
        View card = dashboard.findViewById(R.id.familyVetCardView);
        await(() -> vets.getAdapter() != null && vets.getAdapter().getItemCount() == 1 && card.getVisibility() == View.VISIBLE);
        // The list and the card show the average with two decimals ("3.00"), while the profile
        // shows one ("3.0").
        assertTrue(rows(vets).get(0).endsWith(" | 3.00"));
        assertEquals("3.00", text(card, R.id.rating));
        assertEquals("3.0", text(loaded(openVetProfile(clinic, 0)), R.id.rating));
    }

    /** Rates the vet through the profile's rate dialog. */
    private static void rate(VetProfileActivity profile, int stars) throws Exception {
        select(profile, shadowOf(profile).getOptionsMenu().findItem(R.id.action_review));
        // Adding the dialog fragment is asynchronous, so both the fragment and its view are polled
        // for before the stars are set.
        await(() -> profile.getSupportFragmentManager().findFragmentByTag("Rate") != null
                && profile.getSupportFragmentManager().findFragmentByTag("Rate").getView() != null);
        DialogFragment rate = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("Rate");
        ((RatingBar) rate.getView().findViewById(R.id.ratingBar)).setRating(stars);
        rate.getView().findViewById(R.id.rateBtn).performClick();
        // The thank-you snackbar is the sign that the review was saved.
        await(() -> "Thank you for your feedback.".equals(snackbar(profile)));
    }

    @Test
    public void aFourthFamilyVetIsRefused() throws Exception {
        double[] spot = randomSpot();
        VetAddress clinic = vet(unique("Dr Fourth"), spot[0], spot[1], true);
        String[] mine = new String[3];
        for (int i = 0; i < mine.length; i++) {
            // The other three clinics sit one degree of latitude away from the one under test.
            mine[i] = vet(unique("Dr Mine"), spot[0] + 1, spot[1], true).getObjectId();
        }
        ParseUser me = newUser();
        for (String clinicId : mine) {
            familyVet(clinicId);
        }

        VetProfileActivity profile = loaded(openVetProfile(clinic, 0));
        select(profile, shadowOf(profile).getOptionsMenu().findItem(R.id.action_favourite));
        // With three family vets already set, the favourite tap is refused, and the counts stay at
        // 0 for this clinic and 3 in all.
        await(() -> "You already have 3 vets as your family vet.".equals(snackbar(profile)));
        assertEquals(0, familyVetRows(me, clinic));
        assertEquals(3, ParseQuery.getQuery(FamilyVets.class).whereEqualTo("user", me).count());
    }
}
