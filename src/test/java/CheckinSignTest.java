/*
 * End-to-end tests of check-ins and signatures against TestApp. They send a raw multipart upload
 * whose files land under TestApp.FTP_HOME, add check-ins with file lists, delete them as owner and
 * as non-owner, and save the current user's sign. Both users are created the same way, so in the
 * delete test the only difference between them is who posted.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URI;
import java.net.http.*;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.*;
import org.nutz.dao.Cnd;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

class CheckinSignTest {
    @BeforeAll
    static void start() throws Exception {
        TestApp.start();
        TestApp.user("ck1", "union-ck");
        TestApp.user("ck2", "union-ck");
    }

    /**
     * Maps a path from an answer to the file under the FTP root the tests use.
     */
    static File ftp(String path) {
        return new File(TestApp.FTP_HOME, path);
    }

    @Test
    void uploadAnswersPathsThenStoresJpegOnFtp() throws Exception {
        var png = new ByteArrayOutputStream(); // with alpha
        // A 2000x1500 image with an alpha channel, written as PNG and reused for both image parts.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_ARGB), "png", png);
        var body = new ByteArrayOutputStream();
        // a document is stored as it is; a broken image does not stop the files after it
        for (String[] f : new String[][] {{"p.png", null}, {"n.txt", "note"}, {"bad.png", "\u0089PNG\r\n\u001a\nxx"}, {"q.png", null}}) {
            // Every part uses the field name file, and a null content means the PNG bytes. The
            // third part is a PNG signature followed by junk bytes.
            body.write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + f[0] + "\"\r\n\r\n").getBytes());
            body.write(f[1] == null ? png.toByteArray() : f[1].getBytes("ISO-8859-1"));
            body.write("\r\n".getBytes());
        }
        body.write("--b--\r\n".getBytes());
        // Sent with a raw HttpClient and Basic credentials for ck1, so the multipart body goes out
        // exactly as it was built.
        var req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TestApp.port + "/mobile/checkin/uploadFile"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("ck1:pw".getBytes()))
                .header("Content-Type", "multipart/form-data; boundary=b").POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()));
        var answer = Json.fromJson(NutMap.class, HttpClient.newHttpClient().send(req.build(), HttpResponse.BodyHandlers.ofString()).body());
        assertEquals(0, answer.getInt("code"));
        List<NutMap> files = answer.getList("data", NutMap.class);
        NutMap file = files.get(0);
        // A stored path is a fixed folder plus the returned id and the original extension.
        assertEquals("p.png /examplecorp/" + file.getString("id") + ".png", file.getString("filename") + " " + file.getString("filepath"));
        File stored = ftp(files.get(3).getString("filepath"));
        // The last file may still be empty when the answer arrives, so the test polls up to 50
        // times at 100 ms, 5 s in all, for it to gain bytes. It then waits 300 ms more for the
        // write to finish.
        for (int i = 0; i < 50 && stored.length() == 0; i++)
            Thread.sleep(100);
        Thread.sleep(300);
        // The text part is stored byte for byte.
        assertEquals("note", new String(java.nio.file.Files.readAllBytes(ftp(files.get(1).getString("filepath")).toPath())));
        try (var in = ImageIO.createImageInputStream(stored)) {
            var r = ImageIO.getImageReaders(in).next();
            r.setInput(in);
            // The format is read from the content, not the name, so a .png path holding JPEG data
            // passes. 1000x750 is half of 2000x1500 and keeps its 4:3 ratio.
            assertEquals("jpeg 1000x750", r.getFormatName().toLowerCase() + " " + r.getWidth(0) + "x" + r.getHeight(0));
        }
    }

    NutMap add(String hd, String files) throws Exception {
        // Posts as ck1; files is a JSON array of filepath and filename pairs.
        return TestApp.json("ck1", "/mobile/checkin/doAdd", "hdid=" + hd + "&content=hi&files=" + files);
    }

    @Test
    void addSavesAndCountsToday() throws Exception {
        var first = add("ck-hd1", "[{filepath:'/x/ck-1.jpg',filename:'a'},{filepath:'/x/ck-2.jpg',filename:'b'}]");
        // data rises from 1 after the first add to 2 after the second, which lists no files.
        assertEquals("0 1", first.getInt("code") + " " + first.getInt("data"));
        assertEquals(2, add("ck-hd1", "[]").getInt("data"));
        // Following a file row back to its content shows who posted it and that both listed files
        // were saved.
        String id = TestApp.dao.fetch("hd_checkin_file", Cnd.where("url", "=", "/x/ck-2.jpg")).getString("contentId");
        assertEquals("ck1", TestApp.dao.fetch("hd_checkin_content", Cnd.where("id", "=", id)).getString("userid"));
        assertEquals(2, TestApp.dao.count("hd_checkin_file", Cnd.where("contentId", "=", id)));
    }

    @Test
    void delRemovesRowsLikesAndFtpFiles() throws Exception {
        // Empty files are created so their removal can be checked on disk.
        ftp("/examplecorp").mkdirs();
        for (String f : new String[] {"a", "b", "c", "d"})
            new FileOutputStream(ftp("/examplecorp/ck-" + f + ".jpg")).close();
        new FileOutputStream(ftp("/x.jpg")).close();
        add("ck-hd2", "[{filepath:'/examplecorp/ck-a.jpg',filename:'a'},{filepath:'/examplecorp/ck-b.jpg',filename:'b'}]");
        String id = TestApp.dao.fetch("hd_checkin_file", Cnd.where("url", "=", "/examplecorp/ck-a.jpg")).getString("contentId");
        // Adds one like row for the content, bound through the @c parameter.
        TestApp.sql("INSERT INTO hd_checkin_zan VALUES ('ck-z', @c, 'ck1')", "c", id);
        // ck2 did not post the content, so its delete answers code 1, and its delFile call next
        // leaves both files in place.
        assertEquals(1, TestApp.json("ck2", "/mobile/checkin/del?id=" + id, null).getInt("code"));
        TestApp.call("ck2", "/mobile/checkin/delFile?url=/examplecorp/ck-a.jpg&url=/x.jpg", null);
        assertTrue(ftp("/examplecorp/ck-a.jpg").exists() && ftp("/x.jpg").exists());
        assertEquals(0, TestApp.json("ck1", "/mobile/checkin/del?id=" + id, null).getInt("code"));
        // Each entry names a table suffix and a column. For example, "file contentId" checks
        // hd_checkin_file rows whose contentId is the deleted id.
        for (String t : new String[] {"content id", "file contentId", "zan contentId"})
            assertEquals(0, TestApp.dao.count("hd_checkin_" + t.split(" ")[0], Cnd.where(t.split(" ")[1], "=", id)));
        // A delete by the poster removes the content row, its file rows, its likes and both of its
        // files on disk.
        assertFalse(ftp("/examplecorp/ck-a.jpg").exists() || ftp("/examplecorp/ck-b.jpg").exists());
        // delFile by ck1 removes files that were never attached to any content.
        TestApp.call("ck1", "/mobile/checkin/delFile?url=/examplecorp/ck-c.jpg&url=/examplecorp/ck-d.jpg", null);
        assertFalse(ftp("/examplecorp/ck-c.jpg").exists() || ftp("/examplecorp/ck-d.jpg").exists());
    }

    @Test
    void signIsInsertedThenUpdated() throws Exception {
        String path = "/mobile/common/signing/";
        // With no saved sign the body is the JSON null literal; after an update it is a JSON
        // string.
        assertEquals("null", TestApp.call("ck1", path + "getMySign", null).body());
        TestApp.call("ck1", path + "update?sign=one", null);
        assertEquals("\"one\"", TestApp.call("ck1", path + "getMySign", null).body());
        // The user_id parameter is not used: the second call updates ck1's row, and no row appears
        // for someone.
        TestApp.call("ck1", path + "update?sign=two&user_id=someone", null);
        assertEquals("\"two\"", TestApp.call("ck1", path + "getMySign", null).body());
        assertNull(TestApp.dao.fetch("user_sign", Cnd.where("user_id", "=", "someone")));
    }
}
