/*
 * Public fields hold one entry, starting as empty strings and zero; nothing here fills them.
 */
package com.lorretix.apps.parenting.model;

public class UserMessageListBean extends Base {

    public String nickname = "";
    public String last_ts = "";
    public String content = "";
    public String user_encode_id = "";
    public String user_avatar = "";
    public int unread_count = 0;

}
