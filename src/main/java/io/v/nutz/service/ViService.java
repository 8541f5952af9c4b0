/*
 * Adds nothing to BaseService; MainLauncher creates one for UserSign.
 */
package io.v.nutz.service;

import io.v.nutz.base.service.BaseService;

import org.nutz.dao.Dao;

/**
 * 单表服务，实体类型由子类（或匿名子类）的泛型参数给出
 */
public class ViService<T> extends BaseService<T> {
    public ViService(Dao dao) {
        super(dao);
    }
}
