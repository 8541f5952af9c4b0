/*
 * Reads welfare projects together with their nested subjects and the options of each subject.
 */
package io.v.nutz.welfare.service;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.welfare.model.WelfareProject;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class WelfareProjectService extends BaseService<WelfareProject> {
    public WelfareProjectService(Dao dao) {
        super(dao);
    }

    /**
     * 项目及其题目、题目的选项
     */
    public WelfareProject projectInfo(String id) {
        // The queries run one after another: the project, its subjects, then the options for each
        // subject. A project with 3 subjects therefore takes 5 queries. An unknown id ends with
        // null.
        WelfareProject project = fetchLinks(fetch(id), "welfareProjectSubjects");
        if (project != null)
            project.getWelfareProjectSubjects().forEach(subject -> fetchLinks(subject, "options"));
        return project;
    }
}
