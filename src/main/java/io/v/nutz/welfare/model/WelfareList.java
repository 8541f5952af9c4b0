/*
 * Mapping of welfare_list rows that link a project to a user with a received flag. The id is
 * supplied by callers.
 */
package io.v.nutz.welfare.model;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 福利项目的发放名单
 */
@Table("welfare_list")
public class WelfareList {
    @Name
    private String id;
    private String projectId;
    private String userId;
    private Boolean isReceive;
}
