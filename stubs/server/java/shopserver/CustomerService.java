// Part of the stand-in for the shop's back-end server: the token the app needs to open the
// customer-service chat.
package shopserver;

public final class CustomerService {

    private CustomerService() {
    }

    static void register() {
        ShopServer.route("/onlineCustomer/getToken", CustomerService::getToken);
    }

    /** A chat token "<userId>|<secret>" for the user the app names. */
    private static Object getToken(Req q) {
        return Json.obj("getToken", q.i("userId", 0) + "|" + Long.toHexString(State.RANDOM.nextLong() & Long.MAX_VALUE));
    }
}
