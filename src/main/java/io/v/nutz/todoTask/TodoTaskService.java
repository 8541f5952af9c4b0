/*
 * Sends to-do items over HTTP. When the receiver answers with a non-OK status, the failure is only
 * logged and is not reported to the caller.
 */
package io.v.nutz.todoTask;

import org.nutz.http.Header;
import org.nutz.http.Http;
import org.nutz.http.Response;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.log.Log;
import org.nutz.log.Logs;

/**
 * 把待办以 JSON 推送到配置 todo.url 所指的统一待办服务
 */
@IocBean(name = "todoTaskInterface")
public class TodoTaskService implements TodoTaskInterface {
    private static final Log log = Logs.get();

    @Inject
    private PropertiesProxy conf;

    @Override
    public void pushTask(TodoTask todoTask) {
        // The body is the compact JSON of the whole task, sent with a JSON content type. 10000 is
        // the timeout in milliseconds.
        Response resp = Http.post3(conf.get("todo.url"), Json.toJson(todoTask, JsonFormat.compact()),
                Header.create().asJsonContentType(), 10000);
        if (!resp.isOK())
            log.warnf("push todo task %s failed: %s %s", todoTask.getTaskId(), resp.getStatus(), resp.getContent());
    }
}
