/*
 * Holds one follow entry (profile picture, buddy id, time and uid), shaped so Firebase can read
 * and write it through its getters and setters. @Keep stops code shrinking from renaming these
 * members.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class X_ufollow_java {

    private String pro_pic;
    private String buddyid;
    private Long time;
    private String uid;

    public X_ufollow_java(String pro_pic, String buddyid, Long time, String uid) {
        this.pro_pic = pro_pic;
        this.buddyid = buddyid;
        this.time = time;
        this.uid = uid;
    }

    X_ufollow_java(){}

    public String getBuddyid() {
        return buddyid;
    }

    public String getPro_pic() {
        return pro_pic;
    }

    public Long getTime(){
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setBuddyid(String buddyid) {
        this.buddyid = buddyid;
    }

    /**
     * setProf_pic and setPro_pic both write the same pro_pic field.
     */
    public void setProf_pic(String pro_pic) {
        this.pro_pic = pro_pic;
    }

    public void setPro_pic(String pro_pic) {
        this.pro_pic = pro_pic;
    }

    public void setTime(Long time){
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
