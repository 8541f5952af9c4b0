/*
 * Paged listing of hardship applications, joined with the applicant's user row and union name.
 */
package io.v.nutz.zgfw.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 困难帮扶申请
 */
@IocBean(args = {"refer:dao"})
public class ZgfwKnbfService extends BaseService {
    public ZgfwKnbfService(Dao dao) {
        super(dao);
    }

    /**
     * @param cnd 调用方按角色给出的条件（sq 为申请，zt 为状态；un 为工会）
     */
    public Pagination pageData(CndPlus cnd, PageForm page, Integer year, String unitId, String unionId) {
        Sql sql = Sqls.create("""
                SELECT
                	sq.*,
                	u.username,
                	u.unitname,
                	un.unionname
                FROM
                	zgfw_knbf sq
                	LEFT JOIN `user` u ON u.id = sq.userId
                	LEFT JOIN sys_union un ON un.id = u.unionid
                $condition
                """);
        // Each filter is added only when its value is non-empty, after the caller's own
        // conditions. For example, year 2011 with unitId null and unionId ahU2 adds only sq.year =
        // 2011 and un.id = 'ahU2'. The caller's cnd is changed in place.
        cnd.andExcludeEmpty("sq.year", "=", year);
        cnd.andExcludeEmpty("u.unitid", "=", unitId);
        cnd.andExcludeEmpty("un.id", "=", unionId);
        // Rows sort by zt ascending, then by sqsj descending within the same zt.
        cnd.asc("sq.zt").desc("sq.sqsj");
        // The condition takes the place of $condition and supplies both the WHERE and the ORDER BY
        // parts.
        sql.setCondition(cnd);
        return listPageMap(page.getPageNumber(), page.getPageSize(), sql);
    }
}
