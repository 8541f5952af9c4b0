/*
 * Starts the Nutz Boot application. As an IoC bean it also prepares the application after
 * injection: init copies the site address into Globals and runs the statements of schema.sql, and
 * two factory methods supply the UserSign table service and an upload adaptor for each use.
 */
package io.v.nutz;

import io.v.nutz.service.ViService;
import io.v.nutz.web.commons.base.Globals;
import io.v.nutz.zgfw.model.UserSign;

import java.sql.Statement;

import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;
import org.nutz.mvc.upload.UploadAdaptor;

@IocBean(create = "init")
public class MainLauncher {
    @Inject
    protected PropertiesProxy conf;
    @Inject
    protected Dao dao;

    public static void main(String[] args) throws Exception {
        new NbApp().setArgs(args).setPrintProcDoc(false).run();
    }

    /**
     * 建表（schema.sql 只建缺少的表），读站点地址
     */
    public void init() {
        Globals.AppDomain = conf.get("AppDomain");
        dao.run(conn -> {
            try (Statement st = conn.createStatement()) {
                // Statements are split where a semicolon ends a line. Blank pieces, such as the
                // one after the last separator, are skipped.
                for (String ddl : Files.read("schema.sql").split(";\\s*\n"))
                    if (!ddl.isBlank())
                        st.execute(ddl);
            }
        });
    }

    @IocBean(name = "UserSign")
    public ViService<UserSign> userSign() {
        // The empty body makes an anonymous subclass, which keeps UserSign as ViService's type
        // argument at run time.
        return new ViService<UserSign>(dao) {};
    }

    @IocBean(name = "fileUpload", singleton = false)
    public UploadAdaptor fileUpload() {
        // Falls back to a vi-upload folder under java.io.tmpdir, e.g. /tmp/vi-upload, when
        // upload.tmpdir is unset.
        return new UploadAdaptor(conf.get("upload.tmpdir", System.getProperty("java.io.tmpdir") + "/vi-upload"));
    }
}
