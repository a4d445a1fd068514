package shopserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the shop server: news and nearby shops. News are newest first, CampaignApi.PAGE a page;
 * a news item's page is its title and content.
 */
class DiscoverApi {

    static void register(ShopServer server) {
        Store store = server.store;

        server.route("discover/discover_show", r ->
                ShopServer.ok(CampaignApi.page(store.table("news"), Integer.MAX_VALUE, 0)));
        server.route("discover/discover_loading", r ->
                ShopServer.ok(CampaignApi.page(store.table("news"), Integer.parseInt(r.param("maxId")), 0)));
        server.route("discover/get_info", r -> {
            JSONObject news = store.find("news", "id", r.param("id"));
            return news == null ? ShopServer.fail("400004")
                    : "<html><body><h3>" + news.getString("title") + "</h3><p>" + news.getString("content") + "</p></body></html>";
        });
        server.route("discover/shop_show", r ->
                r.user() == null ? ShopServer.fail("400008") : ShopServer.ok(new JSONArray(store.table("shops"))));
    }
}
