/*
 * Static helpers that build optional query conditions, read the logged-in user's union id and
 * check strings for blanks.
 */
package io.v.nutz.base.utils;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class Vi {

    /**
     * 值不为空时才加条件
     */
    public static void cndPlus(Cnd cnd, String name, String op, Object value) {
        cnd.andEX(name, op, value);
    }

    public static String getUnionId() {
        // Null when no user is logged in, because ShiroUtil gives null for a missing principal.
        return (String) ShiroUtil.getPrincipalProperty("unionid");
    }

    public static boolean isNotBlank(String... values) {
        // True only when none of the values is blank.
        return !StrUtil.hasBlank(values);
    }
}
