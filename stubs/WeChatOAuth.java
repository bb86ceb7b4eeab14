/*
 * Stand-in for WeChat's OAuth endpoints (api.weixin.qq.com), a sign-in service that can't be had here.
 * Its users are in stubs/wechat_users.tsv (code, openid, nickname, city, avatar image), the openids
 * that the photo server stand-in knows; it refuses a code or token that it doesn't know.
 *   GET sns/oauth2/access_token?appid=&secret=&code=&grant_type=authorization_code  {access_token, openid}
 *   GET sns/userinfo?access_token=&openid=    {openid, nickname, city, headimgurl}
 *   GET img/NAME                              an avatar
 * Run: java -cp target/test-classes stubs.WeChatOAuth [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatOAuth {
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String[]> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        System.out.println("WeChat OAuth: " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Starts the server on this machine and returns its base address, the app's setting wechat.api. */
    public static String start(int port) throws IOException {
        WeChatOAuth data = new WeChatOAuth();
        for (String line : Files.readAllLines(Paths.get("stubs/wechat_users.tsv"))) {
            String[] user = line.split("\t");
            data.users.put(user[0], user);
        }
        return PhotoServer.serve(port, "/", data::answer);
    }

    private void answer(HttpExchange ex, String base) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = PhotoServer.params(ex.getRequestURI().getRawQuery());
        String json = "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        if (path.startsWith("/img/")) {
            PhotoServer.send(ex, 200, Files.readAllBytes(Paths.get("stubs/img", Paths.get(path).getFileName().toString())));
            return;
        }
        if (path.equals("/sns/oauth2/access_token") && users.containsKey(q.get("code"))
                && "authorization_code".equals(q.get("grant_type"))) {
            String[] user = users.get(q.get("code"));
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            json = "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"openid\":\"" + user[1] + "\"}";
        } else if (path.equals("/sns/userinfo") && tokens.containsKey(q.get("access_token"))
                && tokens.get(q.get("access_token"))[1].equals(q.get("openid"))) {
            String[] user = tokens.get(q.get("access_token"));
            json = "{\"openid\":\"" + user[1] + "\",\"nickname\":\"" + user[2] + "\",\"city\":\"" + user[3]
                    + "\",\"headimgurl\":\"" + base + "img/" + user[4] + "\"}";
        }
        PhotoServer.send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
    }
}
