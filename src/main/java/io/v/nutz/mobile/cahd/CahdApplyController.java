/*
 * Maps the mobile apply entry path to the applyList Beetl page; the handler has no body, so the
 * page renders with no model data from this controller.
 */
package io.v.nutz.mobile.cahd;

import io.v.nutz.base.service.BaseService;

import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/cahd/apply")
@Ok("json:full")
public class CahdApplyController {
    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/mobile/cahd/applyList.html")
    public void index() {
    }
}
