/*
 * Wraps a LocationDbAdapter supplied by the caller, keeping it in one private field.
 */
package com.lorretix.apps.parenting.ctr;

import com.lorretix.apps.parenting.db.LocationDbAdapter;

public class LocationDbController {

    private LocationDbAdapter mDbAdapter;

    public LocationDbController(LocationDbAdapter dbAdapter) {
        mDbAdapter = dbAdapter;
    }
}
