/*
 * Shows a list of PinnedHeaderListViewBean through the standard ArrayAdapter with the given text
 * view resource id.
 */
package com.lorretix.apps.parenting.ui.category;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class PinnedHeaderListViewArrayAdapter extends ArrayAdapter<PinnedHeaderListViewBean> {

    /**
     * The same list object given to the constructor and the superclass.
     */
    public ArrayList<PinnedHeaderListViewBean> items;

    public PinnedHeaderListViewArrayAdapter(Context context,
            int textViewResourceId, ArrayList<PinnedHeaderListViewBean> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
    }
}
