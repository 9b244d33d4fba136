/*
 * Holds one row of a message session list as public strings, each defaulting to empty.
 */
package com.lorretix.apps.parenting.model;

public class SessionMessageListBean extends Base{

    public String message_id = "";
    public String nickname = "";
    public String last_ts = "";
    public String content = "";
    public String user_encode_id = "";
    public String user_avatar = "";
}
