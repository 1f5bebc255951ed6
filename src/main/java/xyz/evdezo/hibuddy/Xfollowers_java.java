/*
 * Carries one follower record, a time and a uid, for Firebase mapping; the no-argument constructor
 * lets the mapper build empty instances before filling them.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class Xfollowers_java {
    private Long time;
    private  String uid;

    public Xfollowers_java(Long time, String uid) {
        this.time = time;
        this.uid = uid;
    }

    Xfollowers_java(){}

    public Long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
