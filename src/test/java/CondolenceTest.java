/*
 * Checks the condolence endpoints over HTTP. start seeds unions cdU1 and cdU2, each with a
 * manager, a be_user and an H04 reviewer, plus A06 and sysadmin users, and nine applications
 * across two types, years and states. The tests compare the ids of paged answers, the rows doAdd
 * writes and the to-do task it sends. Each assertion states which role sees which rows.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Cnd;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

class CondolenceTest {
    /**
     * Fixed id of the role whose code is H04. The links below name this id, whereas TestApp.user
     * makes each role's id equal to its code.
     */
    static final String REVIEWER = "5d342e614e9a48288d50154bcdcc75d3";

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        TestApp.user("cdM1", "cdU1");
        TestApp.user("cdM2", "cdU2");
        TestApp.user("cdB1", "cdU1");
        TestApp.user("cdB2", "cdU2");
        TestApp.user("cdA6", "cdU1", "A06");
        TestApp.user("cdSa", "cdU1", "sysadmin");
        TestApp.sql("INSERT IGNORE INTO sys_role (id, code) VALUES (@r, 'H04')", "r", REVIEWER);
        // cdR1 and cdR2 hold H04 in different unions, so the union filter shows in which reviewer
        // gets the doAdd task and which audit rows each sees.
        for (String[] r : new String[][] {{"cdR1", "cdU1"}, {"cdR2", "cdU2"}}) {
            TestApp.user(r[0], r[1]);
            TestApp.sql("INSERT INTO sys_user_role VALUES (@id, @r, @u)", "id", r[0], "r", REVIEWER, "u", r[1]);
        }
        // cd-a rows (type cdT1) feed the apply list. cd-p and cd-d rows (type cdT2, 2019) feed the
        // audit list, with states 2000, 2010, 2020 and 2030.
        row("cd-a1", "cdM1", "cdB1", "cdT1", 1, "2020-05-01", 2000);
        row("cd-a2", "cdM1", "cdB1", "cdT1", 2, "2020-06-01", 2000);
        row("cd-a3", "cdM2", "cdB2", "cdT1", 2, "2020-07-01", 2000);
        row("cd-a4", "cdM1", "cdB1", "cdT1", 1, "2021-01-01", 2000);
        row("cd-p1", "cdM1", "cdB1", "cdT2", 1, "2019-01-01", 2000);
        row("cd-p2", "cdM2", "cdB2", "cdT2", 1, "2019-01-02", 2000);
        row("cd-p3", "cdM1", "cdB1", "cdT2", 1, "2019-01-03", 2020);
        row("cd-d1", "cdM1", "cdB1", "cdT2", 1, "2019-01-04", 2010);
        row("cd-d2", "cdM2", "cdB2", "cdT2", 1, "2019-01-05", 2030);
    }

    static void row(String id, String manager, String be, String type, int way, String time, int state) {
        TestApp.sql("INSERT INTO condolence (id, manager, be_user, type, way, apply_time, state_id) VALUES (@id, @m, @b, @t, @w, @at, @s)",
                "id", id, "m", manager, "b", be, "t", type, "w", way, "at", time, "s", state);
    }

    /**
     * Returns totalCount, a colon and the ids joined by commas, for example 2:cd-a2,cd-a1, or 0:
     * for an empty page. One string therefore checks count, membership and order.
     */
    static String ids(String user, String path) throws Exception {
        NutMap page = TestApp.json(user, "/mobile/condolence/" + path, null).getAs("data", NutMap.class);
        return page.getInt("totalCount") + ":" + page.getList("list", NutMap.class).stream()
                .map(m -> m.getString("id")).collect(Collectors.joining(","));
    }

    @Test
    void doAddSavesSignedApplicationAndTellsOnlyTheUnionsReviewers() throws Exception {
        // The data field is URL-encoded JSON with be_user cdB1, type cdT9 and way 3. No seeded row
        // uses cdT9, so this insert stays outside the other tests' type filters in any run order.
        String form = "data=%7B%22be_user%22%3A%22cdB1%22%2C%22type%22%3A%22cdT9%22%2C%22way%22%3A3%7D&sign=SIG-cd";
        assertEquals(0, TestApp.json("cdM1", "/mobile/condolence/apply/for/doAdd", form).getInt("code"));

        var row = TestApp.dao.fetch("condolence", Cnd.where("manager", "=", "cdM1").and("type", "=", "cdT9"));
        assertEquals("cdB1/3/2000/" + LocalDate.now(),
                row.getString("be_user") + "/" + row.get("way") + "/" + row.get("state_id") + "/" + row.getString("apply_time"));
        // The sign is stored twice: as the sys_signature row that manager_sign points to, and as
        // cdM1's user_sign entry.
        assertEquals("SIG-cd", TestApp.dao.fetch("sys_signature", Cnd.where("id", "=", row.getString("manager_sign"))).getString("sign"));
        assertEquals("SIG-cd", TestApp.dao.fetch("user_sign", Cnd.where("user_id", "=", "cdM1")).getString("data"));

        // The posted task for the new row must list only cdR1, the H04 holder in cdM1's union, and
        // not cdR2 of cdU2.
        NutMap task = TodoStub.tasks.stream().map(t -> Json.fromJson(NutMap.class, t))
                .filter(t -> row.getString("id").equals(t.getString("bizId"))).findFirst().orElseThrow();
        assertEquals(List.of("cdR1"), task.getList("processors", NutMap.class).stream().map(p -> p.getString("processorId")).toList());
    }

    @Test
    void applyPageDataIsTheManagersOwnOrAllForSysadmin() throws Exception {
        assertEquals("2:cd-a2,cd-a1", ids("cdM1", "apply/pageData?year=2020&type=cdT1"));
        // sysadmin counts all three 2020 rows, newest first. Page 1 of size 2 cuts the oldest,
        // cd-a1.
        assertEquals("3:cd-a3,cd-a2", ids("cdSa", "apply/pageData?year=2020&type=cdT1&pageNumber=1&pageSize=2"));
        assertEquals("2:cd-a3,cd-a2", ids("cdSa", "apply/pageData?year=2020&type=cdT1&way=2"));
    }

    @Test
    void auditPageDataIsPendingOrDoneForEachRole() throws Exception {
        String q = "audit/pageData?type=cdT2&year=2019&isAudit=";
        // cd-p2 is also at state 2000 but belongs to cdM2 in cdU2, so cdR1 has only cd-p1 pending.
        assertEquals("1:cd-p1", ids("cdR1", q + "false"));
        assertEquals("2:cd-d1,cd-p3", ids("cdR1", q + "true"));
        assertEquals("1:cd-p2", ids("cdR2", q + "false"));
        // A06 ignores the union: pending holds the 2000 and 2020 rows of both unions, so cd-p3 is
        // in both its pending and its done list.
        assertEquals("3:cd-p3,cd-p2,cd-p1", ids("cdA6", q + "false"));
        assertEquals("3:cd-d2,cd-d1,cd-p3", ids("cdA6", q + "true"));
        assertEquals("1:cd-d2", ids("cdA6", q + "true&unionId=cdU2"));
        assertEquals("0:", ids("cdM1", q + "false"));
    }

    @Test
    void auditHtmlIsTheAuditPageForTheStateAndRoleElseTheInfoPage() throws Exception {
        String p = "/mobile/condolence/";
        // The page depends on role as well as state: at 2000 the H04 user gets the audit page and
        // the plain manager gets the info page.
        assertTrue(TestApp.renders("cdR1", p + "audit/auditHtml?state_id=2000", p + "union_Audit.html"));
        assertTrue(TestApp.renders("cdM1", p + "audit/auditHtml?state_id=2000", p + "apply_info.html"));
    }
}
