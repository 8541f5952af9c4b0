/*
 * Table service for check-in file rows, built on the container's dao bean.
 */
package io.v.nutz.hd.services;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.hd.models.HdCheckinFile;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class CheckinFileService extends BaseService<HdCheckinFile> {
    public CheckinFileService(Dao dao) {
        super(dao);
    }
}
