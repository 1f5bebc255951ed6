/*
 * Model for a hashtag entry with a category, an id and a time. The fields are public and also have
 * getters and setters, so mapping can use either. The boxed Long leaves a missing time as null.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class hashtags_java {
    public String cat;
    public String id;
    public Long time;
    public hashtags_java(String cat, String id, Long time) {
        this.time = time;
        this.cat = cat;
        this.id = id;
    }
    public hashtags_java() {
    }

    public String getCat() {
        return cat;
    }

    public String getId() {
        return id;
    }

    public Long getTime() {
        return time;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
