/*
 * Serves mobile list and view pages, plus a JSON lookup that returns one record by id. The record
 * is joined with its submitter's user fields and two category names.
 */
package io.v.nutz.mobile.cahd;

import io.v.nutz.base.service.BaseService;

import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/cahd/list")
@Ok("json:full")
public class CahdListController {
    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/mobile/cahd/userList.html")
    public void index() {
    }

    @At("/view")
    @Ok("beetl:/mobile/cahd/viewInfo.html")
    public void view() {
    }

    @At
    public Object findOne(String id) {
        // The LEFT JOINs keep the record even when the submitter or either category row is
        // missing; those joined columns then come back null. The id is bound as the @id parameter
        // rather than spliced into the SQL text.
        Sql sql = Sqls.create("SELECT\n" +
                "\txx.*,\n" +
                "\tu.unionname,\n" +
                "\tu.unitname,\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\thdlb.lname,\n" +
                "\tzplb.zname\n" +
                "FROM\n" +
                "\t`hd_ca_sbxx` xx\n" +
                "\tLEFT JOIN `user` u ON u.id = xx.sbr\n" +
                "\tLEFT JOIN hd_wm_lb hdlb ON hdlb.lid = xx.hdlb\n" +
                "\tLEFT JOIN hd_wm_zplb zplb ON zplb.zid = xx.zplb\n" +
                "WHERE xx.id=@id\n");
        sql.setParam("id",id);
        return baseService.listMap(sql);
    }
}
