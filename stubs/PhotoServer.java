/*
 * Stand-in for the app's photo server (www.photo-server.example/android/), which can't be had here.
 * It serves what the app calls, working on its own data: the photos in stubs/photos.tsv (openid, id,
 * pic_from, creat_time, image) and the images in stubs/img/.
 *   POST src/src.php (openid)   a text for that user
 *   GET  src/shop.jpg           the shop picture
 *   POST pic/sum.php (openid)   that user's photos: {"0":{"id","see_pic","pic_from","creat_time"},...}
 *   POST pic/del_pic.php (id)   "1" after removing that photo, "0" when there is no such id
 *   GET  pic/img/NAME           a photo's image
 * Run: java -cp target/test-classes stubs.PhotoServer [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoServer {
    private final List<String[]> photos = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        System.out.println("photo server: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Starts the server on this machine and returns its base address, the app's setting photos.server. */
    public static String start(int port) throws IOException {
        PhotoServer data = new PhotoServer();
        for (String line : Files.readAllLines(Paths.get("stubs/photos.tsv"))) {
            data.photos.add(line.split("\t"));
        }
        return serve(port, "/android/", data::answer);
    }

    /** What a stand-in answers a request with, given its own base address. */
    interface Answer {
        void answer(HttpExchange ex, String base) throws IOException;
    }

    /** Serves the context on this machine's loopback and returns its base address. */
    static String serve(int port, String context, Answer answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + context;
        server.createContext(context, ex -> answer.answer(ex, base));
        server.start();
        return base;
    }

    private void answer(HttpExchange ex, String base) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/android/".length());
        Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String openid = form.getOrDefault("openid", "");
        if (path.equals("src/shop.jpg") || path.startsWith("pic/img/")) {
            send(ex, 200, Files.readAllBytes(Paths.get("stubs/img", Paths.get(path).getFileName().toString())));
        } else if (path.equals("src/src.php")) {
            long n = photos.stream().filter(p -> p[0].equals(openid)).count();
            send(ex, 200, (openid.isEmpty() ? "欢迎光临，登录后可以保存你的证件照" : "你的证件照：" + n + " 张").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("pic/sum.php")) {
            StringBuilder json = new StringBuilder("{");
            int i = 0;
            for (String[] p : photos) {
                if (p[0].equals(openid)) {
                    json.append(i > 0 ? "," : "").append('"').append(i++)
                            .append("\":{\"id\":\"").append(p[1]).append("\",\"see_pic\":\"").append(base).append("pic/img/").append(p[4])
                            .append("\",\"pic_from\":\"").append(p[2]).append("\",\"creat_time\":\"").append(p[3]).append("\"}");
                }
            }
            send(ex, 200, json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("pic/del_pic.php")) {
            boolean removed = photos.removeIf(p -> p[1].equals(form.get("id")));
            send(ex, 200, (removed ? "1" : "0").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    /** The name=value pairs of a form body or a query string. */
    static Map<String, String> params(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
