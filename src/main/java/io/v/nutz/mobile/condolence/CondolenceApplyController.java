/*
 * Serves the mobile list of condolence applications as paged JSON, plus its list and detail pages.
 * Each row is joined with type name, beneficiary and manager names, the beneficiary's unit and
 * union, and state display fields.
 */
package io.v.nutz.mobile.condolence;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.service.CondolenceService;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/condolence/apply")
@Ok("json:full")
public class CondolenceApplyController {

    @Inject
    private CondolenceService condolenceService;

    @Inject
    private Vi vi;

    /**
     * The list page needs the fw.condolence.apply permission; the info page and pageData carry no
     * permission annotation of their own.
     */
    @At("")
    @Ok("beetl:/mobile/condolence/apply_list.html")
    @RequiresPermissions("fw.condolence.apply")
    public void index() {
    }

    @At
    @Ok("beetl:/mobile/condolence/apply_info.html")
    public void info() {
    }

    /**
     * year, type and way are handed to Vi.cndPlus as filters on apply year, type and way.
     * pageNumber and pageSize are primitive ints, so a request without them fails parameter
     * conversion rather than receiving a default.
     */
    @At
    @ViReturn
    public Object pageData(Integer year, String type, Integer way, int pageNumber, int pageSize) {
        Sql sql = Sqls.create("SELECT\n" +
                "\tcon.*,\n" +
                "\ttype.`name` type_name,\n" +
                "\tbe.username be_username,\n" +
                "\tma.username ma_username,\n" +
                "\tbe_unit.`name` be_unitname,\n" +
                "\tbe_union.unionname,\n" +
                "\tstate.state_name,\n" +
                "\tstate.state_color\n" +
                "FROM\n" +
                "\tcondolence con\n" +
                "\tLEFT JOIN sys_user be ON con.be_user = be.id\n" +
                "\tLEFT JOIN sys_user ma ON con.manager = ma.id\n" +
                "\tLEFT JOIN sys_unit be_unit ON be.unitid = be_unit.id\n" +
                "\tLEFT JOIN sys_union be_union ON be_unit.unionid = be_union.id\n" +
                "\tLEFT JOIN state state ON state.state_id = con.state_id\n" +
                "\tLEFT JOIN condolence_type type ON type.id=con.type\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();

        // Anyone without the sysadmin role sees only the applications where they are the manager.
        if (!ShiroUtil.hasAnyRoles("sysadmin"))
            cnd.and("con.manager", "=", ShiroUtil.getPrincipalProperty("id"));

        Vi.cndPlus(cnd, "YEAR(con.apply_time)", "=", year);
        Vi.cndPlus(cnd, "con.type", "=", type);
        Vi.cndPlus(cnd, "con.way", "=", way);

        // Newest applications come first.
        cnd.desc("con.apply_time");
        sql.setCondition(cnd);
        return condolenceService.listPage(pageNumber, pageSize, sql);
    }
}
