/*
 * Checks the member endpoints as users of different roles and unions. start gives mtH role H04 and
 * member 1 in mtU1, mtA role A06 and member 0 in mtU2, mtS sysadmin, and mtNew nothing. It then
 * seeds apply records and members, which each test filters by union, year, state or keyword.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.time.Year;
import java.util.List;
import org.junit.jupiter.api.*;
import org.nutz.lang.util.NutMap;

class MemberTest {
    static final String M = "/mobile/member/";

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        TestApp.user("mtH", "mtU1", "H04");
        TestApp.user("mtA", "mtU2", "A06");
        TestApp.user("mtS", "mtU2", "sysadmin");
        TestApp.user("mtNew", "mtU1");
        TestApp.sql("UPDATE sys_user SET member = IF(id = 'mtH', 1, 0) WHERE id IN ('mtH', 'mtA')");
        // mt6, whose fifth value is 0, and mt7, dated 2012, appear in none of the 2011 audit lists
        // below.
        TestApp.sql("INSERT INTO member_apply_record VALUES ('mt1','mtA','mtU1',10,1,'2011-01-02'),('mt2','x','mtU2',10,1,'2011-01-03'),"
                + "('mt3','x','mtU1',20,1,'2011-01-01'),('mt4','x','mtU1',30,1,'2011-01-01'),('mt5','x','mtU2',15,1,'2011-01-01'),"
                + "('mt6','x','mtU1',10,0,'2011-01-01'),('mt7','x','mtU1',10,1,'2012-01-01')");
        TestApp.sql("INSERT INTO member (id, loginname, username, unionId) VALUES ('mtm1','mtAlpha','a','mtU1'),"
                + "('mtm2','b','xAlphy','mtU1'),('mtm3','c','c','mtU1'),('mtm4','mtAlpha2','d','mtU2')");
    }

    static NutMap data(String user, String path, String form) throws Exception {
        return TestApp.json(user, path, form).getAs("data", NutMap.class);
    }

    static List<String> ids(String user, String path, String form) throws Exception {
        return data(user, path, form).getList("list", NutMap.class).stream().map(m -> m.getString("id")).toList();
    }

    @Test
    void applyPageByMembership() throws Exception {
        assertTrue(TestApp.renders("mtH", M + "apply", M + "detail.html"));
        // mtA has member 0 but is named by record mt1 and still gets the detail page; mtNew, which
        // has neither, gets the form.
        assertTrue(TestApp.renders("mtA", M + "apply", M + "detail.html"));
        assertTrue(TestApp.renders("mtNew", M + "apply", M + "apply.html"));
    }

    @Test
    void getAllNation() throws Exception {
        TestApp.sql("INSERT INTO sys_mz VALUES ('mtN', 'mtNation')");
        assertTrue(TestApp.json("mtNew", M + "getAllNation", null).getString("data").contains("mtNation"));
    }

    @Test
    void memberInfoOrNone() throws Exception {
        assertEquals("mtAlpha", data("mtNew", M + "getMemberInfo?id=mtm1", null).get("loginname"));
        NutMap none = TestApp.json("mtNew", M + "getMemberInfo?id=", null);
        assertEquals("0 null", none.get("code") + " " + none.get("data"));
    }

    @Test
    void memberDataSearchPaged() throws Exception {
        // Alph matches mtm1 by loginname and mtm2 by username, and mtm4 is in another union, so
        // totalCount is 2. Page 2 of size 1 holds the second match, mtAlpha.
        NutMap d = data("mtH", M + "getMemberData", "unionId=mtU1&searchKeyword=Alph&pageSize=1&pageNumber=2");
        assertEquals("2 mtAlpha", d.get("totalCount") + " " + d.getList("list", NutMap.class).get(0).get("loginname"));
    }

    @Test
    void viewInfo() throws Exception {
        NutMap info = data("mtA", M + "viewInfo?id=mtH", null);
        // unitname is mtU1 because TestApp.user names each unit after its union.
        assertEquals("mtH mtU1", info.get("username") + " " + info.get("unitname"));
    }

    @Test
    void dashboard() throws Exception {
        int y = Year.now().getValue();
        String n = M + "dashBoard/memberNumber", g = M + "dashBoard/growthTrend";
        // Every figure is taken as a difference from this first reading, because member rows from
        // other tests stay in the shared database.
        NutMap n0 = data("mtH", n, null);
        List<NutMap> t0 = TestApp.json("mtH", g, null).getList("data", NutMap.class);
        TestApp.sql("INSERT INTO member (id, sex) VALUES ('mtd1','男'),('mtd2','女'),('mtd3',NULL)");
        TestApp.sql("INSERT INTO member_his (id, year) VALUES ('mth1',@a),('mth2',@a),('mth3',@b),('mth4',@c)", "a", y - 1, "b", y - 5, "c", y - 6);
        NutMap n1 = data("mtH", n, null);
        List<NutMap> t1 = TestApp.json("mtH", g, null).getList("data", NutMap.class);
        for (String k : new String[] {"totalCount", "maleCount", "femaleCount"})
            assertEquals(k.startsWith("t") ? 3 : 1, n1.getInt(k) - n0.getInt(k), k);
        // The six trend points run from y-5 to y: one member_his row at y-5, two at y-1, and the
        // three new member rows at y. The row at y-6 falls outside.
        int[] added = {1, 0, 0, 0, 2, 3};
        for (int i = 0; i < 6; i++)
            assertEquals(y - 5 + i + " " + added[i], t1.get(i).get("label") + " " + (t1.get(i).getInt("value") - t0.get(i).getInt("value")));
    }

    @Test
    void auditListByRoleAndPage() throws Exception {
        String p = M + "audit/pageData", f = "pageNumber=1&pageSize=20&year=2011&isAudit=";
        // H04 sees only its own union: mt1 pending at state 10, mt3 and mt4 done. A06 sees mt3
        // (20) pending and mt4 (30) done across unions. sysadmin sees states 10 and 20 pending and
        // 15 and 30 done in all unions, newest date first.
        assertEquals("[mt1][mt3, mt4][mt3][mt4][mt2, mt1, mt3][mt5, mt4]", "" + ids("mtH", p, f + false) + ids("mtH", p, f + true)
                + ids("mtA", p, f + false) + ids("mtA", p, f + true) + ids("mtS", p, f + false) + ids("mtS", p, f + true));
        assertEquals("[]", "" + ids("mtNew", p, f + false));
        // findOne picks the page from stateId and role. State 10 gives H04 the union audit page;
        // state 20 gives H04 the detail page and A06 the school audit page.
        assertTrue(TestApp.renders("mtH", M + "audit/findOne?stateId=10", M + "union_Audit.html"));
        assertTrue(TestApp.renders("mtH", M + "audit/findOne?stateId=20", M + "detail.html"));
        assertTrue(TestApp.renders("mtA", M + "audit/findOne?stateId=20", M + "school_Audit.html"));
    }
}
