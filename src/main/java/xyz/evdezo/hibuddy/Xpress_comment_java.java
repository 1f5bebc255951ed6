/*
 * Holds one comment: the author's profile picture, buddy id, display name and uid, plus the
 * message text and its time. Firebase maps database children to it by getter and setter names,
 * building it through the no-argument constructor. @Keep stops code shrinking from renaming those
 * members.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class Xpress_comment_java {
    private String profile;
    private String buddyid;
    private String msg;
    /**
     * time is a boxed Long, so a comment stored without a time reads back as null rather than
     * zero.
     */
    private  Long time;
    private  String name;
    private String uid;

    public Xpress_comment_java(String profile, String buddyid, String msg, Long time, String name, String uid) {
        this.profile = profile;
        this.buddyid = buddyid;
        this.msg = msg;
        this.time = time;
        this.name = name;
        this.uid = uid;
    }

    Xpress_comment_java(){}

    public String getBuddyid() {
        return buddyid;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getProfile() {
        return profile;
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

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setTime(Long time){
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
