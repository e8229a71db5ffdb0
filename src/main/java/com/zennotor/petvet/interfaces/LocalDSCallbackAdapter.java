package com.zennotor.petvet.interfaces;

import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.UsersDetails;
import com.parse.ParseObject;

/*
This class implements LocalDataStoreFetchCallback - for the sake of convenience, prevents the use of unnecessary methods whenever fetching objects from local database.
 */

public class LocalDSCallbackAdapter implements LocalDataStoreFetchCallback {

    @Override
    public void onDataFetched(Pets pet) {

    }

    @Override
    public void onDataFetched(UsersDetails usersDetails) {

    }

    @Override
    public void onDataFetched() {

    }

    @Override
    public void onDataFetched(ParseObject parseObject, Exception e) {

    }
}
