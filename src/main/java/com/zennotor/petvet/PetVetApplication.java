package com.zennotor.petvet;

import android.database.sqlite.SQLiteDatabase;

import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.zennotor.petvet.alarm.DbHelper;
import com.zennotor.petvet.interfaces.LocalDataStoreFetchCallback;
import com.zennotor.petvet.models.Appointments;
import com.zennotor.petvet.models.FamilyVets;
import com.zennotor.petvet.models.Height;
import com.zennotor.petvet.models.MedicalRecords;
import com.zennotor.petvet.models.Notes;
import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.Review;
import com.zennotor.petvet.models.SharePets;
import com.zennotor.petvet.models.Species;
import com.zennotor.petvet.models.UsersDetails;
import com.zennotor.petvet.models.Vaccination;
import com.zennotor.petvet.models.VetAddress;
import com.zennotor.petvet.models.VetProfile;
import com.zennotor.petvet.models.Weight;

import in.pridavex.forum.ForumApplication;
import in.pridavex.forum.models.Comments;

/**
 * Starts Parse (with the local datastore) against the server named in the settings, registers
 * every model and opens the reminders' database. Keeps the pet, note, medical record and vet that
 * the screens are working on.
 */
public class PetVetApplication extends ForumApplication {

    private static final String CURRENTPET = "CURRENTPET";
    private static final String CURRENTVET = "CURRENTVET";

    public static SQLiteDatabase db;
    public static DbHelper dbHelper;

    private static Pets currentPet;
    private static Notes currentNote;
    private static MedicalRecords currentMedicalRecord;

    @Override
    public void onCreate() {
        super.onCreate();
        ParseObject.registerSubclass(Appointments.class);
        ParseObject.registerSubclass(FamilyVets.class);
        ParseObject.registerSubclass(Height.class);
        ParseObject.registerSubclass(MedicalRecords.class);
        ParseObject.registerSubclass(Notes.class);
        ParseObject.registerSubclass(Pets.class);
        ParseObject.registerSubclass(Review.class);
        ParseObject.registerSubclass(SharePets.class);
        ParseObject.registerSubclass(Species.class);
        ParseObject.registerSubclass(UsersDetails.class);
        ParseObject.registerSubclass(Vaccination.class);
        ParseObject.registerSubclass(VetAddress.class);
        ParseObject.registerSubclass(VetProfile.class);
        ParseObject.registerSubclass(Weight.class);
        ParseObject.registerSubclass(Comments.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .enableLocalDataStore()
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        dbHelper = new DbHelper(this);
        db = dbHelper.getWritableDatabase();
    }

    public static Pets getCurrentPet() {
        return currentPet;
    }

    /**
     * Reads only the local datastore, returning the pet that setCurrentPet last pinned.
     */
    public void getCurrentPet(final LocalDataStoreFetchCallback callback) {
        ParseQuery<Pets> query = ParseQuery.getQuery(Pets.class);
        query.fromPin(CURRENTPET);
        query.getFirstInBackground(new GetCallback<Pets>() {
            @Override
            public void done(Pets pet, ParseException e) {
                callback.onDataFetched(pet);
            }
        });
    }

    /**
     * Keeps the pet and pins it alone under CURRENTPET, then calls back.
     */
    public static void setCurrentPet(final Pets pet, final LocalDataStoreFetchCallback callback) {
        currentPet = pet;
        pinAlone(pet, CURRENTPET, callback);
    }

    public static Notes getCurrentNote() {
        return currentNote;
    }

    public static void setCurrentNote(Notes note) {
        currentNote = note;
    }

    public static MedicalRecords getCurrentMedicalRecord() {
        return currentMedicalRecord;
    }

    public static void setCurrentMedicalRecord(MedicalRecords medicalRecord) {
        currentMedicalRecord = medicalRecord;
    }

    /**
     * Pins the clinic address, with the vet profile it was fetched with, alone under CURRENTVET.
     */
    public static void setCurrentVet(VetAddress vetAddress, LocalDataStoreFetchCallback callback) {
        pinAlone(vetAddress, CURRENTVET, callback);
    }

    public static void getCurrentVet(final LocalDataStoreFetchCallback callback) {
        ParseQuery<VetAddress> query = ParseQuery.getQuery(VetAddress.class);
        query.fromPin(CURRENTVET);
        query.include("vet");
        query.getFirstInBackground(new GetCallback<VetAddress>() {
            @Override
            public void done(VetAddress vetAddress, ParseException e) {
                callback.onDataFetched(vetAddress, e);
            }
        });
    }

    /**
     * A null file means the picture was not changed.
     */
    public static void setProfilePic(ParseFile profilePic) {
        if (profilePic != null) {
            authorPicUrl = profilePic.getUrl();
        }
    }

    private static void pinAlone(final ParseObject object, final String pin, final LocalDataStoreFetchCallback callback) {
        ParseObject.unpinAllInBackground(pin, new DeleteCallback() {
            public void done(ParseException e) {
                object.pinInBackground(pin, new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        callback.onDataFetched();
                    }
                });
            }
        });
    }
}
