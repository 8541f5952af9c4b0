/*
 * Row of sys_signature holding one sign string, with a uuid() id assigned before insert. The
 * no-argument constructor lets the Dao build instances.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Table("sys_signature")
public class Sys_signature {
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    private String sign;

    public Sys_signature() {
    }

    public Sys_signature(String sign) {
        this.sign = sign;
    }

    public String getId() {
        return id;
    }
}
