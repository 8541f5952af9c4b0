/*
 * Condolence application row. It records who is visited, the type and way, the handling manager
 * and their sign, the application time and the state. The id is a uuid() assigned before insert.
 */
package io.v.nutz.zgfw.model.condolence;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 职工慰问申请
 */
@Table("condolence")
public class Condolence {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    /**
     * 被慰问人
     */
    private String be_user;
    private String type;
    private Integer way;
    private String manager;
    private String manager_sign;
    /**
     * Time and state are strings set by callers, not filled by the Dao.
     */
    private String apply_time;
    private String state_id;

    public String getId() {
        return id;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setManager_sign(String manager_sign) {
        this.manager_sign = manager_sign;
    }

    public void setApply_time(String apply_time) {
        this.apply_time = apply_time;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }
}
