/*
 * Supplies the mobile audit list and chooses the page for one record. pageData builds a condition
 * on sq.zt from the caller's roles and the isAudit flag, then passes it with the paging, year,
 * unit and union filters to ZgfwKnbfService.pageData. auditHtml uses a record's status and the
 * caller's roles to choose between an audit template and the read-only info page.
 */
package io.v.nutz.mobile.difficulty;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.service.ZgfwKnbfService;

import org.nutz.dao.Cnd;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/difficulty/audit")
@Ok("json:full")
public class MDifficultyAuditController {
	@Inject
	private ZgfwKnbfService zgfwKnbfService;
	@Inject
	private Vi vi;
	
	@At("")
	@Ok("beetl:/mobile/difficulty/audit_list.html")
	public void index() {
	}
	
	/**
	 * 分页列表数据
	 */
	@At
	@ViReturn
	public Object pageData(Boolean isAudit,Integer year,String unitId,String unionId,PageForm page) {
		CndPlus cnd = CndPlus.create();
		if (!ShiroUtil.hasAnyRoles("sysadmin")) {
			if (ShiroUtil.hasAnyRoles("A06")) {
				// isAudit is unboxed here and at 77, so it must be non-null. For A06 the two tests
				// are joined by OR, so done means zt above 100; for example, zt 150 matches.
				// Pending means zt is exactly 100 or 200.
				cnd.and(Cnd.exps("sq.zt",isAudit ? ">" : "=",200).or("sq.zt", isAudit ? ">" : "=", 100));
			} else if (ShiroUtil.hasAnyRoles("H04")) {
				cnd.and("sq.zt", isAudit ? ">" : "=", 100);
				// H04 users see only rows of their own union, in addition to the status test.
				cnd.and("un.id", "=", Vi.getUnionId());
			} else {
				// Callers with none of these roles get an always-false clause, so the page is
				// empty instead of unfiltered.
				cnd.and(new Static("1 = 0"));
			}
		}else {
			// sysadmin uses fixed status lists instead of comparisons: pending is 100 and 200,
			// done is 500, 150 and 250.
			cnd.and("sq.zt", "in", isAudit? "500,150,250":"100,200");
		}
		return zgfwKnbfService.pageData(cnd, page,year,unitId,unionId);
	}

	/**
	 * @param zt 状态值
	 * @return	审核页面地址
	 */
	@At("/auditHtml")
	@Ok("re")
	public String auditHtml(Integer zt) {
		// Status 100 opens the union audit page for H04, A06 or sysadmin, and status 200 opens the
		// school audit page only for A06 or sysadmin. Any other status or role falls through to
		// the info page.
		if (zt == 100 && ShiroUtil.hasAnyRoles("H04,A06,sysadmin")) {
			return "beetl:/mobile/difficulty/union_Audit.html";
		} else if (zt == 200 && ShiroUtil.hasAnyRoles("A06,sysadmin")) {
			return "beetl:/mobile/difficulty/school_Audit.html";
		}
		return "beetl:/mobile/difficulty/apply_info.html";
	}
	
}
