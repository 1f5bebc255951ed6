/*
 * Holds one member of a group: name, picture and uid. Each document in a group's members
 * subcollection is mapped into it by field name, so the keys written when a member is added
 * (member_name, member_image, member_id) must match these fields.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class group_info_msg {
    String member_name,member_image,member_id;
    public group_info_msg( String member_name,String member_image,String member_id) {
        this.member_name = member_name;
        this.member_image = member_image;
        this.member_id = member_id;
    }
    group_info_msg(){
    }
    public String getMember_id() {
        return member_id;
    }

    public String getMember_image() {
        return member_image;
    }

    public String getMember_name() {
        return member_name;
    }
    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setMember_image(String member_image) {
        this.member_image = member_image;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }
}
