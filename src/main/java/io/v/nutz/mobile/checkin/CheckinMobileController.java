/*
 * Backs the mobile check-in feature. Clients first call uploadFile, which returns generated remote
 * paths at once and sends the files to FTP on a background pool. They then pass that list as JSON
 * to doAdd, which stores the content row and one file row per entry. The owner can remove a whole
 * entry with del or stray remote files with delFile, and both check ownership through
 * isOwnContent. Before upload, images are shrunk by a factor from calculateSize and re-encoded as
 * JPEG; other files are sent unchanged.
 */
package io.v.nutz.mobile.checkin;

import cn.wizzer.framework.base.Result;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.hd.models.HdCheckinContent;
import io.v.nutz.hd.models.HdCheckinFile;
import io.v.nutz.hd.services.CheckinContentService;
import io.v.nutz.hd.services.CheckinFileService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FilenameUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.random.R;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.POST;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

@IocBean
@At("/mobile/checkin")
@Ok("json:full")
@RequiresAuthentication
public class CheckinMobileController {
    @Inject
    private BaseService baseService;
    @Inject
    private CheckinContentService checkinContentService;
    @Inject
    private FtpService ftpService;
    @Inject
    private CheckinFileService checkinFileService;
    /**
     * The pool is static, so every instance of this controller shares it. Only uploadFile submits
     * work to it.
     */
    private static ExecutorService pool;

    static {
        int nThreads = Runtime.getRuntime().availableProcessors();
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("demo-pool-%d").build();
        // Core size is the CPU count and the maximum is 30, with a queue of 1024. With
        // AbortPolicy, execute throws RejectedExecutionException once the queue is full and all 30
        // threads are busy. That exception leaves uploadFile before the path list is returned.
        pool = new ThreadPoolExecutor(nThreads, 30, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1024), namedThreadFactory, new ThreadPoolExecutor.AbortPolicy());
    }

    @At("")
    @Ok("beetl:/mobile/hd/checkin/checkinList.html")
    @RequiresAuthentication
    public void index() {
    }

    @At("/info")
    @Ok("beetl:/mobile/hd/checkin/checkinInfo.html")
    public void info() {
    }

    /**
     * The files parameter is the JSON array that uploadFile returned, and its filepath and
     * filename keys are read here. Any exception, including a missing key, turns the whole call
     * into Result.error().
     */
    @At
    @Ok("json")
    @POST
    public Object doAdd(@Param("..") HdCheckinContent content, @Param("files") String files) {
        try {
            // The owner and timestamp are always set on the server, overwriting any values bound
            // from the request.
            content.setUserid(ShiroUtil.getPrincipalProperty("id").toString());
            content.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            // The content is inserted first, because each file row needs the id it gets and the
            // hdid it carries.
            HdCheckinContent insertContent = checkinContentService.insert(content);
            List<Map> maps = Json.fromJsonAsList(Map.class, files);
            maps.forEach(item -> {
                HdCheckinFile hdFile = new HdCheckinFile();
                hdFile.setHdid(insertContent.getHdid());
                hdFile.setContentId(insertContent.getId());
                hdFile.setUrl(item.get("filepath").toString());
                hdFile.setName(item.get("filename").toString());
                checkinFileService.insert(hdFile);
            });
            // Counts today's entries for the same hdid, including the one just inserted. The
            // stored time uses yyyy-MM-dd HH:mm:ss, so its first ten characters are exactly the
            // date compared here.
            int todayCount = checkinContentService.count(Cnd.NEW().and("hdid", "=", content.getHdid()).and("left(time, 10)", "=", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
            return Result.success().addData(todayCount);
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * Builds the path list synchronously and defers the slow compress-and-upload work. The client
     * therefore gets its paths before the files exist on the FTP server.
     */
    @At
    @Ok("json")
    @ViReturn
    @AdaptBy(type = UploadAdaptor.class, args = {"ioc:fileUpload"})
    public Object uploadFile(@Param("file") TempFile[] files) throws IOException {
        List<LinkedHashMap<String, String>> listMap = new ArrayList<>();
        LinkedHashMap<String, TempFile> fileMap = new LinkedHashMap<>();
        for (TempFile file : files) {
            String name = file.getSubmittedFileName();
            String rid = R.UU32();
            String suffixName = FilenameUtils.getExtension(name);

            final LinkedHashMap<String, String> map = new LinkedHashMap<>();
            map.put("filename", name);
            // The remote name is a fresh UU32 id plus the submitted file's extension. The
            // background task rebuilds the same name from the map key, so the returned filepath
            // and the uploaded file match.
            map.put("filepath", "/examplecorp/" + rid + "." + suffixName);
            map.put("id", rid);

            listMap.add(map);
            // fileMap is keyed by the same rid placed in the returned map, which links each
            // TempFile to its advertised path.
            fileMap.put(rid, file);
        }

        // The task walks the files in upload order. A failure on one file is only printed and the
        // loop moves on, so later files are still uploaded.
        pool.execute(() -> {
            for (Map.Entry<String, TempFile> entry : fileMap.entrySet()) {
                try {
                    String randomId = entry.getKey();
                    TempFile value = entry.getValue();
                    InputStream is = compressFile(value.getFile());
                    ftpService.upload("/examplecorp/", randomId + "." + FilenameUtils.getExtension(value.getSubmittedFileName()), is);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return listMap;
    }

    /**
     * The ownership check runs first; a caller who does not own the content gets Result.error()
     * and nothing is deleted.
     */
    @At
    @Ok("json")
    public Object del(String id) {
        if (!isOwnContent(id))
            return Result.error();
        // The file rows are read before any clear, since their urls are the only record of which
        // remote files to delete. Each remote path is rebuilt from the url's final name under the
        // fixed upload directory.
        List<HdCheckinFile> files = checkinFileService.query(Cnd.NEW().and("contentId", "=", id));
        files.forEach(item -> {
            ftpService.delete("/examplecorp/" + FilenameUtils.getName(item.getUrl()));
        });
        // After the remote deletes, it removes the content row, its file rows, and its rows in
        // hd_checkin_zan, all keyed by the same content id.
        checkinContentService.clear(Cnd.NEW().and("id", "=", id));
        checkinFileService.clear(Cnd.NEW().and("contentId", "=", id));
        checkinFileService.clear("hd_checkin_zan", Cnd.NEW().and("contentId", "=", id));
        return Result.success();
    }

    @At
    @Ok("json")
    public Object delFile(String[] url) {
        // Each url is reduced to its final name component and placed under the upload directory. A
        // remote file is deleted when no file row has that path, as with one uploaded but never
        // passed to doAdd, or when its content belongs to the current user.
        for (String s : url) {
            String path = "/examplecorp/" + FilenameUtils.getName(s);
            HdCheckinFile file = checkinFileService.fetch(Cnd.where("url", "=", path));
            if (file == null || isOwnContent(file.getContentId()))
                ftpService.delete(path);
        }
        return Result.success();
    }

    /**
     * True only when a content row with this id has the current user's id as userid; an unknown id
     * yields false.
     */
    private boolean isOwnContent(String contentId) {
        return checkinContentService.count(Cnd.where("id", "=", contentId).and("userid", "=", ShiroUtil.getUserId())) > 0;
    }

    private String saveFile(String name, InputStream is) throws IOException {
        String rid = R.UU32();
        String suffixName = FilenameUtils.getExtension(name);
        ftpService.upload("/examplecorp/", rid + "." + suffixName, is);
        return "/examplecorp/" + rid + "." + suffixName;
    }

    /**
     * ImageIO.read returns null when no reader can decode the file, so non-image uploads are
     * passed through as their raw bytes.
     */
    private InputStream compressFile(File sourceFile) throws IOException {
        BufferedImage image = ImageIO.read(sourceFile);
        if (image == null)
            return new ByteArrayInputStream(Files.readAllBytes(sourceFile.toPath()));
        int width = image.getWidth();
        int height = image.getHeight();
        if (width == 0 || height == 0) {
            return null;
        } else {
            // The factor divides the original width and height. For a 3000x4000 photo the factor
            // is 2, giving 1500x2000, which is then written as JPEG at quality 0.6 in RGB.
            int scale = calculateSize(width, height);
            int destWidth = width / scale;
            int destHeight = height / scale;
            BufferedImage bufferedImage = Thumbnails.of(image).outputFormat("jpg").size(destWidth, destHeight).imageType(BufferedImage.TYPE_INT_RGB)
                    .outputQuality(0.6F).asBufferedImage();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "jpg", os);
            return new ByteArrayInputStream(os.toByteArray());
        }
    }

    /**
     * Returns an integer divisor for both sides, chosen by the aspect ratio (short side over long
     * side) and the long side. Odd sides are first rounded up to even.
     */
    private static int calculateSize(int srcWidth, int srcHeight) {
        srcWidth = srcWidth % 2 == 1 ? srcWidth + 1 : srcWidth;
        srcHeight = srcHeight % 2 == 1 ? srcHeight + 1 : srcHeight;
        int longSide = Math.max(srcWidth, srcHeight);
        int shortSide = Math.min(srcWidth, srcHeight);
        float scale = (float) shortSide / longSide;
        // Near-square images, with a ratio above 0.5625, use fixed long-side bands: under 1664
        // gives 1, from 1664 up to 4990 gives 2, and from 4990 up to 10240 gives 4. For example,
        // 4032x3024 has a ratio of 0.75 and a long side of 4032, so it returns 2.
        if (scale <= 1.0F && scale > 0.5625F) {
            if (longSide < 1664) {
                return 1;
            } else if (longSide >= 1664 && longSide < 4990) {
                return 2;
            } else if (longSide > 4990 && longSide < 10240) {
                return 4;
            } else {
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            }
        } else if (scale <= 0.5625F && scale > 0.5F) {
            return longSide / 1280 == 0 ? 1 : longSide / 1280;
        } else {
            // Long, thin images divide the long side by 1280 / ratio and round up. For example,
            // 1080x2400 has a ratio of 0.45, and 2400 / 2844.4 rounds up to 1.
            return (int) Math.ceil(longSide / (1280.0 / scale));
        }
    }
}
