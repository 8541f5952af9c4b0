/*
 * Signature row whose data holds the sign text that getMySign returns.
 */
package io.v.nutz.zgfw.model;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 用户的签字，一人一条
 */
@Table("user_sign")
public class UserSign {
    /**
     * The user id itself is the primary key and is supplied by the caller, so each user has at
     * most one row.
     */
    @Name
    private String user_id;
    private String data;

    public UserSign() {
    }

    public UserSign(String user_id, String data) {
        this.user_id = user_id;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
