/*
 * Mobile endpoints under /mobile/wmhd/list, all requiring a logged-in Shiro subject. index and
 * view only render Beetl pages. findOne loads one hd_wm_sbxx record and its related rows through
 * the injected BaseService.
 */
package io.v.nutz.mobile.wmhd;

import io.v.nutz.base.service.BaseService;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/wmhd/list")
@Ok("json:full")
@RequiresAuthentication
public class WmhdListController {

	@Inject
	private BaseService baseService;

	@At("")
	@Ok("beetl:/mobile/wmhd/userList.html")
	public void index() {

	}

	@At("/view")
	@Ok("beetl:/mobile/wmhd/viewInfo.html")
	public void view() {
	}

	@At
	public Object findOne(String id) {
		// The id is bound through the @id placeholder rather than concatenated into the SQL. The
		// LEFT JOINs keep the record even when the user or category lookups find no match, and
		// those columns come back null.
		Sql sql = Sqls.create(
				"SELECT\n" + "	xx.*,\n" + "	u.unionname,\n" + "	u.unitname,\n" + "	u.username,\n"
						+ "	u.loginname,\n" + "	hdlb.lname,\n" + "	hdlb.llocation,\n" + "	zplb.zname\n" + "FROM\n"
						+ "	`hd_wm_sbxx` xx\n" + "	LEFT JOIN `user` u ON u.id = xx.hdsbrid\n"
						+ "	LEFT JOIN hd_wm_lb hdlb ON hdlb.lid = xx.hdzplx\n"
						+ "	LEFT JOIN hd_wm_zplb zplb ON zplb.zid = xx.hdzplx2\n" + "WHERE xx.id=@id\n")
				.setParam("id", id);
		// listMap yields a list of maps rather than a single map, which the class-level json:full
		// view serializes.
		return baseService.listMap(sql);
	}

}
