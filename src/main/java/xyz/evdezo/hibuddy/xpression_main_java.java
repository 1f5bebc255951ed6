/*
 * Holds one post's fields as a plain bean: strings for ids, text, media addresses and audience,
 * and boxed Long values for counters, time and video size. Each field is read and written only
 * through its matching getter and setter, with nothing computed or checked, so every value stays
 * exactly as set and is null until set.
 */
package xyz.evdezo.hibuddy;

import androidx.annotation.Keep;

/**
 * One post of the "xpression" collection, as the feed adapters bind it. The field names are the
 * document keys that the post upload writes.
 */
@Keep
public class xpression_main_java {

    /**
     * The underscored, lowercase names (latest_comment, prof_pic, vid_size) are kept because the
     * accessor names follow them and must line up with the stored keys; renaming a field or its
     * getter and setter changes which key it maps to.
     */
    private String buddyid, cat, image, langg, latest_comment, latest_comment_by, msg, name;
    private String postkey, prof_pic, thumbnail, uid, video, visibleto;
    /**
     * These are Long rather than long, so a key absent from the stored post leaves null instead of
     * zero; unboxing getLikes(), getTime() or the like without a null check throws
     * NullPointerException.
     */
    private Long comments, likes, repostno, time, vid_size, views, wacount;

    public xpression_main_java() {
    }

    public String getBuddyid() {
        return buddyid;
    }

    public void setBuddyid(String buddyid) {
        this.buddyid = buddyid;
    }

    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLangg() {
        return langg;
    }

    public void setLangg(String langg) {
        this.langg = langg;
    }

    public String getLatest_comment() {
        return latest_comment;
    }

    public void setLatest_comment(String latest_comment) {
        this.latest_comment = latest_comment;
    }

    public String getLatest_comment_by() {
        return latest_comment_by;
    }

    public void setLatest_comment_by(String latest_comment_by) {
        this.latest_comment_by = latest_comment_by;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPostkey() {
        return postkey;
    }

    public void setPostkey(String postkey) {
        this.postkey = postkey;
    }

    public String getProf_pic() {
        return prof_pic;
    }

    public void setProf_pic(String prof_pic) {
        this.prof_pic = prof_pic;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVisibleto() {
        return visibleto;
    }

    public void setVisibleto(String visibleto) {
        this.visibleto = visibleto;
    }

    public Long getComments() {
        return comments;
    }

    public void setComments(Long comments) {
        this.comments = comments;
    }

    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }

    public Long getRepostno() {
        return repostno;
    }

    public void setRepostno(Long repostno) {
        this.repostno = repostno;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getVid_size() {
        return vid_size;
    }

    public void setVid_size(Long vid_size) {
        this.vid_size = vid_size;
    }

    public Long getViews() {
        return views;
    }

    public void setViews(Long views) {
        this.views = views;
    }

    public Long getWacount() {
        return wacount;
    }

    public void setWacount(Long wacount) {
        this.wacount = wacount;
    }
}
