/*
 * Nutz MVC controller mounted at /mobile/wmhd/apply; its single action overrides the class-level
 * json:full view to render the Beetl page applyList.html.
 */
package io.v.nutz.mobile.wmhd;

import io.v.nutz.base.service.BaseService;

import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/wmhd/apply")
@Ok("json:full")
public class WmhdApplyController {

	@Inject
	private BaseService baseService;

	@At("")
	@Ok("beetl:/mobile/wmhd/applyList.html")
	public void index() {

	}

}
