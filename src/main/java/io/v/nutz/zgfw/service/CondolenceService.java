/*
 * Table service for condolence rows, built on the container's dao bean.
 */
package io.v.nutz.zgfw.service;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.zgfw.model.condolence.Condolence;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class CondolenceService extends BaseService<Condolence> {
    public CondolenceService(Dao dao) {
        super(dao);
    }

    public Condolence add(Condolence condolence) {
        // insert fills in the uuid id before writing, so the returned object carries it.
        return insert(condolence);
    }
}
