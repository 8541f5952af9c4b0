/*
 * Row of sys_user keyed by an id the caller supplies, plus a member flag.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("sys_user")
public class Sys_user {
    @Name
    private String id;
    /**
     * 1：会员；0：非会员
     */
    private Integer member;

    public Integer getMember() {
        return member;
    }
}
