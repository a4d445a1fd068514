package shopserver;

/**
 * Part of the stand-in for the shop server: cart, orders, payment, refunds, reviews and delivery addresses.
 */
class OrderApi {

    static void register(ShopServer server) {
        Store store = server.store;
    }
}
