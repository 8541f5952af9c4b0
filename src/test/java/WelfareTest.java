/*
 * Drives the welfare list and mine endpoints over shared seed data. The data holds four projects
 * with different modes and provide windows, subjects and options for two of them, and welfare_list
 * rows linking users to projects. Where tests write, they use different users or tables, so one
 * test's selections, addresses and signatures do not shift another's counts.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Cnd;
import org.nutz.mapl.Mapl;

class WelfareTest {
    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        for (String u : "wf1 wf2 wf3".split(" "))
            TestApp.user(u, "wf-u");
        String p = "INSERT INTO welfare_project (id, year, provideMode, flexible, gift, provideTimeStart, provideTimeEnd, createdAt) VALUES ";
        // The windows are relative to NOW(): wfP1 and wfP3 are open now and wfP2 ended two days
        // ago. wfP4 has no window.
        TestApp.sql(p + "('wfP1', 2091, 1, 1, NULL, NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY, '2091-02-01'),"
                + "('wfP2', 2091, 2, 0, '月饼', NOW() - INTERVAL 3 DAY, NOW() - INTERVAL 2 DAY, '2091-01-01'),"
                + "('wfP3', 2092, 3, 0, '油', NOW() - INTERVAL 1 DAY, NOW() + INTERVAL 1 DAY, '2092-01-01')");
        TestApp.sql("INSERT INTO welfare_project (id, year, provideMode, conditionStructureId) VALUES ('wfP4', 2093, 3, 'wfC')");
        TestApp.sql("INSERT INTO welfare_project_subject VALUES ('wfS1', 'wfP1', '水果'), ('wfS2', 'wfP1', '粮油'), ('wfS3', 'wfP2', '礼盒')");
        TestApp.sql("INSERT INTO welfare_project_subject_option VALUES ('wfO1', 'wfS1', '苹果', 2), ('wfO2', 'wfS1', '香蕉', 1),"
                + "('wfO3', 'wfS2', '大米', 1)");
        // wf1 is listed on wfP1, wfP2 and wfP4, wf2 on wfP3, and wf3 on none.
        TestApp.sql("INSERT INTO welfare_list VALUES ('wfL1', 'wfP1', 'wf1', 0), ('wfL2', 'wfP2', 'wf1', 0), ('wfL3', 'wfP3', 'wf2', 0), ('wfL4', 'wfP4', 'wf1', 0)");
    }

    static void post(String user, String path, String form) throws Exception {
        TestApp.json(user, "/mobile/welfare/mine/" + path, form);
    }

    static Object get(String user, String path, String cell) throws Exception {
        return Mapl.cell(TestApp.json(user, "/mobile/welfare/" + path, null), "data" + cell);
    }

    static int size(String user, String path) throws Exception {
        return ((List<?>) get(user, path, "")).size();
    }

    /**
     * Posts the answers for a project, then reads back the selection summary string.
     */
    static String choice(String user, String project, String answers) throws Exception {
        post(user, "doChoice", "projectId=" + project + "&answers=" + answers);
        return (String) get(user, "mine/getUserSelect?projectId=" + project, "");
    }

    @Test
    void listTabs() throws Exception {
        String page = "list/pageData?pageNumber=1&pageSize=9&tabName=";
        // ing holds only wfP1, the one project of wf1's that is open now.
        assertEquals(1, get("wf1", page + "ing", ".totalCount"));
        assertEquals("wfP1", get("wf1", page + "ing", ".list[0].id"));
        // The gift read for wfP2 is 礼盒, the name of its subject wfS3, not its gift column 月饼.
        assertEquals("礼盒", get("wf1", page + "end", ".list[0].gift"));
        assertEquals(2, get("wf1", page + "other", ".totalCount"));
    }

    @Test
    void projectInfo() throws Exception {
        // Subject index 1 is wfS2, whose only option is 大米.
        assertEquals("大米", get("wf1", "list/findOne?projectId=wfP1", ".welfareProjectSubjects[1].options[0].optionName"));
        // Both 2091 projects match the year; the answer is wfP2, the one with the earlier
        // createdAt.
        assertEquals("wfP2", get("wf1", "list/getWelfareOneByYear?year=2091", ".id"));
        assertEquals("大米", get("wf1", "list/getFlXx?id=wfO3", ".optionName"));
    }

    @Test
    void addresses() throws Exception {
        post("wf1", "doSaveUserAddress", "userName=A&isDefault=true");
        // Saving B as the default clears the flag on A, leaving wf1 with one default address.
        post("wf1", "doSaveUserAddress", "userName=B&isDefault=true");
        String id = TestApp.dao.fetch("welfare_member_address", Cnd.where("userName", "=", "A")).getString("id");
        assertEquals(false, get("wf1", "mine/findOneUserAddress?id=" + id, ".isDefault"));
        assertEquals(1, TestApp.dao.count("welfare_member_address", Cnd.where("userId", "=", "wf1").and("isDefault", "=", true)));
        // wf2 cannot read, update or delete wf1's address: the read is null, the update answers
        // code 1 and the delete leaves wf1 with two.
        assertNull(get("wf2", "mine/findOneUserAddress?id=" + id, ""));
        assertEquals(1, TestApp.json("wf2", "/mobile/welfare/mine/doSaveUserAddress", "id=" + id + "&userName=C").getInt("code"));
        assertEquals(1, TestApp.json("wf2", "/mobile/welfare/mine/doSaveUserAddress", "userName=" + "C".repeat(101)).getInt("code"));
        post("wf2", "deleteAddress", "id=" + id);
        assertEquals(2, size("wf1", "mine/selectUserAddress"));
        post("wf1", "deleteAddress", "id=" + id);
        assertEquals(1, size("wf1", "mine/selectUserAddress"));
    }

    @Test
    void signature() throws Exception {
        assertNull(get("wf1", "mine/getMySignature", ".data"));
        post("wf1", "saveMySignature", "data=s1");
        post("wf1", "saveMySignature", "data=s2");
        assertEquals("s2", get("wf1", "mine/getMySignature", ".data"));
    }

    @Test
    void choices() throws Exception {
        // The options come back joined by 、 in the order 香蕉, 大米, 苹果. This follows their last
        // seeded values, 1, 1 and 2, rather than the order of the answers.
        assertEquals("香蕉、大米、苹果", choice("wf1", "wfP1", "[{id:'wfS1',projectId:'wfP1',selection:['wfO1','wfO2']},"
                + "{id:'wfS2',projectId:'wfP1',selection:['wfO3']}]"));
        assertEquals(3, size("wf1", "mine/getUserSelection?projectId=wfP1"));
        // A second doChoice replaces the earlier answers, leaving only 苹果.
        assertEquals("苹果", choice("wf1", "wfP1", "[{id:'wfS1',projectId:'wfP1',selection:['wfO1']}]"));
        assertEquals(true, get("wf1", "mine/isChoice?projectId=wfP1", ""));
        // With no answers, the summary for wfP2 is its gift column, 月饼.
        assertEquals("月饼", choice("wf1", "wfP2", ""));
    }

    @Test
    void receive() throws Exception {
        choice("wf2", "wfP3", "");
        // The signature sent with doReceive is stored as userSign on the selection row, which the
        // count below checks.
        post("wf2", "doReceive", "projectId=wfP3&mySignature=sig");
        assertEquals(true, get("wf2", "mine/isReceive?projectId=wfP3", ""));
        assertEquals(1, TestApp.dao.count("welfare_project_user_selection", Cnd.where("userSign", "=", "sig").and("isReceive", "=", true)));
    }

    @Test
    void myWelfare() throws Exception {
        choice("wf3", "wfP1", "[{id:'wfS1',projectId:'wfP1',selection:['wfO1']}]");
        // Before a courier number is set, the summary shows 暂无.
        assertEquals("暂无", mine("wfP1").get("courierNumber"));
        TestApp.sql("UPDATE welfare_project_user_selection SET courierNumber = 'SF1' WHERE selectUserId = 'wf3'");
        Map<?, ?> m = mine("wfP1");
        assertEquals(List.of(1, false, "苹果", "SF1"), List.of(m.get("isChoice"), m.get("isReceive"), m.get("optionName"), m.get("courierNumber")));
        // wfP2 also appears in wf3's list, with 礼盒 as its gift.
        assertEquals("礼盒", mine("wfP2").get("gift"));
    }

    static Map<?, ?> mine(String id) throws Exception {
        // Picks wf3's entry whose id is the given project; get throws if none matches.
        return (Map<?, ?>) ((List<?>) get("wf3", "mine/getMyWelfare", "")).stream().filter(v -> id.equals(((Map<?, ?>) v).get("id"))).findAny().get();
    }
}
