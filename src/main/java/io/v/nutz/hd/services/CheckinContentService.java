/*
 * Table service for check-in content rows; refer:dao hands the container's dao bean to the
 * constructor.
 */
package io.v.nutz.hd.services;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.hd.models.HdCheckinContent;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class CheckinContentService extends BaseService<HdCheckinContent> {
    public CheckinContentService(Dao dao) {
        super(dao);
    }
}
