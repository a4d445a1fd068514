package shopserver;

/**
 * Part of the stand-in for the shop server: news and nearby shops.
 */
class DiscoverApi {

    static void register(ShopServer server) {
        Store store = server.store;
    }
}
