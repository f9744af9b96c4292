// Stand-in for the iTrack update server (stubs/): serves the files of one folder over HTTP on
// 127.0.0.1 and builds the update4j configuration XML that the updater asks for from those files.
// Start after the build (see README):
//   java -cp 'target/lib/*' -Dport=8080 stubs/UpdateServer.java
// Settings (system properties): port (8080), folder (stubs/client), jdk (stubs/jdk),
// minimalClientUpdaterVersion (1).
// At start it zips the jdk folder into <folder>/linux-x64.jar (linux-aarch64.jar on Arm), the
// JDK jar the updater unpacks. It is written as a stream, so the deflated entries carry their
// sizes after their data.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.update4j.Configuration;
import org.update4j.FileMetadata;
import org.update4j.PlaceholderMatchType;

public class UpdateServer {

    private static final String CONFIGURATION_PREFIX = "itrack-client-updater-conf-";

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("port", 8080);
        Path folder = Path.of(System.getProperty("folder", "stubs/client"));
        Path jdk = Path.of(System.getProperty("jdk", "stubs/jdk"));
        String minimalClientUpdaterVersion = System.getProperty("minimalClientUpdaterVersion", "1");

        String jdkJarName = "linux-" + ("aarch64".equals(System.getProperty("os.arch")) ? "aarch64" : "x64") + ".jar";
        writeZip(jdk, folder.resolve(jdkJarName));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, folder, minimalClientUpdaterVersion);
            } catch (IOException | RuntimeException e) {
                System.err.println("Request failed: " + exchange.getRequestURI() + ": " + e);
            }
        });
        server.start();
        System.out.println("Update server stand-in listening on http://127.0.0.1:" + port + "/ serving " + folder.toAbsolutePath());
    }

    private static void handle(HttpExchange exchange, Path folder, String minimalClientUpdaterVersion) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String directory = path.substring(0, path.lastIndexOf('/'));
        String name = path.substring(path.lastIndexOf('/') + 1);
        Path file = folder.resolve(name);
        if (name.startsWith(CONFIGURATION_PREFIX) && name.endsWith(".xml")) {
            String baseUri = "http://" + exchange.getRequestHeaders().getFirst("Host") + directory + "/";
            String basePath = "${user.dir}/" + directory.substring(directory.lastIndexOf('/') + 1);
            byte[] body = configuration(folder, baseUri, basePath, minimalClientUpdaterVersion).getBytes(StandardCharsets.UTF_8);
            System.out.println("200 " + path);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } else if (!name.isEmpty() && Files.isRegularFile(file)) {
            System.out.println("200 " + path);
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } else {
            System.out.println("404 " + path);
            exchange.sendResponseHeaders(404, -1);
        }
    }

    /**
     * The update4j configuration of every regular file in the folder, with real sizes and checksums.
     */
    private static String configuration(Path folder, String baseUri, String basePath, String minimalClientUpdaterVersion) throws IOException {
        List<Path> files;
        try (Stream<Path> list = Files.list(folder)) {
            files = list.filter(Files::isRegularFile).sorted().toList();
        }
        return Configuration.builder()
                .baseUri(baseUri)
                .basePath(basePath)
                .files(files.stream().map(file -> FileMetadata.readFrom(file)
                        .uri(file.getFileName().toString())
                        .path(file.getFileName().toString())))
                .property("minimalClientUpdaterVersion", minimalClientUpdaterVersion)
                .matchAndReplace(PlaceholderMatchType.NONE)
                .build()
                .toString();
    }

    /**
     * Zips the folder, with the entries in name order.
     */
    private static void writeZip(Path source, Path zip) throws IOException {
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(source)) {
            paths = walk.filter(p -> !p.equals(source)).sorted().toList();
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (Path p : paths) {
                boolean directory = Files.isDirectory(p);
                byte[] content = directory ? new byte[0] : Files.readAllBytes(p);
                String name = source.relativize(p).toString().replace('\\', '/') + (directory ? "/" : "");
                out.putNextEntry(new ZipEntry(name));
                out.write(content);
                out.closeEntry();
            }
        }
    }
}
