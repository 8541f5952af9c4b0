/*
 * Shiro realm backed by the Dao. A login is looked up in the user table by login name and checked
 * against the stored hash and salt. Roles and permissions come from one join over the user's role
 * links. The principal it builds is a map that ShiroUtil and Vi read later.
 */
package io.v.nutz.sys.shiro;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.credential.HashedCredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.util.ByteSource;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

/**
 * 登录与授权：sys_user 中的用户，密码为 SHA-256(salt + 密码) 的十六进制；
 * 角色取 sys_role.code，权限取 sys_role_permission
 */
@IocBean
public class UserRealm extends AuthorizingRealm {
    @Inject
    private Dao dao;

    public UserRealm() {
        // The matcher hashes the submitted password with the salt from the AuthenticationInfo and
        // compares the result with the stored value.
        super(new HashedCredentialsMatcher("SHA-256"));
    }

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        Record user = dao.fetch("user", Cnd.where("loginname", "=", token.getPrincipal()));
        // Returning null makes Shiro treat the login name as unknown.
        if (user == null)
            return null;
        // Only these four columns go into the principal; password and salt are not copied into it.
        NutMap principal = NutMap.NEW().setv("id", user.getString("id")).setv("unionid", user.getString("unionid"))
                .setv("loginname", user.getString("loginname")).setv("username", user.getString("username"));
        return new SimpleAuthenticationInfo(principal, user.getString("password"),
                ByteSource.Util.bytes(user.getString("salt")), getName());
    }

    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        Sql sql = Sqls.create("""
                SELECT r.code, p.permission FROM sys_user_role ur
                JOIN sys_role r ON r.id = ur.roleId
                LEFT JOIN sys_role_permission p ON p.roleId = r.id
                WHERE ur.userId = @userId
                """).setParam("userId", ((NutMap) principals.getPrimaryPrincipal()).get("id"));
        // The LEFT JOIN yields one row per role and permission pair, and a role with no
        // permissions still gives one row with a null permission. For example, role r with
        // permissions a and b gives the rows (r,a) and (r,b). r is added twice, but roles are kept
        // in a set.
        sql.setCallback(Sqls.callback.records());
        dao.execute(sql);
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        for (Record r : sql.getList(Record.class)) {
            info.addRole(r.getString("code"));
            if (r.getString("permission") != null)
                info.addStringPermission(r.getString("permission"));
        }
        return info;
    }
}
