package shopserver;

/**
 * Part of the stand-in for the shop server: home feed, notices, push messages, search, comments and favourites.
 */
class HomeApi {

    static void register(ShopServer server) {
        Store store = server.store;
    }
}
