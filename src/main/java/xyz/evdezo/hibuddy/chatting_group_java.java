/*
 * Holds one group chat message as plain data: text, string fields for image, video, audio and
 * other files, sender, send time, file name, size, thumbnail and a few keys. It has no logic of
 * its own. The public no-argument constructor and the matching getter and setter pairs let an
 * instance be built either all at once or field by field.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

@Keep
public class chatting_group_java {

    private String image_file;
    private String video_file;
    private String other_file;
    private String message;

    private String sentby;
    /**
     * The boxed Long can be null when no value is set, and unboxing a null getter result into a
     * long throws NullPointerException.
     */
    private Long sentat;

    private String filename;
    private String postkey;
    private String starter_name;
    private String image_tick_one;

    /**
     * Also a boxed Long, so a missing size reads as null rather than 0.
     */
    private Long filesize;
    private String thumbnail;
    private String audio_file;

    /**
     * Takes thirteen positional arguments, eleven of them String. Swapping two String arguments
     * still compiles, so callers must follow this exact order.
     */
    public chatting_group_java(String image_file, String video_file, String other_file, String message, String sentby, Long sentat, String filename, String postkey, String starter_name, String image_tick_one, Long filesize, String thumbnail, String audio_file) {
        this.image_file = image_file;
        this.video_file = video_file;
        this.other_file = other_file;
        this.message = message;
        this.sentby = sentby;
        this.sentat = sentat;
        this.filename = filename;
        this.postkey = postkey;
        this.starter_name = starter_name;
        this.image_tick_one = image_tick_one;
        this.filesize = filesize;
        this.thumbnail = thumbnail;
        this.audio_file = audio_file;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public chatting_group_java() {
    }

    public String getAudio_file() {
        return audio_file;
    }

    public String getFilename() {
        return filename;
    }

    public Long getFilesize() {
        return filesize;
    }

    public String getImage_file() {
        return image_file;
    }

    public String getImage_tick_one() {
        return image_tick_one;
    }

    public String getMessage() {
        return message;
    }

    public String getOther_file() {
        return other_file;
    }

    public String getPostkey() {
        return postkey;
    }

    public Long getSentat() {
        return sentat;
    }

    public String getSentby() {
        return sentby;
    }

    public String getStarter_name() {
        return starter_name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideo_file() {
        return video_file;
    }

    public void setAudio_file(String audio_file) {
        this.audio_file = audio_file;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public void setImage_file(String image_file) {
        this.image_file = image_file;
    }

    public void setImage_tick_one(String image_tick_one) {
        this.image_tick_one = image_tick_one;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOther_file(String other_file) {
        this.other_file = other_file;
    }

    public void setPostkey(String postkey) {
        this.postkey = postkey;
    }

    public void setSentat(Long sentat) {
        this.sentat = sentat;
    }

    public void setSentby(String sentby) {
        this.sentby = sentby;
    }

    public void setStarter_name(String starter_name) {
        this.starter_name = starter_name;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setVideo_file(String video_file) {
        this.video_file = video_file;
    }
}
