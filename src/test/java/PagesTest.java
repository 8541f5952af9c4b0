/*
 * Opens every mobile page listed in PAGES as one user holding sysadmin, H01, H04 and A06. Each
 * page must answer 200 and carry the listed title in both its title tag and its h3 heading.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PagesTest {
    /**
     * One page per line, written as path|title. Some paths carry the query that selects an audit
     * variant. The closing quotes sit on the last line, so the split yields no empty trailing
     * entry.
     */
    static final String PAGES = """
cahd/apply|CA apply
cahd/list|CA list
cahd/list/view|CA activity
wmhd/apply|WM apply
wmhd/list|WM list
wmhd/list/view|WM activity
checkin|Check-in
checkin/info|Check-in info
condolence/apply|Condolence: my applications
condolence/apply/info|Condolence: info
condolence/apply/for|Condolence: apply
condolence/audit|Condolence: audit
condolence/audit/auditHtml?state_id=2000|Condolence: union audit
condolence/audit/auditHtml?state_id=2012|Condolence: fr audit
condolence/audit/auditHtml?state_id=2020|Condolence: school audit
difficulty/apply/index|Hardship aid: apply
difficulty/apply/apply_list|Hardship aid: my applications
difficulty/apply/apply_info|Hardship aid: info
difficulty/audit|Hardship aid: audit
difficulty/audit/auditHtml?zt=100|Hardship aid: union audit
difficulty/audit/auditHtml?zt=200|Hardship aid: school audit
member/apply|Member: apply
member/detail|Member: detail
member/edit|Member: edit
member/query|Member: query
member/dashBoard/index|Member: dashboard
member/audit|Member: audit
member/audit/findOne?stateId=10|Member: union audit
member/audit/findOne?stateId=20|Member: school audit
rxdj/apply|Enrolment
trainEducation/index|Training
trainEducation/AlbumList|Training: albums
trainEducation/videoPage|Training: videos
welfare/list/index|Welfare
welfare/list/receive|Welfare: receive
welfare/list/receive_success|Welfare: received
welfare/list/option_desc|Welfare: option
welfare/mine/index|Welfare: mine
welfare/mine/address|Welfare: addresses
welfare/mine/addressEdit|Welfare: edit address
welfare/mine/sign|Welfare: signature
welfare/mine/myWelfare|Welfare: my welfare""";

    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        TestApp.user("pg1", "pgU", "sysadmin", "H01", "H04", "A06");
        // Adds a role permission row for sysadmin, which TestApp.user never creates.
        TestApp.sql("INSERT INTO sys_role_permission VALUES ('sysadmin', 'fw.condolence.apply')");
    }

    @Test
    void everyPageOpensWithItsTitle() throws Exception {
        for (String line : PAGES.split("\n")) {
            // The bar is escaped because split takes a regular expression, in which a bare |
            // matches the empty string.
            String[] p = line.split("\\|");
            var answer = TestApp.call("pg1", "/mobile/" + p[0], null);
            assertEquals(200, answer.statusCode(), p[0]);
            // The h3 check has no closing tag, so more markup may follow the title. The path
            // serves as the failure message.
            assertTrue(answer.body().contains("<title>" + p[1] + "</title>") && answer.body().contains("<h3>" + p[1]), p[0]);
        }
    }
}
