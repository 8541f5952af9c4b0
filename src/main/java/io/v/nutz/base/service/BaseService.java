/*
 * Generic table service on top of BaseServiceImpl that adds a way to run hand-written SQL and read
 * each row as a map.
 */
package io.v.nutz.base.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean(args = {"refer:dao"})
public class BaseService<T> extends BaseServiceImpl<T> {
    public BaseService(Dao dao) {
        super(dao);
    }

    // Replaces any callback already set on sql. Each row becomes a NutMap keyed by column, and
    // SimpleService.fetch relies on this list being non-null.
    public List<NutMap> listMap(Sql sql) {
        sql.setCallback(Sqls.callback.maps());
        dao().execute(sql);
        return sql.getList(NutMap.class);
    }
}
