/*
 * Row of train_edu_video_watch_record that ties a user to a watched video and its album. The id is
 * a uuid() assigned before insert.
 */
package io.v.nutz.trainEducation.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 视频观看记录
 */
@Table("train_edu_video_watch_record")
public class TrainEduVideoWatchRecord {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String userId;
    private String videoId;
    private String albumId;
    /**
     * 观看时长
     */
    private long watchDuration;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * watchDuration is a primitive long, so it holds 0, never null, until this is called.
     */
    public void setWatchDuration(long watchDuration) {
        this.watchDuration = watchDuration;
    }
}
