// Stand-in for the app's servers (its backend, the release server of the update check, the debug
// panel's download host and the spy game's web socket server) on this machine: a local HTTP server
// that answers each request with the file its path and method name in the data folder,
// <folder>/<path>.<METHOD> (path as sent, base path included, query left out), and with 404 where
// there is none. A request that asks for a web socket (RFC 6455) gets one on its path; each text the
// app sends on it is answered with the lines of <folder>/<path>/<zh_action>.WS (zh_action read from
// the text's JSON), one message a line, and with nothing where there is no such file. It prints each
// request line, with its body, and each text the app sends, as it arrives.
// Run: java stubs/server/StandInServer.java PORT FOLDER
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandInServer {

    private static final Pattern ACTION = Pattern.compile("\"zh_action\"\\s*:\\s*\"([^\"]*)\"");

    private final ServerSocket server;
    private final Path folder;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    private StandInServer(ServerSocket server, Path folder) {
        this.server = server;
        this.folder = folder;
    }

    public static StandInServer start(int port, Path folder) throws IOException {
        StandInServer standIn = new StandInServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), folder);
        new Thread(standIn::accept, "stand-in").start();
        return standIn;
    }

    public InetSocketAddress getAddress() {
        return (InetSocketAddress) server.getLocalSocketAddress();
    }

    /** Closes the server and its connections at once (the delay is not waited for). */
    public void stop(int delay) throws IOException {
        server.close();
        for (Socket connection : connections) {
            connection.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket connection = server.accept();
                connections.add(connection);
                Thread thread = new Thread(() -> serve(connection), "stand-in connection");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException closed) {
            // stop() closed the server
        }
    }

    /** Answers the connection's requests one after another, until one upgrades to a web socket. */
    private void serve(Socket connection) {
        try (connection) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(connection.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
            for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String header; (header = readLine(in)) != null && !header.isEmpty(); ) {
                    headers.put(header.substring(0, header.indexOf(':')).trim().toLowerCase(), header.substring(header.indexOf(':') + 1).trim());
                }
                String path = URI.create(request[1]).getRawPath();
                if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                    System.out.println(request[0] + " " + request[1]);
                    webSocket(path, headers.get("sec-websocket-key"), in, out);
                    return;
                }
                byte[] body = headers.containsKey("content-length") ? in.readNBytes(Integer.parseInt(headers.get("content-length")))
                        : "chunked".equalsIgnoreCase(headers.get("transfer-encoding")) ? readChunked(in) : new byte[0];
                System.out.println(request[0] + " " + request[1] + (body.length == 0 ? "" : " " + new String(body, UTF_8)));
                Path file = folder.resolve(path.substring(1) + "." + request[0]);
                byte[] answer = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                out.write(("HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
                        + (answer == null ? 0 : answer.length) + "\r\n\r\n").getBytes(ISO_8859_1));
                out.write(answer == null ? new byte[0] : answer);
                out.flush();
            }
        } catch (IOException ended) {
            // the app or stop() closed the connection
        } finally {
            connections.remove(connection);
        }
    }

    /** The web socket's frames: texts are printed and answered, a ping gets its pong, a close ends it. */
    private void webSocket(String path, String key, DataInputStream in, DataOutputStream out) throws IOException {
        try {
            byte[] accept = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(ISO_8859_1));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + Base64.getEncoder().encodeToString(accept) + "\r\n\r\n").getBytes(ISO_8859_1));
            out.flush();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        while (true) {
            int opcode = in.readUnsignedByte() & 0x0f;
            int second = in.readUnsignedByte();
            long length = second & 0x7f;
            length = length == 126 ? in.readUnsignedShort() : length == 127 ? in.readLong() : length;
            byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
            byte[] payload = in.readNBytes((int) length);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            if (opcode == 8) {
                frame(out, 8, payload);
                return;
            } else if (opcode == 9) {
                frame(out, 10, payload);
            } else if (opcode == 1) {
                String text = new String(payload, UTF_8);
                System.out.println("WS " + path + " " + text);
                Matcher action = ACTION.matcher(text);
                Path file = folder.resolve(path.substring(1) + "/" + (action.find() ? action.group(1) : "") + ".WS");
                if (Files.isRegularFile(file)) {
                    for (String message : Files.readAllLines(file, UTF_8)) {
                        if (!message.isBlank()) {
                            frame(out, 1, message.getBytes(UTF_8));
                        }
                    }
                }
            }
        }
    }

    /** A final, unmasked frame, as a server sends it. */
    private static void frame(DataOutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else if (payload.length < 65536) {
            out.write(126);
            out.writeShort(payload.length);
        } else {
            out.write(127);
            out.writeLong(payload.length);
        }
        out.write(payload);
        out.flush();
    }

    /** A line of the request head without its CRLF, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(ISO_8859_1);
            }
            line.write(b);
        }
        return line.toString(ISO_8859_1).replaceFirst("\r$", "");
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
            body.write(in.readNBytes(size));
        }
        while (!readLine(in).isEmpty()) {
            // trailers
        }
        return body.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }
}
