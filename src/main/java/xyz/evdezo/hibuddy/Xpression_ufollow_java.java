/*
 * Plain data holder for a profile picture, buddy id and user uid, with matching getters and
 * setters and a package-private no-argument constructor. @Keep stops code shrinking from removing
 * or renaming it, which keeps the property names stable for reflection.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class Xpression_ufollow_java {
    private String pro_pic, buddyid, user_uid;

    public Xpression_ufollow_java(String pro_pic, String buddyid, String user_uid) {
        this.pro_pic = pro_pic;
        this.buddyid = buddyid;
        this.user_uid = user_uid;
    }
    Xpression_ufollow_java() {
    }

    public String getBuddyid() {
        return buddyid;
    }

    public String getPro_pic() {
        return pro_pic;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setBuddyid(String buddyid) {
        this.buddyid = buddyid;
    }

    public void setPro_pic(String pro_pic) {
        this.pro_pic = pro_pic;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }
}
