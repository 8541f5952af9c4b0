package io.v.nutz.todoTask;

import java.util.List;

public class TodoTask {
    private String taskId;
    private String subject;
    private String initiatorId;
    private String pcViewUrl;
    private String h5ViewUrl;
    private String bizId;
    private String bizType;
    private String status;
    private String createTime;
    private List<Processor> processors;

    /**
     * One handler of the task, serialized as an object with a processorId field.
     */
    public static class Processor {
        private String processorId;

        public void setProcessorId(String processorId) {
            this.processorId = processorId;
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setInitiatorId(String initiatorId) {
        this.initiatorId = initiatorId;
    }

    public void setPcViewUrl(String pcViewUrl) {
        this.pcViewUrl = pcViewUrl;
    }

    public void setH5ViewUrl(String h5ViewUrl) {
        this.h5ViewUrl = h5ViewUrl;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setProcessors(List<Processor> processors) {
        this.processors = processors;
    }
}
