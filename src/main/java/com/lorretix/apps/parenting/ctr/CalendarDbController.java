/*
 * Wraps a CalendarDbAdapter supplied by the caller, keeping it in one private field.
 */
package com.lorretix.apps.parenting.ctr;

import com.lorretix.apps.parenting.db.CalendarDbAdapter;

public class CalendarDbController {

    private CalendarDbAdapter mDbAdapter;

    public CalendarDbController(CalendarDbAdapter dbAdapter) {
        mDbAdapter = dbAdapter;
    }
}
