/*
 * Seeds one type with two albums and three videos, then checks album counts, video lists and watch
 * records through the trainEducation endpoints. Every read is made as te1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.mapl.Mapl;

class TrainEducationTest {
    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        TestApp.user("te1", "te-u");
        TestApp.user("te2", "te-u");
        TestApp.sql("INSERT INTO train_edu_type VALUES ('teT', '党史')");
        TestApp.sql("INSERT INTO train_edu_album VALUES ('teA1', 'A1', 'c', 'teT'), ('teA2', 'A2', 'c', 'teT')");
        // teV1 and teV3 carry 0 as their fifth value and teV2 carries 1. The far-off dates put all
        // three ahead of other rows when sorted by date.
        TestApp.sql("INSERT INTO train_edu_video VALUES ('teV1', 'teA1', 'v', 'u', 0, '2098-01-01'),"
                + "('teV2', 'teA1', 'v', 'u', 1, '2099-01-01'), ('teV3', 'teA2', 'v', 'u', 0, '2097-01-01')");
    }

    /**
     * Reads a Mapl path under data from te1's answer, for example data.list[0].videoCount.
     */
    static Object get(String path, String cell) throws Exception {
        return Mapl.cell(TestApp.json("te1", "/mobile/trainEducation/" + path, null), "data" + cell);
    }

    @Test
    void albums() throws Exception {
        assertEquals("teA1", get("getNewestVideo", ".id"));
        String list = "getAlbumList?typeId=teT&pageNumber=1&pageSize=1";
        assertEquals(2, get(list, ".totalCount"));
        // Only teA1 has two videos, so list[0] is teA1, and teV2 is counted here even though
        // getVideoList leaves it out.
        assertEquals(2, get(list, ".list[0].videoCount"));
        assertEquals(1, get("getAlbumInfo?id=teA2", ".videoCount"));
        assertEquals("党史", get("getAlbumInfo?id=teA2", ".typeName"));
    }

    @Test
    void videos() throws Exception {
        List<?> list = (List<?>) get("getVideoList?albumId=teA1", "");
        assertEquals(1, list.size());
        assertEquals("teV1", Mapl.cell(list, "[0].id"));
    }

    @Test
    void watchRecord() throws Exception {
        String rec = "/mobile/trainEducation/addWatchRecord";
        TestApp.json("te1", rec, "videoId=teV1&albumId=teA1&currentTime=30");
        TestApp.json("te1", rec, "videoId=teV1&albumId=teA1&currentTime=95");
        TestApp.json("te2", rec, "videoId=teV1&albumId=teA1&currentTime=7");
        // te1's two posts for teV1 leave a single record holding the later time, 95; te2's record
        // is not in te1's list.
        List<?> list = (List<?>) get("getMyWatchRecord?albumId=teA1", "");
        assertEquals(1, list.size());
        assertEquals(95, Mapl.cell(list, "[0].watchDuration"));
    }
}
