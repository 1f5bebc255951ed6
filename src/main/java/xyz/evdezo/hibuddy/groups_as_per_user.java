/*
 * Model for one entry in a user's group list: group id, name, picture, unread count, last activity
 * and last message. The keys written when a buddy is added to a group (groupid, group_name,
 * group_foto, unread_post) match these fields. That write carries no last_active or last_msg, so
 * documents made only by it deserialize with those two left null. The boxed Longs let missing
 * numeric fields stay null instead of failing.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class groups_as_per_user {
    private  String group_foto,group_name,groupid;
    private Long unread_post,last_active;
    private String last_msg;

    public groups_as_per_user(String group_foto, String group_name, String groupid, Long unread_post, Long last_active, String last_msg) {
        this.group_foto = group_foto;
        this.group_name = group_name;
        this.groupid = groupid;
        this.unread_post = unread_post;
        this.last_active = last_active;
        this.last_msg = last_msg;
    }
    public groups_as_per_user(){

    }
    public String getGroup_foto() {
        return group_foto;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroupid() {
        return groupid;
    }

    public Long getLast_active() {
        return last_active;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public Long getUnread_post() {
        return unread_post;
    }

    public void setGroup_foto(String group_foto) {
        this.group_foto = group_foto;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setLast_active(Long last_active) {
        this.last_active = last_active;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public void setUnread_post(Long unread_post) {
        this.unread_post = unread_post;
    }
}
