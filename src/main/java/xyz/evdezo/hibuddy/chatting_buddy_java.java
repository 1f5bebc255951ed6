/*
 * Holds one chat message as Firestore stores it: text, sender, send time, attachment links and
 * names, read markers, and three Blob fields with a crypted flag. Firestore's object mapper
 * creates it through the empty constructor and fills properties named after the getters and
 * setters, such as image_file from getImage_file.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from renaming or removing the accessors that Firestore finds by
 * reflection.
 */
@Keep
public class chatting_buddy_java {

    private String image_file;
    private String audio_file;
    private String video_file;
    private String other_file;
    private String message;
    private String sentby;
    /**
     * Send time as a Long, which Firestore integer numbers map into.
     */
    private Long sentat;
    private String filename;
    private String postkey;
    private String read;
    private String image_tick_one;
    private Long filesize;
    private String thumbnail;
    /**
     * crypted is a boxed Boolean that stays null when the stored message lacks it, and unboxing
     * that null throws.
     */
    private Boolean crypted;
    /**
     * iv, esk and blobmsg wrap raw bytes as Firestore Blob values; Blob.toBytes gives the byte
     * array back.
     */
    private com.google.firebase.firestore.Blob iv;
    private com.google.firebase.firestore.Blob esk;
    private com.google.firebase.firestore.Blob blobmsg;

    /**
     * Parameters run in a different order from the fields: audio_file comes after thumbnail, and
     * crypted, iv, esk and blobmsg close the list, so positional callers must follow this order.
     */
    public chatting_buddy_java(String image_file, String video_file, String other_file, String message, String sentby, Long sentat, String filename, String postkey, String read, String image_tick_one, Long filesize, String thumbnail, String audio_file, Boolean crypted, com.google.firebase.firestore.Blob iv, com.google.firebase.firestore.Blob esk, com.google.firebase.firestore.Blob blobmsg) {
        this.image_file = image_file;
        this.video_file = video_file;
        this.other_file = other_file;
        this.message = message;
        this.sentby = sentby;
        this.sentat = sentat;
        this.filename = filename;
        this.postkey = postkey;
        this.read = read;
        this.image_tick_one = image_tick_one;
        this.filesize = filesize;
        this.thumbnail = thumbnail;
        this.audio_file= audio_file;
        this.crypted= crypted;
        this.iv= iv;
        this.esk= esk;
        this.blobmsg= blobmsg;
    }

    /**
     * Required by Firestore's mapper; every field stays null until set.
     */
    public chatting_buddy_java() {
    }

    /**
     * Each getter and setter pair defines one mapped property; renaming either changes the
     * property name Firestore reads or writes.
     */
    public String getImage_file() {
        return image_file;
    }

    public String getVideo_file() {
        return video_file;
    }

    public String getOther_file() {
        return other_file;
    }

    public String getMessage() {
        return message;
    }

    public String getSentby() {
        return sentby;
    }

    public Long getSentat() {
        return sentat;
    }

    public String getFilename() {
        return filename;
    }

    public String getPostkey() {
        return postkey;
    }

    public String getRead() {
        return read;
    }

    public String getImage_tick_one() {
        return image_tick_one;
    }

    public Long getFilesize() {
        return filesize;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setImage_file(String image_file) {
        this.image_file = image_file;
    }

    public void setVideo_file(String video_file) {
        this.video_file = video_file;
    }

    public void setOther_file(String other_file) {
        this.other_file = other_file;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSentby(String sentby) {
        this.sentby = sentby;
    }

    public void setSentat(Long sentat) {
        this.sentat = sentat;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setPostkey(String postkey) {
        this.postkey = postkey;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setImage_tick_one(String image_tick_one) {
        this.image_tick_one = image_tick_one;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getAudio_file() {
        return audio_file;
    }

    public void setAudio_file(String audio_file) {
        this.audio_file = audio_file;
    }

    /**
     * crypted, iv, esk and blobmsg have getters and setters as well, so they map like the other
     * fields.
     */
    public Boolean getCrypted() {
        return crypted;
    }

    public com.google.firebase.firestore.Blob getIv() {
        return iv;
    }

    public com.google.firebase.firestore.Blob getEsk() {
        return esk;
    }

    public com.google.firebase.firestore.Blob getBlobmsg() {
        return blobmsg;
    }

    public void setCrypted(Boolean crypted) {
        this.crypted = crypted;
    }

    public void setIv(com.google.firebase.firestore.Blob iv) {
        this.iv = iv;
    }

    public void setEsk(com.google.firebase.firestore.Blob esk) {
        this.esk = esk;
    }

    public void setBlobmsg(com.google.firebase.firestore.Blob blobmsg) {
        this.blobmsg = blobmsg;
    }
}
