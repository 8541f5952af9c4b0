/*
 * Handles the mobile welfare receipt flow for the logged-in user: rendering pages, managing
 * delivery addresses, storing a signature, choosing welfare options and confirming receipt.
 * User-specific reads and writes are filtered or stamped with the current user's id from ShiroUtil
 * rather than with an id from the request. doChoice records choices in
 * welfare_project_user_selection. doReceive then marks those rows and the user's welfare_list row
 * as received. isChoice, isReceive, getUserSelection, getUserSelect and getMyWelfare read that
 * state back. Each multi-step write runs inside one Trans.exec transaction.
 */
package io.v.nutz.mobile.welfare;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.welfare.mode.WelfareProvideMode;
import io.v.nutz.welfare.model.WelfareList;
import io.v.nutz.welfare.model.WelfareMemberAddress;
import io.v.nutz.welfare.model.WelfareProject;
import io.v.nutz.welfare.model.WelfareProjectSubject;
import io.v.nutz.welfare.model.WelfareUserSelection;
import io.v.nutz.zgfw.model.UserSign;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.trans.Trans;

/**
 * @Description: 移动端职工福利领取
 */
@IocBean
@At("/mobile/welfare/mine")
@Ok("json:full")
public class MWelfareMineController {
    @Inject
    private SimpleService simpleService;

    @At
    @Ok("beetl:/mobile/welfare/mine/index.html")
    public void index() {

    }

    @At
    @Ok("beetl:/mobile/welfare/mine/address.html")
    public void address() {

    }

    @At
    @Ok("beetl:/mobile/welfare/mine/address_edit.html")
    public void addressEdit() {

    }
    @At
    @Ok("beetl:/mobile/welfare/mine/sign.html")
    public void sign() {

    }

    @At
    @Ok("beetl:/mobile/welfare/mine/myWelfare.html")
    public void myWelfare() {

    }


    @At
    @ViReturn
    public Object doSaveUserAddress(WelfareMemberAddress welfareMemberAddress) {
        try {
            String userId = (String) ShiroUtil.getPrincipalProperty("id");
            // Rejects the save when the submitted id belongs to another user's address; an id that
            // matches no other user's row passes this check.
            if (simpleService.dao().count(WelfareMemberAddress.class, Cnd.where("id", "=", welfareMemberAddress.getId()).and("userId", "<>", userId)) > 0)
                return Result.error("保存失败！");
            // When the incoming address is default, every address of this user is cleared first,
            // so after the save it is the user's only default address.
            if (welfareMemberAddress.isDefault()) {
                simpleService.dao().update(WelfareMemberAddress.class, Chain.make("isDefault", false), Cnd.where("userId", "=", userId));
            }
            // The owner is overwritten with the session user whatever the request sent, so the
            // saved row always belongs to the caller.
            welfareMemberAddress.setUserId(userId);
            // insertOrUpdate chooses between inserting and updating from the entity's primary key.
            simpleService.dao().insertOrUpdate(welfareMemberAddress);
            return Result.success().addMsg("保存成功！");
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error("保存失败！");
        }
    }

    @At
    @ViReturn
    public Object selectUserAddress() {
        // The columns are aliased to name and address, and those are the keys the returned maps
        // carry.
        Sql sql = Sqls.create("""
                SELECT
                	id,
                	userName AS `name`,
                	tel,
                	addressDetail AS address,
                	isDefault,
                	province,
                	city,
                	county
                FROM
                	`welfare_member_address`
                WHERE userId = @userId
                """);
        sql.setParam("userId", ShiroUtil.getPrincipalProperty("id"));
        return simpleService.listMap(sql);
    }

    /**
     * 查询地址详情
     */
    @At
    @ViReturn
    public Object findOneUserAddress(String id){
        Sql sql = Sqls.create("""
                SELECT
                	*,
                	userName AS `name`
                FROM
                	`welfare_member_address`
                WHERE id = @id AND userId = @userId
                """);
        // Requiring both id and the session userId means another user's address id gives no result
        // instead of that address.
        sql.setParam("id", id);
        sql.setParam("userId", ShiroUtil.getPrincipalProperty("id"));
        return simpleService.fetch(sql);
    }

    @At
    @ViReturn
    public Object deleteAddress(String id){
        try {
            // Only rows owned by the current user are deleted, so a foreign or unknown id deletes
            // nothing and still reports success.
            simpleService.dao().clear(WelfareMemberAddress.class, Cnd.where("id", "=", id)
                    .and("userId", "=", ShiroUtil.getPrincipalProperty("id")));
            return Result.success().addMsg("删除成功！");
        }catch (Exception e){
            e.printStackTrace();
            return Result.error("删除失败！");
        }
    }

    /**
     * 获取签字信息
     */
    @At
    @ViReturn
    public Object getMySignature() {
        UserSign sign = simpleService.dao().fetch(UserSign.class, Cnd.where("user_id", "=", ShiroUtil.getPrincipalProperty("id")));
        // When no signature is stored, an empty UserSign is returned instead of null, so the
        // client always receives an object.
        if (Lang.isEmpty(sign)){
            return new UserSign();
        }else{
            return sign;
        }
    }

    @At
    @ViReturn
    public Object saveMySignature(UserSign userSign) {
        // The owner comes from the session before the save, and insertOrUpdate then chooses insert
        // or update from the entity.
        userSign.setUser_id((String) ShiroUtil.getPrincipalProperty("id"));
        return simpleService.dao().insertOrUpdate(userSign);
    }


    /**
     * 选择福利
     */
    @At
    @ViReturn
    public Object doChoice(String projectId,String answers,String receiveAddress) {
        // Clearing the old selections and inserting the new ones run in one transaction, so an
        // exception while parsing answers or inserting rolls back the clear and keeps the earlier
        // choice.
        Trans.exec(() -> {
            Dao dao = simpleService.dao();
            WelfareProject project = dao.fetch(WelfareProject.class, projectId);
            // The subjects are loaded so the branch below can tell whether the project has any.
            dao.fetchLinks(project, "welfareProjectSubjects");
            //删除掉之前的数据
            dao.clear(WelfareUserSelection.class, Cnd.where("welfareId", "=", projectId).and("selectUserId", "=", ShiroUtil.getPrincipalProperty("id")));
            // A flexible project with subjects stores one row per chosen option. Any other project
            // stores a single row that has no subject or option.
            if (project.getFlexible() && Lang.isNotEmpty(project.getWelfareProjectSubjects())) {
                //增
                ArrayList<WelfareUserSelection> insertList = new ArrayList<>();
                // answers is a JSON array of objects, each with id (the subject), projectId and a
                // selection array of option ids. For example,
                // [{id:'s1',projectId:'p1',selection:['o1','o2']}] gives two rows for subject s1.
                // Each row's welfareId is taken from the answer's projectId.
                List<NutMap> list = Json.fromJsonAsList(NutMap.class, answers);
                list.forEach((v) -> {
                    List<String> userSelection = v.getList("selection", String.class);
                    userSelection.forEach((s) -> {
                        WelfareUserSelection selectionEntry = new WelfareUserSelection();
                        selectionEntry.setWelfareId(v.getString("projectId"));
                        selectionEntry.setSubjectId(v.getString("id"));
                        selectionEntry.setSelectUserId((String) ShiroUtil.getPrincipalProperty("id"));
                        selectionEntry.setSelectTime(new Date());
                        selectionEntry.setSelectOptionId(s);
                        selectionEntry.setReceiveAddress(receiveAddress);
                        insertList.add(selectionEntry);
                    });
                });
                // All rows built from answers are inserted together after the earlier selections
                // were cleared.
                simpleService.dao().insert(insertList);
            } else {
                // A non-flexible project's single row carries only the project, the user, the time
                // and the receive address.
                WelfareUserSelection selection = new WelfareUserSelection();
                selection.setWelfareId(projectId);
                selection.setSelectUserId((String) ShiroUtil.getPrincipalProperty("id"));
                selection.setSelectTime(new Date());
                selection.setReceiveAddress(receiveAddress);
                dao.insert(selection);
            }
        });
        return null;
    }



    @At
    @ViReturn
    public Object doReceive(String projectId, String mySignature) {
        // Both updates share one transaction, so the selection rows and the welfare_list row are
        // marked received together or not at all.
        Trans.exec(() -> {
            Dao dao = simpleService.dao();
            WelfareProject project = dao.fetch(WelfareProject.class, projectId);
            dao.fetchLinks(project, "welfareProjectSubjects");
            // The signature string is written to every selection row this user has for the
            // project; a user with no selection rows gets only the welfare_list update.
            Chain chain = Chain.make("isReceive", true)
                    .add("userSign", mySignature);
            Cnd cnd = Cnd.where("welfareId", "=", projectId).and("selectUserId", "=", ShiroUtil.getUserId());
            dao.update(WelfareUserSelection.class, chain, cnd);
            //更新名单的状态
            dao.update(WelfareList.class, Chain.make("isReceive", true)
                    ,Cnd.where("projectId", "=", projectId).and("userId", "=", ShiroUtil.getUserId())
            );
        });
        return null;
    }

    @At
    @ViReturn
    public Object isReceive(String projectId) {
        // Receipt is read from welfare_list rather than from the selection rows, so it reflects
        // the second update in doReceive.
        int count = simpleService.dao().count(WelfareList.class, Cnd.where("projectId", "=", projectId)
                .and("userId", "=", ShiroUtil.getPrincipalProperty("id"))
                .and("isReceive", "=", true)
        );
        return count > 0;
    }

    @At
    @ViReturn
    public Object isChoice(String projectId) {
        // Any selection row counts, so both the per-option rows of flexible projects and the
        // single row of other projects make this true.
        int count = simpleService.dao().count(WelfareUserSelection.class, Cnd.where("welfareId", "=", projectId)
                .and("selectUserId", "=", ShiroUtil.getPrincipalProperty("id"))
        );
        return count > 0;
    }

    @At
    @ViReturn
    public Object getUserSelection(String projectId) {
        // Returns one map per stored row, with the row id aliased to selectId next to its subject
        // and option ids.
        Sql sql = Sqls.create("""
                SELECT
                	id AS selectId,
                	subjectId,
                	selectOptionId
                FROM
                	`welfare_project_user_selection`
                WHERE
                	welfareId = @projectId
                	AND selectUserId = @userId
                """);
        sql.setParam("projectId",projectId);
        sql.setParam("userId",ShiroUtil.getPrincipalProperty("id"));
        return simpleService.listMap(sql);
    }

    @At
    @ViReturn
    public Object getUserSelect(String projectId){
        WelfareProject welfareProject = simpleService.dao().fetch(WelfareProject.class, Cnd.where("id", "=", projectId));
        // A flexible project answers with the chosen option names in optionSort order joined by
        // '、', e.g. options A then B give 'A、B', and an empty string when nothing was chosen. Any
        // other project returns its gift field.
        if (welfareProject.getFlexible()){
            try {
                Sql sql = Sqls.create("""
                    SELECT
                    	optionName
                    FROM
                    	welfare_project_subject_option
                    WHERE
                    	id IN (
                    	SELECT
                    		selectOptionId
                    	FROM
                    		`welfare_project_user_selection`
                    	WHERE
                    		welfareId = @projectId
                    	AND selectUserId = @userId
                    	)
                    ORDER BY
                    optionSort ASC
                    """);
                sql.setParam("projectId",projectId);
                sql.setParam("userId",ShiroUtil.getPrincipalProperty("id"));
                List<NutMap> list = simpleService.listMap(sql);
                return  list.stream().map((v)-> v.getString("optionName") ).collect(Collectors.joining("、"));
            }catch (Exception e){
                // A query failure is only printed, and control falls through to return null.
                e.printStackTrace();
            }
        }else {
            return welfareProject.getGift();
        }
        return null;
    }

    @At
    @ViReturn
    public Object getMyWelfare(){
        // The query has no WHERE, so every project is listed with this user's flags. isReceive is
        // taken from the selection rows, unlike the welfare_list check in isReceive.
        Sql sql = Sqls.create("""
                SELECT
                    wp.*,
                	(select count(1) > 0  from welfare_project_user_selection where welfareId = wp.id and selectUserId = @userId) AS isChoice,
                	(select count(1) > 0  from welfare_project_user_selection where welfareId = wp.id and selectUserId = @userId AND isReceive IS TRUE) AS isReceive
                FROM
                	welfare_project wp
                """);
        sql.setParam("userId",ShiroUtil.getPrincipalProperty("id"));

        List<NutMap> list = simpleService.listMap(sql);

        list.forEach((v)-> {
            // The 1 or 0 comparison result becomes a boolean, and WELFARE_UNIT projects are always
            // shown as received.
            v.put("isReceive" , v.getInt("isReceive") == 1);
            if (v.getInt("provideMode") == WelfareProvideMode.WELFARE_UNIT.getCode()){
                v.put("isReceive", true);
            }
            // For provideMode 2, the gift is replaced by the name of a subject fetched by the
            // project's id.
            if (v.getInt("provideMode") == 2){
                WelfareProjectSubject subject =  simpleService.dao().fetch(WelfareProjectSubject.class, Cnd.where("projectId", "=", v.getString("id")));
                v.put("gift", subject.getSubjectName());
            }
            // Each project runs its own option-name query for this user; with no selections the
            // joined optionName is an empty string.
            Sql optionSql = Sqls.create("""
                    select optionName from welfare_project_subject_option where id in (
                    select selectOptionId from welfare_project_user_selection where selectUserId = @userid and welfareId = @welfareId
                    )
                    """);
            optionSql.setParam("userid",ShiroUtil.getPrincipalProperty("id"));
            optionSql.setParam("welfareId",v.getString("id"));
            List<NutMap> optionNameList = simpleService.listMap(optionSql);
            v.setv("optionName" , optionNameList.stream().map((x)-> x.getString("optionName")).collect(Collectors.joining("、")));

            // Only PERSONAL provide-mode projects get a courierNumber; a missing selection row and
            // a null courier number both show 暂无.
            if (v.getInt("provideMode") == WelfareProvideMode.PERSONAL.getCode()){
                Sql courierNumberSql = Sqls.create("select courierNumber from welfare_project_user_selection where welfareId = @welfareId and selectUserId = @userid");
                courierNumberSql.setParam("welfareId",v.getString("id"));
                courierNumberSql.setParam("userid",ShiroUtil.getPrincipalProperty("id"));
                NutMap courierNumberMap = simpleService.fetch(courierNumberSql);
                if (courierNumberMap == null){
                    v.setv("courierNumber" ,"暂无");
                }else {
                    v.setv("courierNumber" , courierNumberMap.getString("courierNumber", "暂无"));
                }
            }
        });
        // The list holds the maps edited in place above, with the flags, gift, option names and
        // courier numbers added.
        return list;
    }
}
