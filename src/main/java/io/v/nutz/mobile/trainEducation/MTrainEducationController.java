/*
 * Backs the mobile training-video pages: three handlers only render Beetl templates, and the rest
 * query albums, videos and per-user watch records. The album queries share one SQL text that
 * left-joins train_edu_album to its videos and its type and counts videos, with the WHERE and
 * GROUP BY supplied through the $condition placeholder by a Cnd. Watch records are keyed by the
 * logged-in user's id, read from the Shiro principal, together with the video id. addWatchRecord
 * inserts a row only when none exists for that pair and otherwise overwrites its duration, and
 * getMyWatchRecord reads those rows back per album.
 */
package io.v.nutz.mobile.trainEducation;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.trainEducation.models.TrainEduVideoWatchRecord;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 干部培训进修Controller
 */
@IocBean
@At("/mobile/trainEducation")
@Ok("json:full")
public class MTrainEducationController {

    @Inject
    private Dao dao;
    @Inject
    private BaseService baseService;

    /**
     * 进入培训进修主页
     */
    @At
    @Ok("beetl:/mobile/trainEducation/index.html")
    public void index() {
    }

    /**
     * 跳转到专辑列表页面
     */
    @At
    @Ok("beetl:/mobile/trainEducation/AlbumList.html")
    public void AlbumList() {}

    /**
     * 跳转到视频播放页
     */
    @At
    @Ok("beetl:/mobile/trainEducation/videoPage.html")
    public void videoPage() {}

    /**
     * 获取最新上传视频所属的专辑
     */
    @At
    @ViReturn
    public Object getNewestVideo() {
        Sql sql = Sqls.create("""
                SELECT
                	tea.*,
                	count( tev.id ) AS videoCount,
                	tet.typeName
                FROM
                	train_edu_album tea
                	LEFT JOIN train_edu_video tev ON tev.albumId = tea.id
                	LEFT JOIN train_edu_type tet ON tet.id = tea.typeId
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        // The subquery picks the album of the most recently created video, so the result describes
        // that one album with its type name and video count.
        cnd.and(new Static("""
                tea.id = (select albumId from train_edu_video order by createdAt desc LIMIT 0,1)""")
        );

        sql.setCondition(cnd);
        // The map callback turns each row into a map, and getResult returns what the callback
        // built, so it has to be set before dao.execute runs.
        sql.setCallback(Sqls.callback.map());
        dao.execute(sql);
        return sql.getResult();
    }

    /**
     * 获取专辑列表
     */
    @At
    @ViReturn
    public Object getAlbumList(String typeId ,Integer pageNumber, Integer pageSize) {
        Sql sql = Sqls.create("""
                SELECT
                	tea.*,
                	count( tev.id ) AS videoCount,
                	tet.typeName
                FROM
                	train_edu_album tea
                	LEFT JOIN train_edu_video tev ON tev.albumId = tea.id
                	LEFT JOIN train_edu_type tet ON tet.id = tea.typeId
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        // andEX drops the clause when typeId is null or empty, so a blank typeId lists albums of
        // every type.
        cnd.andEX("tea.typeId","=",typeId);
        // Grouping by album id makes count(tev.id) a per-album count; because of the LEFT JOIN, an
        // album with no videos still appears with a count of 0.
        cnd.groupBy("tea.id");
        sql.setCondition(cnd);

        // pageNumber and pageSize are passed unchanged to listPageMap, which pages the prepared
        // Sql and returns its rows as maps.
        return baseService.listPageMap(pageNumber,pageSize,sql);
    }

    /**
     * 获取专辑详情
     */
    @At
    @ViReturn
    public Object getAlbumInfo(String id) {
        Sql sql = Sqls.create("""
                SELECT
                	tea.*,
                	count( tev.id ) AS videoCount,
                	tet.typeName
                FROM
                	train_edu_album tea
                	LEFT JOIN train_edu_video tev ON tev.albumId = tea.id
                	LEFT JOIN train_edu_type tet ON tet.id = tea.typeId
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        // andEX skips the filter when id is empty, and the query then returns one grouped row for
        // every album instead of a single one.
        cnd.andEX("tea.id","=",id);
        cnd.groupBy("tea.id");
        sql.setCondition(cnd);
        sql.setCallback(Sqls.callback.map());

        dao.execute(sql);
        return sql.getResult();
    }

    /**
     * 获取视频列表
     */
    @At
    @ViReturn
    public Object getVideoList(String albumId,Integer pageNumber, Integer pageSize) {
        Sql sql = Sqls.create("""
                SELECT
                	tev.*,
                	tea.title AS albumTitle,
                	tet.typeName,
                	tea.cover
                FROM
                	train_edu_video tev
                	LEFT JOIN train_edu_album tea ON tea.id = tev.albumId
                	LEFT JOIN train_edu_type tet ON tet.id = tea.typeId
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        // An empty albumId drops the album filter, but the disabled = 0 filter always applies, so
        // disabled videos are never listed.
        cnd.andEX("tev.albumId", "=", albumId);
        cnd.and("tev.disabled", "=", 0);
        sql.setCondition(cnd);
        return baseService.listMap(sql);
    }

    /**
     * 增加观看记录
     * @param currentTime 观看视频的时长
     */
    @At
    @ViReturn
    public Object addWatchRecord(String videoId, String albumId, long currentTime) {
        // The same principal id is used for the lookup here, the update filter and the new row's
        // owner, so each user only touches their own records.
        String userId = (String) ShiroUtil.getPrincipalProperty("id");
        TrainEduVideoWatchRecord thisVideoRecord = dao.fetch(TrainEduVideoWatchRecord.class, Cnd.where("userId", "=", userId)
                .and("videoId", "=", videoId));
        // Lang.isEmpty treats a null fetch result as empty, so the first report for a user and
        // video inserts a record with this duration and album.
        if (Lang.isEmpty(thisVideoRecord)){
            TrainEduVideoWatchRecord videoWatchRecord = new TrainEduVideoWatchRecord();
            videoWatchRecord.setVideoId(videoId);
            videoWatchRecord.setWatchDuration(currentTime);
            videoWatchRecord.setAlbumId(albumId);
            videoWatchRecord.setUserId((String) ShiroUtil.getPrincipalProperty("id"));
            dao.insert(videoWatchRecord);
        }else {
            // Later reports overwrite watchDuration rather than adding to it, and albumId stays as
            // first stored; e.g. sending 120 and then 60 leaves 60.
            Chain updateChain = Chain.make("watchDuration", currentTime);
            Cnd cnd = Cnd.where("userId", "=", userId)
                    .and("videoId", "=", videoId);
            dao.update(TrainEduVideoWatchRecord.class, updateChain, cnd);
        }
        // Both paths return null, so the client receives no record back.
        return null;
    }

    /**
     * 查询我看过的视频
     */
    @At
    @ViReturn
    public Object getMyWatchRecord(String albumId) {
        Sql sql = Sqls.create("""
                SELECT
                	tevwr.*
                FROM
                	`train_edu_video_watch_record` tevwr
                $condition
                """);
        Cnd cnd = Cnd.NEW();
        // Both filters use andEX, so an empty albumId returns the user's records across all
        // albums.
        cnd.andEX("tevwr.albumId","=",albumId);
        cnd.andEX("tevwr.userId","=",ShiroUtil.getPrincipalProperty("id"));
        sql.setCondition(cnd);

        return baseService.listMap(sql);
    }
}
