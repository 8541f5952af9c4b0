/*
 * Serves the mobile pre-registration application page and a paged JSON list of fw_rxdj_year rows
 * whose bmkqzt equals 1. index only renders the Beetl template, while pageData builds that single
 * filter and hands the paging to BaseService.listPage.
 */
package io.v.nutz.mobile.rxdj;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;

import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 移动端预先登记申请列表
 */
@IocBean
@At("/mobile/rxdj/apply")
@Ok("json:full")
public class MRxdjApplyController {

    @Inject
    private BaseService baseService;


    @At("")
    @Ok("beetl:/mobile/rxdj/applyList.html")
    public void index() {
    }

    /**
     * 获取申请列表
     */
    @At
    @ViReturn
    public Object pageData(Integer pageNumber, Integer pageSize) {
        Cnd cnd = Cnd.NEW();
        cnd.and("bmkqzt", "=",1); //报名开启状态1吐给用户申请
        return baseService.listPage(pageNumber ,pageSize,"fw_rxdj_year",cnd) ;
    }
}
