/*
 * Serves the mobile membership pages and their data. The apply route checks the logged-in user's
 * member flag and any open applications to choose between the detail page and the application
 * form. The other page routes are guarded by role annotations. The data endpoints return the
 * nation list, a member row by id, a paged and filterable member list, and one user's profile
 * joined to its unit name.
 */
package io.v.nutz.mobile.member;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.member.service.MemberService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;

import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresRoles;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/member")
@Ok("json:full")
public class MemberMobileController {
	@Inject
	private MemberService memberService;
	@Inject
	private BaseService baseService;

	/**
	 * 入会申请
	 * 
	 */
	@At("/apply")
	@Ok("re")
	@RequiresAuthentication
	public String index() {
		// The user id comes from the Shiro principal, which @RequiresAuthentication ensures is
		// present.
		String user_id = ShiroUtil.getPrincipalProperty("id").toString();
		Sys_user user = memberService.fetch(user_id);
		Integer member = user.getMember();
		// Records with stateId 30 are excluded, so they do not count as an application in
		// progress.
		int applyCount = memberService.count("member_apply_record", Cnd.where("userId", "=", user_id).and("stateId", "!=", 30));
		// 1. 已经是会员：查看会员详情
		if (member != null && member == 1) {
			return "beetl:/mobile/member/detail.html";
		}
		// 2. 正在申请中，且未退回
		else if (member != null && member == 0 && applyCount > 0) {
			return "beetl:/mobile/member/detail.html";
		}
		// 3. 没有申请且不是会员：跳转到申请页面——申请书页面
		return "beetl:/mobile/member/apply.html";
	}

	/**
	 * 回填数据——页面
	 */
	@At("/edit")
	@Ok("beetl:/mobile/member/edit.html")
	@RequiresRoles(value = {"H01", "sysadmin"}, logical = Logical.OR)
	public void edit() {
	}

	@At("/detail")
	@Ok("beetl:/mobile/member/detail.html")
	@RequiresRoles(value = {"H01", "sysadmin"}, logical = Logical.OR)
	public void detail() {
	}

	/**
	 * 会员 管理页面
	 */
	@At("/query")
	@Ok("beetl:/mobile/member/query.html")
	@RequiresRoles(value = {"H04", "A06"}, logical = Logical.OR)
	public void query() {
	}

	/**
	 * 页面初始化下拉民族数据
	 */
	@At
	@ViReturn
	public Object getAllNation() {
		return memberService.dao().query("sys_mz", Cnd.NEW());
	}

	/**
	 * 查看会员信息
	 */
	@At
	@ViReturn
	public Object getMemberInfo(String id) {
		// Nutz Dao.fetch returns the first matching member record, or null when none matches.
		return memberService.dao().fetch("member", Cnd.where("id", "=", id));
	}

	/**
	 * 分页获取指定学校、公司的会员信息
	 */
	@At
	@ViReturn
	@RequiresRoles(value = {"H04", "A06"}, logical = Logical.OR)
	public Object getMemberData(PageForm pageForm, String unionId, String unitId) {
		Sql sql = Sqls.create("SELECT\n" + 
				"	*\n" + 
				"FROM\n" + 
				"	`member`\n" + 
				"$condition\n");

		Cnd cnd = Cnd.NEW();
		// Blank unionId or unitId values add no clause, so omitting both lists members from every
		// union and unit.
		if (StrUtil.isNotBlank(unionId)) {
			cnd.and("unionId", "=", unionId);
		}
		if (StrUtil.isNotBlank(unitId)) {
			cnd.and("unitId", "=", unitId);
		}
		if(StrUtil.isNotBlank(pageForm.getSearchKeyword())) {
			// The keyword is matched as a substring of loginname or username. The OR is grouped
			// into one expression so it does not bypass the union and unit filters.
			cnd.and(Cnd.exps("loginname", "like", "%" + pageForm.getSearchKeyword() + "%")
					.or("username", "like", "%" + pageForm.getSearchKeyword() + "%"));
		}
		cnd.asc("unioncode").asc("loginname");
		sql.setCondition(cnd);
		// Paging sizes come from the PageForm, and the ORDER BY from 395 is part of the condition,
		// so page boundaries stay stable.
		return baseService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
	}
	
	/**
	 * 查看会员的详情
	 */
	@At
	@ViReturn
	@RequiresRoles(value = {"H04", "A06"}, logical = Logical.OR)
	public Object viewInfo(String id) {
		Sql sql = Sqls.create("SELECT\n" + 
				"	u.username,\n" + 
				"	u.sex,\n" + 
				"	u.age,\n" + 
				"	u.nation,\n" + 
				"	u.education,\n" + 
				"	u.political,\n" + 
				"	u.jobTitle,\n" + 
				"	u.position,\n" + 
				"	u.vita,\n" + 
				"	un.`name` AS unitname\n" + 
				"FROM\n" + 
				"	sys_user u\n" + 
				"	LEFT JOIN sys_unit un ON u.unitid = un.id\n" + 
				"$condition\n");
		Cnd cnd = Cnd.NEW();
		// The profile is selected by user id from sys_user, not from the member table; unitname is
		// null when the user's unitid has no sys_unit row.
		cnd.and("u.id","=",id);
		sql.setCondition(cnd);
		List<NutMap> list = baseService.listMap(sql);
		// Returns the first row, or null when no user has the id.
		return (list!=null && list.size()>0) ? list.get(0):null;
	}
}
