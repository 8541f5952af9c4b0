import io.v.nutz.MainLauncher;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.Base64;

import org.beetl.core.GroupTemplate;
import org.nutz.boot.AppContext;
import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

/**
 * Starts the program once for all tests, as the README does, with the FTP and to-do stand-ins, on a new
 * database (property test.db), and talks to it over HTTP.
 */
public class TestApp {
    static final File FTP_HOME = new File("target/ftp-test");
    static int port;
    static Dao dao;

    static synchronized void start() throws Exception {
        if (dao != null)
            return;
        String db = System.getProperty("test.db", "vi_mobile_test");
        try (var c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS " + db);
        }
        int ftpPort = free(), todoPort = free();
        port = free();
        FtpStub.start(ftpPort, FTP_HOME);
        TodoStub.start(todoPort);
        NbApp app = new NbApp(MainLauncher.class).setArgs(new String[] {"--jetty.port", "" + port,
                "--jdbc.url", "jdbc:mariadb://127.0.0.1:3306/" + db + "?createDatabaseIfNotExist=true",
                "--ftp.port", "" + ftpPort, "--todo.url", "http://127.0.0.1:" + todoPort + "/task"});
        app.execute();
        dao = app.getAppContext().getIoc().get(Dao.class);
    }

    static int free() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Runs SQL with @name parameters given as name, value pairs. */
    static void sql(String text, Object... params) {
        var sql = Sqls.create(text);
        for (int i = 0; i < params.length; i += 2)
            sql.setParam((String) params[i], params[i + 1]);
        dao.execute(sql);
    }

    /** A user whose id and login name are {@code id}, password "pw", in unit and union {@code union}, with role codes. */
    static void user(String id, String union, String... roles) {
        sql("INSERT IGNORE INTO sys_union (id, unionname) VALUES (@u, @u)", "u", union);
        sql("INSERT IGNORE INTO sys_unit (id, name, unionid) VALUES (@u, @u, @u)", "u", union);
        sql("INSERT INTO sys_user (id, loginname, username, salt, password, unitid, unionid) "
                + "VALUES (@id, @id, @id, 's', SHA2('spw', 256), @u, @u)", "id", id, "u", union);
        for (String role : roles) {
            sql("INSERT IGNORE INTO sys_role (id, code) VALUES (@r, @r)", "r", role);
            sql("INSERT INTO sys_user_role VALUES (@id, @r, @u)", "id", id, "r", role, "u", union);
        }
    }

    /** GET, or POST when a form (a=1&b=2) is given, as {@code user} with password "pw" (no login when null). */
    static HttpResponse<String> call(String user, String path, String form) throws Exception {
        var req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path));
        if (user != null)
            req.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":pw").getBytes()));
        if (form != null)
            req.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
        return HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** The JSON answer of an action. */
    static NutMap json(String user, String path, String form) throws Exception {
        return Json.fromJson(NutMap.class, call(user, path, form).body());
    }

    /** Whether the call renders the Beetl page {@code page} (its key in Beetl's cache, even before the file exists). */
    static boolean renders(String user, String path, String page) throws Exception {
        var cache = AppContext.getDefault().getIoc().getByType(GroupTemplate.class).getProgramCache();
        cache.clearAll();
        call(user, path, null);
        return cache.get(page) != null;
    }
}
