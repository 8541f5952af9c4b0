/*
 * Stand-in for the unified to-do server, which can't be had here: it accepts the tasks POSTed as JSON,
 * keeps them in memory, prints them and answers {"code":0}. Run: java stubs/TodoStub.java [port, 18090];
 * the tests start it themselves.
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TodoStub {
    public static final List<String> tasks = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String task = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            tasks.add(task);
            System.out.println("todo task: " + task);
            byte[] answer = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
    }
}
