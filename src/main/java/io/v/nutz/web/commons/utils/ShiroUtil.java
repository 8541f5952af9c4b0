/*
 * Static reads of the current Shiro subject: properties of its map principal, and a check for any
 * one of several comma-separated roles.
 */
package io.v.nutz.web.commons.utils;

import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * 当前登录用户：主体是含 id、unionid 等的用户 Map
 */
public class ShiroUtil {

    public static Object getPrincipalProperty(String name) {
        Object principal = SecurityUtils.getSubject().getPrincipal();
        // An anonymous subject has no principal, so every property reads as null. Otherwise the
        // principal must be a Map, as UserRealm builds it.
        return principal == null ? null : ((Map<?, ?>) principal).get(name);
    }

    public static String getUserId() {
        return (String) getPrincipalProperty("id");
    }

    /**
     * @param roles 逗号分隔的角色代码，有其一即可
     */
    public static boolean hasAnyRoles(String roles) {
        Subject subject = SecurityUtils.getSubject();
        // E.g. "H04, A06" checks H04, then A06 after trimming, and stops at the first role the
        // subject holds.
        for (String role : roles.split(","))
            if (subject.hasRole(role.trim()))
                return true;
        return false;
    }
}
