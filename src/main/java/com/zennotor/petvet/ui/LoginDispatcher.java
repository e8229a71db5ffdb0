/*
 * Names the dashboard activity as the target class the inherited dispatcher asks for.
 */
package com.zennotor.petvet.ui;

import com.zennotor.petvet.DashboardActivity;

public class LoginDispatcher extends PetVetLoginDispatcher
{
    @Override
    protected Class<?> getTargetClass() {
        return DashboardActivity.class;
    }
}
