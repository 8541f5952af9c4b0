/*
 * Service for Sys_signature records, inheriting its operations from BaseService.
 */
package io.v.nutz.sys.services;

import io.v.nutz.base.service.BaseService;
import io.v.nutz.sys.models.Sys_signature;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * Nutz IoC passes the bean named dao to the constructor.
 */
@IocBean(args = {"refer:dao"})
public class SysSignatureService extends BaseService<Sys_signature> {
    public SysSignatureService(Dao dao) {
        super(dao);
    }
}
