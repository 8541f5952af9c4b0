/*
 * A user's delivery address row, split into province, city, county and detail. The id is a uuid()
 * assigned before insert.
 */
package io.v.nutz.welfare.model;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Table("welfare_member_address")
public class WelfareMemberAddress {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String userId;
    private String userName;
    private String tel;
    private String province;
    private String city;
    private String county;
    private String addressDetail;
    /**
     * Primitive, so a new row starts as not default; isDefault() reads it.
     */
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Binds the address to its owner before saving.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
