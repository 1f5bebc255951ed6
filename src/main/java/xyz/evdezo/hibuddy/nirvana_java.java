/*
 * Model of a message with its time and key. time is a primitive long, so a document without that
 * field maps to 0 rather than null.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

/**
 * POJO class of Nirvana
 */
@Keep
public class nirvana_java {
    private long time;
    private String nir_msg;
    private String key;

    public nirvana_java(long time, String nir_msg,String key) {
        this.time = time;
        this.nir_msg = nir_msg;
        this.key = key;
    }
    public nirvana_java(){
    }

    public String getKey() {
        return key;
    }

    public String getNir_msg() {
        return nir_msg;
    }

    public long getTime() {
        return time;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setNir_msg(String nir_msg) {
        this.nir_msg = nir_msg;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
