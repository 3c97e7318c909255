// Part of the stand-in for the outside servers the app calls: WeChat's OAuth API
// (api.weixin.qq.com) and its avatar host (wx.qlogo.cn). The WeChat app stand-in hands the app a
// code "wxcode-<account>-<nonce>"; it buys an access token for the openid "openid-<account>", so
// the same WeChat account is known again on a later login, and the token answers that account's
// profile, whose avatar is a plain square drawn here.
package shopserver;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class WeChat {

    private WeChat() {
    }

    /** Access tokens handed out, with the account each stands for. */
    private static final Map<String, String> tokens = new HashMap<>();

    static void register() {
        ShopServer.route("/sns/oauth2/access_token", WeChat::accessToken);
        ShopServer.route("/sns/userinfo", WeChat::userInfo);
        ShopServer.route("/mmopen/*", q -> avatar());
    }

    private static Object accessToken(Req q) {
        String code = q.s("code");
        int end = code.lastIndexOf('-');
        if (!code.startsWith("wxcode-") || end <= 7) return Json.obj("errcode", 40029, "errmsg", "invalid code");
        String token = Long.toHexString(State.RANDOM.nextLong() & Long.MAX_VALUE);
        tokens.put(token, code.substring(7, end));
        return Json.obj("access_token", token, "expires_in", 7200, "openid", "openid-" + code.substring(7, end),
                "scope", "snsapi_userinfo");
    }

    private static Object userInfo(Req q) {
        String account = tokens.get(q.s("access_token"));
        if (account == null || !q.s("openid").equals("openid-" + account)) {
            return Json.obj("errcode", 40001, "errmsg", "invalid credential");
        }
        return Json.obj("openid", "openid-" + account, "nickname", account,
                "headimgurl", "http://wx.qlogo.cn/mmopen/" + account + "/0", "unionid", "unionid-" + account);
    }

    private static Object avatar() throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x2E9E4F);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new ShopServer.Raw(out.toByteArray(), "image/png");
    }
}
