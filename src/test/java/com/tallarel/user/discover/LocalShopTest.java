/*
 * Checks the shop map screen against the store's shops table: one marker per shop that has
 * coordinates, the user's position on the map, and the detail panel that a marker click fills in.
 * The position is handed over through the system property "location" as latitude then longitude,
 * and noLocation clears it after each test so it does not carry into the next.
 */
package com.tallarel.user.discover;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.tallarel.user.R;
import com.tallarel.user.ShopTestBase;
import com.tallarel.user.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LocalShopTest extends ShopTestBase {

    @After
    public void noLocation() {
        System.clearProperty("location");
    }

    @Test
    public void aMarkerPerShopAndAMarkerClickShowsItsShop() throws Exception {
        loggedIn();
        // Latitude first, longitude second: the my-location longitude asserted below, 116.3975, is
        // the second number.
        System.setProperty("location", "39.9087,116.3975");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_menu2);
        waitFor(() -> main.findViewById(R.id.discover_local_shops) != null);
        click(main, R.id.discover_local_shops);
        // The discover tab's button only asks for the map screen, so the test starts that screen
        // from the intent itself.
        LocalShopActivity shops = start(LocalShopActivity.class, nextStarted());
        BaiduMap map = ((MapView) shops.findViewById(R.id.shop_map_view)).getMap();
        waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(116.3975, map.getMyLocationData().longitude, 1e-9);
        // The detail panel stays hidden until a marker is clicked.
        assertEquals(View.GONE, shops.findViewById(R.id.shop_detail_container).getVisibility());
        Marker second = map.getMarkers().get(1);
        assertEquals(116.4633, second.getPosition().longitude, 1e-9);
        // The marker listener is called directly, standing for a tap on the map.
        map.getOnMarkerClickListener().onMarkerClick(second);
        assertEquals(View.VISIBLE, shops.findViewById(R.id.shop_detail_container).getVisibility());
        assertEquals("联盟汽车服务中心", text(shops, R.id.shop_name));
        assertEquals("北京市朝阳区建国路88号", text(shops, R.id.shop_detail_address));
    }

    @Test
    public void withNoShopsTheMapCentresOnThePositionAndSaysSo() throws Exception {
        loggedIn();
        System.setProperty("location", "31.2304,121.4737");
        // With the shops table empty, the screen toasts that nothing was found, adds no marker and
        // centres on the given position at zoom 18.
        server.store.table("shops").clear();
        LocalShopActivity shops = start(LocalShopActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
        BaiduMap map = ((MapView) shops.findViewById(R.id.shop_map_view)).getMap();
        assertEquals(0, map.getMarkers().size());
        assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(18f, map.getMapStatus().zoom, 0);
    }

    @Test
    public void aShopWithoutCoordinatesIsLeftOffTheMap() throws Exception {
        loggedIn();
        // A shop with an empty longitude gets no marker, which leaves two of three, and the second
        // marker now belongs to a different shop than in the first test; no location is set here
        // and the shops still load.
        server.store.find("shops", "id", 2).put("longitude", "");
        LocalShopActivity shops = start(LocalShopActivity.class);
        BaiduMap map = ((MapView) shops.findViewById(R.id.shop_map_view)).getMap();
        waitFor(() -> map.getMarkers().size() == 2);
        map.getOnMarkerClickListener().onMarkerClick(map.getMarkers().get(1));
        assertEquals("联盟生活超市（西单店）", text(shops, R.id.shop_name));
    }
}
