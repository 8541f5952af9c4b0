/*
 * Handles a manager's mobile condolence application. It optionally records a signature, saves the
 * application with state 2000, and pushes a to-do task to union users. State 2000 is the state
 * CondolenceAuditControll routes to union_Audit.html for H04, A06 and sysadmin.
 */
package io.v.nutz.mobile.condolence;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.mobile.common.updateSign;
import io.v.nutz.sys.models.Sys_signature;
import io.v.nutz.sys.models.User;
import io.v.nutz.sys.services.SysSignatureService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.todoTask.TodoTask;
import io.v.nutz.todoTask.TodoTaskEnum;
import io.v.nutz.todoTask.TodoTaskInterface;
import io.v.nutz.web.commons.base.Globals;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.model.condolence.Condolence;
import io.v.nutz.zgfw.service.CondolenceService;

import java.util.ArrayList;
import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.random.R;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/mobile/condolence/apply/for")
@Ok("json:full")
public class CondolenceForController {

    @Inject
    private CondolenceService condolenceService;

    @Inject
    private SysSignatureService sysSignatureService;

    @Inject
    private updateSign updateSign;

    @Inject
    private Dao dao;

    @Inject
    private TodoTaskInterface todoTaskInterface;

    @Inject
    private SysUserService sysUserService;

    @At("")
    @Ok("beetl:/mobile/condolence/apply.html")
    public void index() {
    }

    /**
     * The application arrives under the data parameter. sign is optional, and every signature step
     * is skipped when it is blank.
     */
    @At
    @ViReturn
    public Object doAdd(@Param("data") Condolence condolence, String sign) {
        String user_id = ShiroUtil.getPrincipalProperty("id").toString();

        if (Strings.isNotBlank(sign)) {
            // The signature is saved twice: as the user's personal sign through updateSign, and as
            // a new Sys_signature row whose id is stored in manager_sign.
            updateSign.update(sign, user_id);
            condolence.setManager_sign(sysSignatureService.insert(new Sys_signature(sign)).getId());
        }
        // Manager, apply time and initial state are always set on the server, replacing any values
        // sent in data.
        condolence.setManager(user_id);
        condolence.setApply_time(DateUtil.getDate());
        condolence.setState_id("2000");

        // The application is saved before the task is built, because the task's bizId uses the id
        // it receives here.
        condolenceService.add(condolence);

        // The manager's user row supplies the unionid that selects the recipients, and the name
        // and loginname used in the task.
        User sysUser = dao.fetch(User.class, Cnd.where("id", "=", condolence.getManager()));

        // 给工会提醒
        Sql sql = Sqls.create("SELECT\n" +
                "\tsu.loginname,\n" +
                "\tsu.username\n" +
                "FROM\n" +
                "\tsys_user_role sur\n" +
                "\tLEFT JOIN sys_user su ON su.id = sur.userId\n" +
                "WHERE\n" +
                "\tsur.roleId = @roleId\n" +
                "\tAND sur.unionid = @unionId\n")
                .setParam("roleId", "5d342e614e9a48288d50154bcdcc75d3")
                .setParam("unionId", sysUser.getUnionid());

        // Recipients are users holding the fixed role id within the manager's union. If none
        // match, no task is pushed and the application is still saved.
        List<NutMap> mapList = sysUserService.listMap(sql);

        if (Lang.isNotEmpty(mapList)) {
            List<TodoTask.Processor> processors = new ArrayList<>();
            mapList.forEach(v -> {
                TodoTask.Processor pro = new TodoTask.Processor();
                // Each processor is identified by loginname, matching how the initiator is set
                // below.
                pro.setProcessorId(v.getString("loginname"));
                processors.add(pro);
            });

            TodoTask todoTask = new TodoTask();
            todoTask.setTaskId(TodoTaskInterface.createTaskId(R.UU16()));
            todoTask.setSubject("【职工慰问】" + sysUser.getUsername() + "--慰问申请");
            todoTask.setInitiatorId(sysUser.getLoginname());
            // Both links point at the union audit views: the PC path for desktop and the mobile
            // audit list for H5.
            todoTask.setPcViewUrl(Globals.AppDomain + "/platform/fw/condolence/ucr/union");
            todoTask.setH5ViewUrl(Globals.AppDomain + "/mobile/condolence/audit");
            todoTask.setBizId(condolence.getId());
            todoTask.setBizType("慰问申请部门工会审核");
            todoTask.setStatus(TodoTaskEnum.TaskStatus.ACTIVE.name());
            todoTask.setCreateTime(cn.hutool.core.date.DateUtil.now());
            todoTask.setProcessors(processors);
            todoTaskInterface.pushTask(todoTask);
        }
        return null;
    }
}
