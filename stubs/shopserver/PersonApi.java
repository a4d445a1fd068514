package shopserver;

/**
 * Part of the stand-in for the shop server: profile, portrait, settings, ID certification, bank card, brand settle and the alliance page.
 */
class PersonApi {

    static void register(ShopServer server) {
        Store store = server.store;
    }
}
