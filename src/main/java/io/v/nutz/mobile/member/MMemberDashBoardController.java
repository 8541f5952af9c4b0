/*
 * Feeds the mobile member dashboard. memberNumber loads every member row and counts the sex values
 * in memory. growthTrend counts member_his rows per year for the five previous years and adds the
 * live member count as the current year's point.
 */
package io.v.nutz.mobile.member;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.util.cri.SimpleCriteria;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/member/dashBoard")
@Ok("json:full")
public class MMemberDashBoardController {

	@Inject
	private Dao dao;

	@At
	@Ok("beetl:/mobile/member/dashBoard.html")
	public void index() {
	}

	/**
	 * 多少个会员，几个女会员，几个男会员
	 */
	@At
	@ViReturn
	public Object memberNumber() {

		List<org.nutz.dao.entity.Record> list = dao.query("member", Cnd.NEW());
		// Rows whose sex is null or any other value are counted in neither group, but totalCount
		// still includes them. So maleCount plus femaleCount can be below totalCount.
		long maleCount = list.stream().filter(v -> (null != v.getString("sex")) && (v.getString("sex").equals("男")))
				.count();

		long femaleCount = list.stream().filter(v -> (null != v.getString("sex")) && (v.getString("sex").equals("女")))
				.count();
		// Map.of builds an immutable map and rejects null values; all three values here are
		// numbers, so none is null.
		return Map.of("totalCount", list.size(), "maleCount", maleCount, "femaleCount", femaleCount);
	}

	/**
	 * 会员发展趋势
	 */
	@At
	@ViReturn
	public Object growthTrend() {
		List<Map> result = new ArrayList<>();
		Integer year = DateUtil.getYear();
		SimpleCriteria cri = Cnd.cri();
		// The bounds are inclusive. With current year Y, the query covers Y-5 through Y-1, which
		// matches the loop below.
		cri.where().andBetween("year", year - 5, year - 1);
		List<org.nutz.dao.entity.Record> member_his_list = dao.query("member_his", cri);
		// Each of the five years gets an entry even when its count is zero, so the chart always
		// has six points including the current year.
		for (int i = year - 5; i < year; i++) {
			final int finalI = i;
			long count = member_his_list.stream().filter(v -> v.getInt("year") == finalI).count();
			result.add(Map.of("label", i, "value", count));
		}
		//添加今年的数目
		result.add(Map.of("label", year, "value", dao.count("member", Cnd.NEW())));
		return result;
	}

}
