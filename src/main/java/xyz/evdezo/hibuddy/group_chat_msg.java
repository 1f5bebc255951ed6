/*
 * Data holder for one group chat message: its text, sender id and name, send time, an attached
 * image, a post key and a field named image_tick_one. The public no-argument constructor and
 * matching getters and setters let property-name mappers, such as the Firebase database mappers,
 * build it from stored data. @Keep stops shrinking from renaming or stripping those members.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class group_chat_msg {
    private String message;
    private String started_by;
    /**
     * Boxed Long, so a missing send time stays null rather than becoming 0.
     */
    private Long started_at;
    private String starter_name;
    private String sent_image;
    private String postkey;
    private String image_tick_one;

    public group_chat_msg(String message, String started_by, Long started_at, String starter_name, String sent_image,
                          String postkey, String image_tick_one) {
        this.message = message;
        this.started_by = started_by;
        this.started_at = started_at;
        this.starter_name = starter_name;
        this.sent_image = sent_image;
        this.postkey = postkey;
        this.image_tick_one = image_tick_one;
    }

    public group_chat_msg() {
    }

    public String getImage_tick_one() {
        return image_tick_one;
    }

    public String getMessage() {
        return message;
    }

    public String getPostkey() {
        return postkey;
    }

    public String getSent_image() {
        return sent_image;
    }

    public Long getStarted_at() {
        return started_at;
    }

    public String getStarted_by() {
        return started_by;
    }

    public String getStarter_name() {
        return starter_name;
    }


    public void setImage_tick_one(String image_tick_one) {
        this.image_tick_one = image_tick_one;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPostkey(String postkey) {
        this.postkey = postkey;
    }

    public void setSent_image(String sent_image) {
        this.sent_image = sent_image;
    }

    public void setStarted_at(Long started_at) {
        this.started_at = started_at;
    }

    public void setStarted_by(String started_by) {
        this.started_by = started_by;
    }

    public void setStarter_name(String starter_name) {
        this.starter_name = starter_name;
    }

}
