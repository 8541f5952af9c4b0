/*
 * One question of a project, with its options linked through their subjectId. The list stays null
 * until projectInfo fetches it.
 */
package io.v.nutz.welfare.model;

import java.util.List;

import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("welfare_project_subject")
public class WelfareProjectSubject {
    @Name
    private String id;
    private String projectId;
    private String subjectName;
    @Many(field = "subjectId")
    private List<WelfareProjectSubjectOption> options;

    public String getSubjectName() {
        return subjectName;
    }
}
