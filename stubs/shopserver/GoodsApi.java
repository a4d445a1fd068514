package shopserver;

/**
 * Part of the stand-in for the shop server: flash sales, the points shop and the coin shop, goods details and specs.
 */
class GoodsApi {

    static void register(ShopServer server) {
        Store store = server.store;
    }
}
