// Stand-in for the termbin paste server (termbin.com, port 9999), which these machines can't reach.
// Start it with `java stubs/Termbin.java FOLDER`: it listens on the loopback address, port 9999,
// saves what each connection sends, until the client closes or pauses, as FOLDER/SLUG and answers
// one line, a URL ending in SLUG.
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;

public class Termbin {
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static void main(String[] args) throws Exception {
        Path folder = Files.createDirectories(Paths.get(args[0]));
        SecureRandom random = new SecureRandom();
        try (ServerSocket server = new ServerSocket(9999, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("listening on port 9999");
            while (true) {
                try (Socket client = server.accept()) {
                    // The client keeps its side open while it waits for the reply, so a pause ends the paste.
                    client.setSoTimeout(1000);
                    ByteArrayOutputStream paste = new ByteArrayOutputStream();
                    InputStream in = client.getInputStream();
                    byte[] buffer = new byte[8192];
                    try {
                        for (int n; (n = in.read(buffer)) != -1; ) paste.write(buffer, 0, n);
                    } catch (SocketTimeoutException pause) {
                    }
                    StringBuilder slug = new StringBuilder();
                    for (int i = 0; i < 8; i++) slug.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
                    Files.write(folder.resolve(slug.toString()), paste.toByteArray());
                    client.getOutputStream().write(("https://termbin.com/" + slug + "\n").getBytes(StandardCharsets.US_ASCII));
                }
            }
        }
    }
}
