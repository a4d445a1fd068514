package shopserver;

/**
 * Part of the stand-in for the shop server: promotion centre, withdrawals, recharge, bills and car-insurance orders.
 */
class CampaignApi {

    static void register(ShopServer server) {
        Store store = server.store;
    }
}
