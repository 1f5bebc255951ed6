/*
 * Plain data holder for a group's photo URL, name and id. The no-argument constructor and the
 * getter/setter pairs let reflection-based mappers fill it by property name, and @Keep stops
 * shrinking from removing or renaming those members.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class fwd_post_groups {
    private String group_foto;
    private String group_name;
    private String groupid;

    public fwd_post_groups(String group_foto, String group_name, String groupid) {
        this.group_foto = group_foto;
        this.group_name = group_name;
        this.groupid = groupid;
    }

    fwd_post_groups() {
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


    public void setGroup_foto(String group_foto) {
        this.group_foto = group_foto;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }


}
