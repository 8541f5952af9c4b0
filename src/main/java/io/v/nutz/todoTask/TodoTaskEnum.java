/*
 * Holder for to-do status constants; TaskStatus has the single value ACTIVE.
 */
package io.v.nutz.todoTask;

public class TodoTaskEnum {
    public enum TaskStatus {
        ACTIVE
    }
}
