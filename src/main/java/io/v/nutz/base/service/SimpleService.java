/*
 * Adds single-row and paged reads of hand-written SQL to BaseService.
 */
package io.v.nutz.base.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class SimpleService<T> extends BaseService<T> {
    public SimpleService(Dao dao) {
        super(dao);
    }

    public NutMap fetch(Sql sql) {
        // All rows the SQL returns are read and only the first is kept; no rows gives null.
        List<NutMap> list = listMap(sql);
        return list.isEmpty() ? null : list.get(0);
    }

    public Pagination list(PageForm pageForm, Sql sql) {
        // Only page number and size are taken from the form, and they pass unchanged to
        // listPageMap.
        return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }
}
