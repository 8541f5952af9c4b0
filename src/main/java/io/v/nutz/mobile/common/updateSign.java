/*
 * Stores one signature value per user in UserSign rows. update always writes for the logged-in
 * user: it updates the existing row when getMySign finds non-blank data and inserts a new row
 * otherwise.
 */
package io.v.nutz.mobile.common;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.service.ViService;
import io.v.nutz.web.commons.utils.ShiroUtil;
import io.v.nutz.zgfw.model.UserSign;

import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/mobile/common/signing")
@Ok("json:full")
public class updateSign {
    @Inject("UserSign")
    private ViService<UserSign> userSignService;

    @At
    public void update(String sign, String user_id) {
        String currentUserId = (String) ShiroUtil.getPrincipalProperty("id");
        // Whatever user_id the request sends, writes only ever target the current principal's id.
        if (StrUtil.isBlank(user_id) || !user_id.equals(currentUserId))
            user_id = currentUserId;

        // getMySign reads the current user's row, which after the check above is the same user as
        // user_id. A row whose data is blank counts as absent, so insert runs even though such a
        // row exists.
        if (Strings.isNotBlank(getMySign())) {
            userSignService.update(Chain.make("data", sign), Cnd.where("user_id", "=", user_id));
        } else {
            userSignService.insert(new UserSign(user_id, sign));
        }
    }

    @At
    public String getMySign() {
        List<UserSign> userSigns = userSignService.query(Cnd.NEW().and("user_id", "=", ShiroUtil.getPrincipalProperty("id")));
        // Only the first matching row is read; null when the user has none.
        return userSigns.isEmpty() ? null : userSigns.get(0).getData();
    }
}
