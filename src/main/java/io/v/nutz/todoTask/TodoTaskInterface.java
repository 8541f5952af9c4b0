package io.v.nutz.todoTask;

/**
 * 统一待办
 */
public interface TodoTaskInterface {

    /**
     * @param random 随机部分
     * @return 本系统的待办 id
     */
    static String createTaskId(String random) {
        return "zgfw-" + random;
    }

    void pushTask(TodoTask todoTask);
}
