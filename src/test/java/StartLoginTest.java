/*
 * Checks that startup builds the schema, that logins are checked against sys_user, and that roles
 * are read from sys_user_role.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartLoginTest {
    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        TestApp.user("login1", "union-login", "H04");
        TestApp.user("login2", "union-login");
        TestApp.sql("INSERT INTO sys_mz VALUES ('m1', '汉族')");
    }

    @Test
    void startsWithSchemaAndAnswers() throws Exception {
        assertTrue(TestApp.dao.exists("user") && TestApp.dao.exists("welfare_project_user_selection"));
        assertEquals(401, TestApp.call(null, "/mobile/member/getAllNation", null).statusCode());
    }

    @Test
    void storedUserLogsInAndRolesComeFromTheDatabase() throws Exception {
        var answer = TestApp.json("login1", "/mobile/member/getAllNation", null);
        assertEquals(0, answer.getInt("code"));
        assertTrue(answer.getList("data", Object.class).toString().contains("汉族"));
        // call appends :pw, so the header carries login1:bad:pw. Basic splits at the first colon,
        // which makes the password bad:pw, and the login fails.
        assertEquals(401, TestApp.call("login1:bad", "/mobile/member/getAllNation", null).statusCode());
        assertEquals(200, TestApp.call("login1", "/mobile/member/query", null).statusCode());
        // login2 has no role and is redirected away from the query page that login1, holding H04,
        // opens.
        assertEquals(302, TestApp.call("login2", "/mobile/member/query", null).statusCode());
    }
}
