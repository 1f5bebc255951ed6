/*
 * Plain data holder for a followable profile: image, buddy id, follower count, uid, hobby and
 * name, each with a getter and setter. @Keep preserves the class and member names through code
 * shrinking.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class Xpressions_follow_java {
    private String image;
    /**
     * This is a boxed Long, so an unset count stays null rather than 0.
     */
    private Long followers_count;
    private String buddyid, user_uid, name;
    /**
     * Unlike the other fields, hobby is package-visible rather than private.
     */
    String hobby;

    /**
     * Argument order differs from field order: followers_count comes third, after buddyid, so
     * callers must pass values in this order.
     */
    public Xpressions_follow_java(String image, String buddyid, Long followers_count, String user_uid, String hobby, String name) {
        this.image = image;
        this.buddyid = buddyid;
        this.followers_count = followers_count;
        this.user_uid = user_uid;
        this.hobby = hobby;
        this.name =name;
    }
    Xpressions_follow_java(){
    }

    public String getBuddyid() {
        return buddyid;
    }

    public Long getFollowers_count() {
        return followers_count;
    }

    public String getHobby() {
        return hobby;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setBuddyid(String buddyid) {
        this.buddyid = buddyid;
    }

    public void setFollowers_count(Long followers_count) {
        this.followers_count = followers_count;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }
}
