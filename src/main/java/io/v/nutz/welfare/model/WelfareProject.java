/*
 * Welfare project row with its year and provide mode. Its choice and provide windows are kept as
 * strings, and its subjects are a one-to-many link.
 */
package io.v.nutz.welfare.model;

import java.util.List;

import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("welfare_project")
public class WelfareProject {
    @Name
    private String id;
    private String name;
    private Integer year;
    private Integer provideMode;
    /**
     * true：按题目自选；false：固定福利
     */
    private Boolean flexible;
    private String gift;
    private String provideTimeStart;
    private String provideTimeEnd;
    private String choiceTimeStart;
    private String choiceTimeEnd;
    private String createdAt;
    /**
     * Holds the WelfareProjectSubject rows whose projectId equals this id. It is filled only when
     * links are fetched, as WelfareProjectService.projectInfo does, and is null otherwise.
     */
    @Many(field = "projectId")
    private List<WelfareProjectSubject> welfareProjectSubjects;

    public Boolean getFlexible() {
        return flexible;
    }

    public String getGift() {
        return gift;
    }

    public List<WelfareProjectSubject> getWelfareProjectSubjects() {
        return welfareProjectSubjects;
    }
}
