/*
 * Serves the mobile audit queue for condolence applications as paged JSON and chooses which audit
 * page to open. Rows are limited by the caller's roles and by isAudit, which switches state tests
 * from pending to already processed. Optional filters, a keyword search and a sort order are then
 * added. The state_id given to auditHtml picks the page for the role that handles that state.
 */
package io.v.nutz.mobile.condolence;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.service.CondolenceService;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/condolence/audit")
@Ok("json:full")
public class CondolenceAuditControll {
    @Inject
    private CondolenceService condolenceService;

    @At("")
    @Ok("beetl:/mobile/condolence/audit_list.html")
    public void index() {
    }

    /**
     * With isAudit false, state tests use "="; with isAudit true, they use ">" to select later
     * states.
     */
    @At
    @ViReturn
    public Object pageData(String year, String unitId, String unionId, boolean isAudit, String type, String searchName, String searchKeyword,
                           int pageNumber, int pageSize, String pageOrderName, String pageOrderBy) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tcon.*,\n" +
                "\ttype.`name` type_name,\n" +
                "\tbe.username be_username,\n" +
                "\tbe.loginname be_loginname,\n" +
                "\tsqr.username sqr_username,\n" +
                " \tbe.unitname be_unitname,\n" +
                " \tbe.unionname be_unionname,\n" +
                "\tstate.state_name,\n" +
                "\tstate.state_color\n" +
                "FROM\n" +
                "\tcondolence con\n" +
                "\tLEFT JOIN `user` be ON con.be_user = be.id\n" +
                "    LEFT JOIN `user` sqr ON con.manager= sqr.id\n" +
                "\tLEFT JOIN state state ON state.state_id = con.state_id\n" +
                "\tLEFT JOIN condolence_type type ON type.id=con.type $condition\n");
        Cnd cnd = Cnd.NEW();
        if (!ShiroUtil.hasAnyRoles("sysadmin")) {
            SqlExpressionGroup group = new SqlExpressionGroup();
            // Role A06 matches state 2020 or 2000. For example, with isAudit false this gives
            // state_id = 2020 OR state_id = 2000, and with isAudit true it gives state_id > 2020
            // OR state_id > 2000.
            if (ShiroUtil.hasAnyRoles("A06"))
                group.or(Cnd.exps("con.state_id", isAudit ? ">" : "=", 2020).or("con.state_id", isAudit ? ">" : "=", 2000));

            // Role H04 adds state 2000 and also adds a condition that the beneficiary's union
            // equals the current user's union from Vi.getUnionId().
            if (ShiroUtil.hasAnyRoles("H04")) {
                group.or("con.state_id", isAudit ? ">" : "=", 2000);
                group.and("be.unionid", "=", Vi.getUnionId());
            }

            if (ShiroUtil.hasAnyRoles("xghkj"))
                group.or("con.state_id", isAudit ? ">" : "=", 2012);

            // A caller with none of the three roles leaves the group empty, and the constant 1 = 0
            // then returns no rows.
            cnd.and(group.isEmpty() ? new Static("1 = 0") : group);
        } else {
            // sysadmin skips role filtering and uses fixed state lists: 2000, 2012 and 2020 while
            // pending, and the five listed states once audited.
            cnd.and("con.state_id", "in", isAudit ? "1990,2010,2014,2030,2040" : "2000,2012,2020");
        }

        // andEX leaves out a condition whose value is null or empty, so each of these filters
        // applies only when the request supplies it.
        cnd.andEX("YEAR(con.apply_time)", "=", year);
        cnd.andEX("con.type", "=", type);
        cnd.andEX("be.unitid", "=", unitId);
        cnd.andEX("be.unionid", "=", unionId);

        // column names come from the request and go into the SQL text, so only plain identifiers are accepted
        if (Vi.isNotBlank(searchName, searchKeyword) && searchName.matches("[\\w.]+"))
            cnd.where().andLike(searchName, searchKeyword);

        // The sort column passes the same identifier check as the search column. Without a valid
        // one, the default is newest apply time first, then state_id ascending.
        if (Vi.isNotBlank(pageOrderName, pageOrderBy) && pageOrderName.matches("[\\w.]+")) {
            cnd.orderBy(pageOrderName, pageOrderBy);
        } else {
            cnd.desc("con.apply_time");
            cnd.asc("con.state_id");
        }

        sql.setCondition(cnd);
        return condolenceService.listPage(pageNumber, pageSize, sql);
    }

    @At("/auditHtml")
    @Ok("re")
    public String auditHtml(int state_id) {
        if (state_id == 2000 && ShiroUtil.hasAnyRoles("H04,A06,sysadmin"))
            return "beetl:/mobile/condolence/union_Audit.html";
        if (state_id == 2012 && ShiroUtil.hasAnyRoles("xghkj,sysadmin"))
            return "beetl:/mobile/condolence/fr_Audit.html";
        if (state_id == 2020 && ShiroUtil.hasAnyRoles("A06,sysadmin"))
            return "beetl:/mobile/condolence/school_Audit.html";

        return "beetl:/mobile/condolence/apply_info.html";
    }
}
