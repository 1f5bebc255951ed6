/*
 * Model of one buddy or user entry: name, picture, uid, unread count, last activity and last
 * message. group_select maps each document of a user's buddies subcollection into it and reads
 * name, image and user_uid. The boxed Longs leave missing counts or times as null. Some fields are
 * declared after the first constructor, but declaration order has no effect on how they are
 * mapped.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class users {
    private String name;
    private String image,user_uid;

    public users(String name, String image, String user_uid, Long unread_post, Long last_active, String last_msg) {
        this.name = name;
        this.image = image;
        this.user_uid = user_uid;
        this.unread_post = unread_post;
        this.last_active = last_active;
        this.last_msg = last_msg;
    }

    private Long unread_post,last_active;
    private String last_msg;
    public users(){

    }

    public String getImage() {
        return image;
    }

    public Long getLast_active() {
        return last_active;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public String getName() {
        return name;
    }

    public Long getUnread_post() {
        return unread_post;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLast_active(Long last_active) {
        this.last_active = last_active;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnread_post(Long unread_post) {
        this.unread_post = unread_post;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }
}
