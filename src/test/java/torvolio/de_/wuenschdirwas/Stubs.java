/*
 * Starts two loopback servers once each and caches what tests need from them. songListUrl() serves
 * the files under stubs over HTTP and returns the song-list address. ftpHome() runs an FTP server
 * with one writable user rooted in a new temp directory, and publishes its port in the system
 * property wdw.ftp.port. Both methods are synchronized and check their static field, so repeated
 * or concurrent calls start a server at most once.
 */
package torvolio.de_.wuenschdirwas;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

/**
 * Starts the stand-ins on 127.0.0.1, once per run: the song-list web server (the JDK's own HTTP
 * server, serving the files in stubs/) and the FTP server (Apache FtpServer) that receives the
 * database upload, with the user and password that MainActivity gives.
 */
final class Stubs {
    private static String songListUrl;
    private static File ftpHome;

    /** The URL of stubs/liederliste.txt on the song-list web server. */
    static synchronized String songListUrl() throws IOException {
        if (songListUrl == null) {
            // Port 0 lets the system pick a free port, which is read back for the URL.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                try {
                    // The request path is placed under stubs, so /liederliste.txt reads
                    // stubs/liederliste.txt.
                    byte[] body = Files.readAllBytes(Paths.get("stubs", exchange.getRequestURI().getPath()));
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } catch (IOException e) {
                    // Any read failure, including a missing file, becomes a 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
            songListUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/liederliste.txt";
        }
        return songListUrl;
    }

    /** Starts the FTP server, points MainActivity's upload at it and returns its home folder. */
    static synchronized File ftpHome() throws Exception {
        if (ftpHome == null) {
            File home = Files.createTempDirectory("wdw-ftp").toFile();
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            // Port 0 asks for any free port; the bound port is read only after start.
            listener.setPort(0);
            factory.addListener("default", listener.createListener());
            BaseUser user = new BaseUser();
            user.setName("FTP_USER");
            user.setPassword("FTP_PASSWORD");
            user.setHomeDirectory(home.getPath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
            FtpServer server = factory.createServer();
            server.start();
            System.setProperty("wdw.ftp.port", Integer.toString(factory.getListener("default").getPort()));
            // The field is set last, so a failure above leaves it null and the next call tries
            // again.
            ftpHome = home;
        }
        return ftpHome;
    }
}
