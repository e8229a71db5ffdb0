package com.zennotor.petvet;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.parse.ParseACL;
import com.parse.ParseUser;
import com.zennotor.petvet.interfaces.LocalDSCallbackAdapter;
import com.zennotor.petvet.models.Pets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pet of a new user, PetDetails opened on it as the pet list opens it, and the user's actions.
 */
public abstract class PetRecordsTestCase extends AppTestCase {

    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** That many days from today, at that hour. */
    protected static Calendar day(int plusDays, int hour) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, plusDays);
        return day;
    }

    /** A pet of a new, signed-in user, readable and writable by that user. */
    protected static Pets newPet(String specie) throws Exception {
        ParseUser owner = newUser();
        Pets pet = new Pets();
        pet.setName(unique("Rex"));
        pet.setSpecie(specie);
        pet.setOwner(owner);
        pet.setACL(new ParseACL(owner));
        pet.save();
        return pet;
    }

    /** Sets the current pet as the pet list does, waiting for its callback. */
    protected static void setCurrentPet(Pets pet) throws Exception {
        final boolean[] set = {false};
        PetVetApplication.setCurrentPet(pet, new LocalDSCallbackAdapter() {
            @Override
            public void onDataFetched() {
                set[0] = true;
            }
        });
        await(() -> set[0]);
    }

    /** Sets the current pet, starts PetDetails and shows the given tab. */
    protected static ActivityController<PetDetails> openPetDetails(Pets pet, int page) throws Exception {
        setCurrentPet(pet);
        ActivityController<PetDetails> controller = Robolectric.buildActivity(PetDetails.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(page);
        idle();
        return controller;
    }

    /** Lays the list out and returns its row views in order. */
    protected static List<View> rows(UltimateRecyclerView list) {
        RecyclerView recyclerView = list.mRecyclerView;
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            rows.add(recyclerView.getChildAt(i));
        }
        return rows;
    }

    /** Taps (or long-presses) the row's overflow icon and chooses the item of the menu that opens. */
    protected static void chooseFromOverflow(View row, String item, boolean longPress) {
        if (longPress) row.findViewById(R.id.overflow).performLongClick(); else row.findViewById(R.id.overflow).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            if (item.equals(menu.getListView().getAdapter().getItem(i).toString())) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

}
