/*
 * Plain bean with an empty constructor and getter/setter pairs, so the database client can map
 * records onto it by property name. @Keep stops code shrinking from stripping these members; date
 * is a boxed Long and may be null.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

/**
 * One followed hashtag under followersoftag/<uid>/cats, as Find_hashtags, Whatdoulike and
 * Xpress_category write it.
 */
@Keep
public class Xfollow_cat_java {
    private String cat;
    private Long date;
    private String user;

    public Xfollow_cat_java() {
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
