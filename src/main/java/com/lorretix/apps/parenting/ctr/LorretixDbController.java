/*
 * Runs read-only SQL against the local database from the DbAdapter given at construction, and maps
 * the rows onto model objects. Each public method opens a readable database and runs one rawQuery
 * with bound ? arguments. It then closes its cursor in a finally block, so the cursor is released
 * even when reading a column throws. The two circle lists share one private query, and the only
 * difference between them is the type string bound as its argument.
 */
package com.lorretix.apps.parenting.ctr;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorretix.apps.parenting.db.DbAdapter;
import com.lorretix.apps.parenting.model.Discuz;
import com.lorretix.apps.parenting.model.TopicGroup;
import com.lorretix.apps.parenting.ui.category.PinnedHeaderListViewBean;

import java.util.ArrayList;

/**
 * Reads the "pregnancy" database: the saved discussions (my_discuz) and the topic circles
 * (topic_group, whose type is 1 for a same-age circle and 2 for any other circle).
 */
public class LorretixDbController {

    /**
     * Bound as the argument of the topic_group type = ? clause; it is a string because rawQuery
     * takes its selection arguments as a String array.
     */
    private static final String TYPE_SAME_AGE = "1";

    private static final String TYPE_OTHER = "2";

    private DbAdapter mDbAdapter;

    public LorretixDbController(DbAdapter dbAdapter) {
        mDbAdapter = dbAdapter;
    }

    /**
     * Number of saved discussions.
     */
    public int getDiscuzCount() {
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM my_discuz", null);
        try {
            // COUNT(*) yields exactly one row even on an empty table, so the result of moveToFirst
            // isn't checked; an empty my_discuz gives 0.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * The saved discussion whose row _id is id, or null when there is none.
     */
    public Discuz getDiscuzById(long id) {
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT _id, title, author_name, response_count, last_response_ts"
                + " FROM my_discuz WHERE _id = ?", new String[] { String.valueOf(id) });
        try {
            // An id with no matching row gives an empty cursor, and the method returns null rather
            // than a blank Discuz.
            if (!cursor.moveToFirst()) {
                return null;
            }
            Discuz discuz = new Discuz();
            // Columns are read by position, so they must follow the SELECT list: 0 _id, 1 title, 2
            // author_name, 3 response_count, 4 last_response_ts.
            discuz._id = cursor.getInt(0);
            discuz.title = cursor.getString(1);
            discuz.author_name = cursor.getString(2);
            discuz.response_count = cursor.getInt(3);
            discuz.last_response_ts = cursor.getLong(4);
            return discuz;
        } finally {
            cursor.close();
        }
    }

    /**
     * The same-age circles, each bean's item a TopicGroup.
     */
    public ArrayList<PinnedHeaderListViewBean> getTopicGroupList() {
        return getTopicGroups(TYPE_SAME_AGE);
    }

    /**
     * The other circles, each bean's item a TopicGroup.
     */
    public ArrayList<PinnedHeaderListViewBean> getTopicGroupListForOther() {
        return getTopicGroups(TYPE_OTHER);
    }

    private ArrayList<PinnedHeaderListViewBean> getTopicGroups(String type) {
        ArrayList<PinnedHeaderListViewBean> list = new ArrayList<PinnedHeaderListViewBean>();
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        // Rows come back in ascending _id order; a type with no rows gives an empty list, not
        // null.
        Cursor cursor = db.rawQuery("SELECT _id, group_id, name FROM topic_group WHERE type = ?"
                + " ORDER BY _id", new String[] { type });
        try {
            // The cursor starts before the first row, so moveToNext visits each row once; each
            // bean gets only its item set.
            while (cursor.moveToNext()) {
                TopicGroup group = new TopicGroup();
                group._id = cursor.getInt(0);
                group.group_id = cursor.getInt(1);
                group.name = cursor.getString(2);
                PinnedHeaderListViewBean bean = new PinnedHeaderListViewBean();
                bean.item = group;
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
