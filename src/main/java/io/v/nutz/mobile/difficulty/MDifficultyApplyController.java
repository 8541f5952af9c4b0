/*
 * Maps three routes under /mobile/difficulty/apply to Beetl templates; the handlers take no input
 * and do no work, so each page is rendered without model data.
 */
package io.v.nutz.mobile.difficulty;

import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/difficulty/apply")
@Ok("json:full")
public class MDifficultyApplyController {

	@At
	@Ok("beetl:/mobile/difficulty/apply.html")
	public void index() {
	}

	/**
	 * 申请列表
	 */
	@At("/apply_list")
	@Ok("beetl:/mobile/difficulty/apply_list.html")
	public void list() {
	}

	/**
	 * 申请详情
	 */
	@At("/apply_info")
	@Ok("beetl:/mobile/difficulty/apply_info.html")
	public void info() {
	}
	
}
