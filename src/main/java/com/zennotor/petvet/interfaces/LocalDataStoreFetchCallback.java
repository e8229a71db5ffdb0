/*
 * Receives local datastore fetch results through four overloads: a pet, user details, no payload,
 * or a raw object with its error.
 */
package com.zennotor.petvet.interfaces;

import com.zennotor.petvet.models.Pets;
import com.zennotor.petvet.models.UsersDetails;
import com.parse.ParseObject;

public interface LocalDataStoreFetchCallback {


    void onDataFetched(Pets pet);
    void onDataFetched(UsersDetails usersDetails);
    void onDataFetched();
    void onDataFetched(ParseObject parseObject, Exception e);
}
