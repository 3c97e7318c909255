// Part of the stand-in for the shop's back-end server: the token the app needs to open the
// customer-service chat, table "chatTokens" (token, userId, userName, myImages).
package shopserver;

public final class CustomerService {

    private CustomerService() {
    }

    static void register() {
        ShopServer.route("/onlineCustomer/getToken", CustomerService::getToken);
    }

    /** A chat token "<userId>|<secret>" for the user the app names (userId, userName, myImages). */
    private static Object getToken(Req q) {
        String token = q.i("userId", 0) + "|" + Long.toHexString(State.RANDOM.nextLong() & Long.MAX_VALUE);
        State.table("chatTokens").add(Json.obj("token", token, "userId", q.i("userId", 0),
                "userName", q.s("userName"), "myImages", q.s("myImages")));
        return Json.obj("getToken", token);
    }
}
