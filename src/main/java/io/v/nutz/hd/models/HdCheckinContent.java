/*
 * Row of hd_checkin_content. The id comes from uuid() before insert, and HdCheckinFile rows point
 * back to it through contentId.
 */
package io.v.nutz.hd.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 活动打卡内容
 */
@Table("hd_checkin_content")
public class HdCheckinContent {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    /**
     * 活动 id
     */
    private String hdid;
    /**
     * In the tests it holds the poster, e.g. ck1, for check-ins added by that user.
     */
    private String userid;
    private String content;
    private String time;

    public String getId() {
        return id;
    }

    public String getHdid() {
        return hdid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
