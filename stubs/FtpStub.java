/*
 * Stand-in for the FTP server of the deployment: an embedded Apache FtpServer (ftpserver-core) on 127.0.0.1,
 * user vi / vi with a writable home. Run: mvn -q test-compile exec:java -Dexec.mainClass=FtpStub
 * -Dexec.classpathScope=test [-Dexec.args="2121 target/ftp"]; the tests start it themselves.
 */

import java.io.File;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class FtpStub {

    public static FtpServer start(int port, File home) throws Exception {
        home.mkdirs();
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("vi");
        user.setPassword("vi");
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(List.of(new WritePermission()));
        server.getUserManager().save(user);
        FtpServer ftp = server.createServer();
        ftp.start();
        return ftp;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 2121, new File(args.length > 1 ? args[1] : "target/ftp"));
        Thread.currentThread().join();
    }
}
