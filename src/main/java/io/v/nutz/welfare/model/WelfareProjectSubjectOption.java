/*
 * One selectable answer of a subject, found through subjectId, with optionSort as its sort key.
 */
package io.v.nutz.welfare.model;

import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("welfare_project_subject_option")
public class WelfareProjectSubjectOption {
    @Name
    private String id;
    private String subjectId;
    private String optionName;
    private Integer optionSort;
}
