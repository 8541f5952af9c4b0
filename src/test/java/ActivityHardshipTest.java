/*
 * End-to-end tests against a running TestApp. They cover hardship audit lists and pages, open
 * registration years, and two findOne lookups that join activity data. Setup creates three users
 * under two unions, which differ in the third argument, and five hardship rows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.*;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

class ActivityHardshipTest {
    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        TestApp.user("ahH", "ahU1", "H04");
        TestApp.user("ahA", "ahU2", "A06");
        TestApp.user("ahS", "ahU2", "sysadmin");
        // The first four rows are year 2011 and ah5 is 2012, so ah5 never appears in the 2011
        // lists below.
        TestApp.sql("INSERT INTO zgfw_knbf VALUES ('ah1','ahH',2011,100,'1'),('ah2','ahA',2011,200,'1'),"
                + "('ah3','ahH',2011,150,'1'),('ah4','ahA',2011,500,'1'),('ah5','ahH',2012,100,'1')");
        TestApp.sql("INSERT INTO hd_wm_lb VALUES ('ahL','ahKind','ahHall')");
        TestApp.sql("INSERT INTO hd_wm_zplb VALUES ('ahZ','ahWork')");
    }

    static String ids(String user, String form) throws Exception {
        // The list's toString is used, e.g. [ah1, ah2]. The form text goes after isAudit=, so a
        // value such as false&unionId=ahU2 adds another parameter.
        return "" + MemberTest.ids(user, "/mobile/difficulty/audit/pageData", "pageNumber=1&pageSize=20&year=2011&isAudit=" + form);
    }

    @Test
    void difficultyAuditList() throws Exception {
        // Where a list has several ids, they follow the fourth inserted value ascending, e.g. ah3
        // (150), ah2 (200), ah4 (500).
        assertEquals("[ah1][ah3][ah1, ah2][ah3, ah2, ah4][ah1, ah2][ah3, ah4][ah2][ah1]", ids("ahH", "false") + ids("ahH", "true")
                + ids("ahA", "false") + ids("ahA", "true") + ids("ahS", "false") + ids("ahS", "true")
                + ids("ahS", "false&unionId=ahU2") + ids("ahS", "false&unitId=ahU1"));
        // A user created without the third argument gets an empty list.
        TestApp.user("ahN", "ahU1");
        assertEquals("[]", ids("ahN", "false"));
    }

    @Test
    void difficultyAuditPage() throws Exception {
        // Which template renders depends on both the user and the zt value. For example, ahH with
        // 200 gets the apply info page, while ahA with 200 gets the school audit page.
        String p = "/mobile/difficulty/audit/auditHtml?zt=", d = "/mobile/difficulty/";
        assertTrue(TestApp.renders("ahH", p + 100, d + "union_Audit.html"));
        assertTrue(TestApp.renders("ahH", p + 200, d + "apply_info.html"));
        assertTrue(TestApp.renders("ahA", p + 200, d + "school_Audit.html"));
    }

    @Test
    void rxdjOpenYears() throws Exception {
        TestApp.sql("INSERT INTO fw_rxdj_year VALUES ('ahY1',2011,1),('ahY2',2012,0)");
        // A pageSize of 1000 keeps both year rows on one page, so a missing ahY2 means it was
        // filtered out rather than left for a later page.
        List<String> ids = MemberTest.ids("ahH", "/mobile/rxdj/apply/pageData", "pageNumber=1&pageSize=1000");
        assertTrue(ids.contains("ahY1") && !ids.contains("ahY2"));
    }

    static String findOne(String path, String... keys) throws Exception {
        // Takes the first element of the JSON list returned to ahH and joins the requested keys
        // with spaces. A missing key shows as null.
        NutMap m = Json.fromJsonAsList(NutMap.class, TestApp.call("ahH", path, null).body()).get(0);
        return String.join(" ", List.of(keys).stream().map(m::getString).toList());
    }

    @Test
    void cahdFindOne() throws Exception {
        TestApp.sql("INSERT INTO hd_ca_sbxx VALUES ('ahC','ahA','ahL','ahZ')");
        // ahL and ahZ are the rows inserted in start, so lname and zname come from those joined
        // tables.
        assertEquals("ahA ahU2 ahKind ahWork", findOne("/mobile/cahd/list/findOne?id=ahC", "loginname", "unionname", "lname", "zname"));
    }

    @Test
    void wmhdFindOne() throws Exception {
        TestApp.sql("INSERT INTO hd_wm_sbxx VALUES ('ahW','ahA','ahL','ahZ')");
        // llocation is the third value of the ahL row.
        assertEquals("ahA ahU2 ahKind ahHall ahWork",
                findOne("/mobile/wmhd/list/findOne?id=ahW", "username", "unitname", "lname", "llocation", "zname"));
    }
}
