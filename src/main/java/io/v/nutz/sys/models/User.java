/*
 * Mapping of the user view for reading. UserRealm reads the same table by loginname and also takes
 * its password and salt columns.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 视图 user：用户及其单位、工会
 */
@Table("user")
public class User {
    @Name
    private String id;
    private String loginname;
    private String username;
    private String unionid;

    public String getLoginname() {
        return loginname;
    }

    public String getUsername() {
        return username;
    }

    public String getUnionid() {
        return unionid;
    }
}
