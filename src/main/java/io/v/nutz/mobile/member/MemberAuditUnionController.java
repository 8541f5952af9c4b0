/*
 * Lists membership applications for the auditors on the mobile app and chooses the page for one
 * record. pageData joins member_apply_record to its audit state and applicant, then narrows the
 * rows by role and by the pending or done flag. The joined SQL text carries a $condition
 * placeholder, which is filled by setCondition before paging. findOne maps a stateId and the
 * caller's roles to the union audit, school audit or detail template.
 */
package io.v.nutz.mobile.member;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 审核工会会员信息
 */
@IocBean
@At("/mobile/member/audit")
@Ok("json:full")
public class MemberAuditUnionController {

	@Inject
	private BaseService baseService;

	@At("")
	@Ok("beetl:/mobile/member/audit_list.html")
	public void index() {
	}
	
	/**
	 * @param isAudit	true：已办（状态已越过当前审核环节）；false：待办
	 * @param year	申请年度
	 */
	@At
	@ViReturn
	public Object pageData(int pageNumber,int pageSize,boolean isAudit,Integer year) {
		// $condition is replaced at 249 by the WHERE and ORDER BY built from cnd.
		Sql sql = Sqls.create("SELECT\n" + 
				"	mar.*,\n" + 
				"	st.stateName,\n" + 
				"	st.stateColor,\n" + 
				"	u.unionname,\n" + 
				"	u.username,\n" + 
				"	u.loginname,\n" + 
				"	u.personType\n" + 
				"FROM\n" + 
				"	`member_apply_record` mar\n" + 
				"	LEFT JOIN audit_state st ON st.stateId = mar.stateId\n" + 
				"	LEFT JOIN `user` u ON u.id = mar.userId\n" + 
				"$condition\n");
		CndPlus cnd = CndPlus.create();
		// 只查会员申请的数据
		cnd.and("mar.memberStates", "=", 1);
		if (ShiroUtil.hasAnyRoles("sysadmin")) {
			// sysadmin uses fixed lists: pending is 10 and 20, done is 15, 25 and 30.
			cnd.and("mar.stateId","in",isAudit?Lang.array(15,25,30):Lang.array(10,20));
		} else if (ShiroUtil.hasAnyRoles("A06,wyh02") && ShiroUtil.hasAnyRoles("H04")) {
			// A caller with both A06 or wyh02 and H04 gets the union of two rules. School-level
			// rows match stateId against 20 in any union, and union-level rows match against 10
			// only in the caller's union. For example, with isAudit false, a stateId 10 row from
			// another union is excluded, while a stateId 20 row from any union is included.
			SqlExpressionGroup seg = new SqlExpressionGroup();
			seg.or("mar.stateId", isAudit ? ">" : "=", 20);
			seg.or(CndPlus.exps("mar.unionId", "=", Vi.getUnionId()).and("mar.stateId", isAudit ? ">" : "=", 10));
			cnd.and(seg);
		} else if (ShiroUtil.hasAnyRoles("A06,wyh02")) {
			// A06 or wyh02 without H04 sees only the school-level stage, across all unions.
			cnd.and("mar.stateId", isAudit ? ">" : "=", 20);
		} else if (ShiroUtil.hasAnyRoles("H04")) {
			// H04 alone sees only its own union's rows at the union-level stage.
			cnd.and("mar.unionId", "=", Vi.getUnionId());
			cnd.and("mar.stateId", isAudit ? ">" : "=", 10);
		} else {
			// Any other role gets an always-false clause, so it receives an empty page.
			cnd.and(new Static("1 = 0"));
		}
		// The year filter compares the calendar year of applyTime, not a stored year column.
		cnd.andExcludeEmpty("YEAR(mar.applyTime)","=",year);
		// Rows sort by earlier stage first, then newest application first within a stage.
		cnd.asc("mar.stateId").desc("mar.applyTime");
		sql.setCondition(cnd);
		return baseService.listPageMap(pageNumber, pageSize, sql);
	}
	
	/**
	 * @param stateId	状态
	 * 10或者20：具有权限的人进入审核页面
	 * 其他：查看详情页面
	 */
	@At("/findOne")
	@Ok("re")
	public String findOne(Integer stateId) {
		// stateId is unboxed in the comparison, so a null value does not reach the detail
		// fallback.
		if (stateId == 10 && ShiroUtil.hasAnyRoles("H04,A06,sysadmin")) {
			return "beetl:/mobile/member/union_Audit.html";
		} else if (stateId == 20 && ShiroUtil.hasAnyRoles("A06,sysadmin")) {
			return "beetl:/mobile/member/school_Audit.html";
		}
		return "beetl:/mobile/member/detail.html";
	}
	
}
