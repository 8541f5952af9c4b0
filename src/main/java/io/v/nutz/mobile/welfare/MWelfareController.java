/*
 * Serves the mobile welfare distribution list pages and JSON lookups for welfare projects.
 * pageData reads welfare_project with two correlated subqueries that flag, for the logged-in user,
 * whether a selection exists and whether their welfare_list row is marked received. It then
 * filters by the requested tab and by the user's presence in welfare_list, pages through
 * SimpleService, and post-processes each row. The remaining handlers fetch a single project or
 * option through WelfareProjectService or its DAO.
 */
package io.v.nutz.mobile.welfare;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.welfare.mode.WelfareProvideMode;
import io.v.nutz.welfare.model.WelfareProjectSubject;
import io.v.nutz.welfare.model.WelfareProjectSubjectOption;
import io.v.nutz.welfare.service.WelfareProjectService;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * @Description: 移动端职工福利发放
 */
@IocBean
@At("/mobile/welfare/list")
@Ok("json:full")
public class MWelfareController {
    @Inject
    private Dao dao;
    @Inject
    private SimpleService simpleService;

    @Inject
    private WelfareProjectService welfareProjectService;

    @At
    @Ok("beetl:/mobile/welfare/list/index.html")
    public void index() {

    }

    @At
    @Ok("beetl:/mobile/welfare/list/receive.html")
    public void receive() {

    }
    @At
    @Ok("beetl:/mobile/welfare/list/receive_success.html")
    public void receive_success() {

    }
    @At
    @Ok("beetl:/mobile/welfare/list/option_desc.html")
    public void option_desc() {

    }

    @At
    @ViReturn
    public Object pageData(PageForm pageForm, String tabName) {
        Sql sql = Sqls.create("""
                SELECT *,
                ( SELECT count( 1 ) > 0 FROM welfare_project_user_selection WHERE welfareId = welfare_project.id AND selectUserId = @selectUserId ) AS isSelect,
                ( SELECT count( 1 ) > 0 FROM welfare_list WHERE projectId = welfare_project.id AND userId = @selectUserId AND isReceive IS TRUE ) AS isReceive
                FROM
                	welfare_project
                $condition
                """);
        // One @selectUserId parameter feeds both subqueries, so both flags refer to the current
        // user.
        sql.setParam("selectUserId", ShiroUtil.getPrincipalProperty("id"));
        Cnd cnd = Cnd.NEW();
        cnd.and("conditionStructureId", "is", null);
        // 'ing' keeps projects whose provide window or choice window contains the current time,
        // 'end' keeps those whose provide end has passed, and any other value adds no time filter.
        // The bounds are strict, so a project whose provideTimeEnd equals the current time matches
        // neither tab. A null tabName throws at equals.
        if (tabName.equals("ing")){
            cnd.and(Cnd.exps("provideTimeStart", "<", DateUtil.getDateTime())
                            .and("provideTimeEnd", ">", DateUtil.getDateTime())
                    .or(Cnd.exps("choiceTimeStart", "<", DateUtil.getDateTime())
                            .and("choiceTimeEnd", ">", DateUtil.getDateTime())
                    ));
        }else if (tabName.equals("end")){
            cnd.and("provideTimeEnd", "<", DateUtil.getDateTime());
        }

        String user_id = (String) ShiroUtil.getPrincipalProperty("id");
        // Restricts the list to projects that have a welfare_list row for the current user, on top
        // of the tab filter.
        cnd.and(new Static("id in (select projectId from welfare_list where userId = '%s')".formatted(user_id)));

        sql.setCondition(cnd);
        Pagination pagination = simpleService.list(pageForm, sql);
        List<NutMap> list = pagination.getList();
        list.forEach((v) -> {
            // The count(1) > 0 comparison is read as an integer, so 1 becomes true and anything
            // else false. Projects in WELFARE_UNIT provide mode are then marked as selected
            // whatever the subquery returned.
            v.put("isSelect" , v.getInt("isSelect") == 1);
            if (v.getInt("provideMode") == WelfareProvideMode.WELFARE_UNIT.getCode()){
                v.put("isSelect", true);
            }
            // For provideMode 2, the gift shown is the name of a subject fetched by the project's
            // id.
            if (v.getInt("provideMode") == 2){
                WelfareProjectSubject subject = dao.fetch(WelfareProjectSubject.class, Cnd.where("projectId", "=", v.getString("id")));
                v.put("gift", subject.getSubjectName());
            }
        });
        // The maps were edited in place inside the page's list, so the returned pagination carries
        // the converted flags and the gift names.
        return pagination;
    }

    @At
    @ViReturn
    public Object findOne(String projectId) {
        return welfareProjectService.projectInfo(projectId);
    }

    /**
     * 根据年份查找项目
     */
    @At
    @ViReturn
    public Object getWelfareOneByYear(Integer year){
        Cnd cnd = Cnd.NEW();
        cnd.and("year","=",year);
        //按照时间排序
        cnd.asc("createdAt");
        // The ascending createdAt order decides which project comes first when a year has several
        // of them.
        return welfareProjectService.fetch(cnd);
    }

    @At
    @ViReturn
    public Object getFlXx(String id){
        // Looks up one subject option by its id through the project service's DAO.
        return welfareProjectService.dao().fetch(WelfareProjectSubjectOption.class, Cnd.where("id", "=", id));
    }

}
