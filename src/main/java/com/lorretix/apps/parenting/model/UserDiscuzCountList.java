/*
 * Turns a JSON object of a user's totals into four int counters, each of which stays 0 when its
 * key is absent.
 */
package com.lorretix.apps.parenting.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's counts of posted topics, replies, received and sent messages.
 */
public class UserDiscuzCountList extends Base {
    private static final long serialVersionUID = 1L;
    private static final String POST_TOTAL = "post_total";
    private static final String REPLY_TOTAL = "reply_total";
    private static final String INBOX_COUNT = "inbox_count";
    private static final String OUTBOX_COUNT = "outbox_count";

    /**
     * A missing count and a real count of zero both read as 0, so callers can't tell them apart.
     */
    public int post_total = 0;
    public int reply_total = 0;
    public int inbox_count = 0;
    public int outbox_count = 0;

    public static UserDiscuzCountList parse(JSONObject jObject) throws JSONException {
        UserDiscuzCountList bean = new UserDiscuzCountList();
        // Each key is handled on its own, so a reply with only some keys gives a partly filled
        // object rather than an error; a non-numeric value throws JSONException out of parse.
        if (jObject.has(POST_TOTAL)) {
            bean.post_total = jObject.getInt(POST_TOTAL);
        }
        if (jObject.has(REPLY_TOTAL)) {
            bean.reply_total = jObject.getInt(REPLY_TOTAL);
        }
        if (jObject.has(INBOX_COUNT)) {
            bean.inbox_count = jObject.getInt(INBOX_COUNT);
        }
        if (jObject.has(OUTBOX_COUNT)) {
            bean.outbox_count = jObject.getInt(OUTBOX_COUNT);
        }

        return bean;
    }
}
