/*
 * Row of hd_checkin_file that links one uploaded file path to a check-in content row and its
 * activity. The id is generated by uuid() before insert.
 */
package io.v.nutz.hd.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 打卡的图片，url 为 FTP 上的路径
 */
@Table("hd_checkin_file")
public class HdCheckinFile {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String hdid;
    /**
     * Id of the owning HdCheckinContent. In the tests, deleting a content also removes every file
     * row with this value.
     */
    private String contentId;
    /**
     * Holds the filepath given in the add request, e.g. /x/ck-2.jpg.
     */
    private String url;
    private String name;

    public String getContentId() {
        return contentId;
    }

    public String getUrl() {
        return url;
    }

    public void setHdid(String hdid) {
        this.hdid = hdid;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }
}
