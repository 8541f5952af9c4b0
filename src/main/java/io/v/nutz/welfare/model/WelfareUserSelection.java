/*
 * A user's choice in a welfare project: which subject and option, when it was made and where to
 * deliver. The id is a uuid() assigned before insert.
 */
package io.v.nutz.welfare.model;

import java.util.Date;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 用户的福利选择，自选项目每个选项一条
 */
@Table("welfare_project_user_selection")
public class WelfareUserSelection {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String welfareId;
    private String subjectId;
    private String selectOptionId;
    private String selectUserId;
    /**
     * A java.util.Date, unlike the string times kept in the other entities.
     */
    private Date selectTime;
    private String receiveAddress;
    /**
     * isReceive, userSign and courierNumber have no setters in this class.
     */
    private Boolean isReceive;
    private String userSign;
    private String courierNumber;

    public void setWelfareId(String welfareId) {
        this.welfareId = welfareId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setSelectOptionId(String selectOptionId) {
        this.selectOptionId = selectOptionId;
    }

    public void setSelectUserId(String selectUserId) {
        this.selectUserId = selectUserId;
    }

    public void setSelectTime(Date selectTime) {
        this.selectTime = selectTime;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }
}
