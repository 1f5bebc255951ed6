/*
 * Plain data holder for one buddy entry: five string fields (name, image, user uid, hobby, buddy
 * id), each with a getter and a setter. @Keep stops code shrinking from removing or renaming the
 * class, so its members stay reachable by name.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class find_buddy_java_file {

    private String user_uid;
    private String name;
    private String hobby;
    private String buddyid;
    private String image;

    /**
     * Argument order differs from field order: name and image come before the user uid, hobby and
     * buddy id.
     */
    public find_buddy_java_file( String name, String image,String user_uid,String hobby,String buddyid) {
        this.name=name;
        this.image=image;
        this.user_uid=user_uid;
        this.hobby=hobby;
        this.buddyid=buddyid;
    }

    public find_buddy_java_file()
    {

    }

    public String getBuddyid() {
        return buddyid;
    }

    public void setBuddyid(String buddyid) {
        this.buddyid = buddyid;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }
}
