/*
 * Drives the addresses tab through AppTest's helpers, which must have reset and started the app
 * first. It opens the tab, chooses a region, and checks the rows of the centres list, the texts of
 * the map's markers and a centre's detail screen. Location comes from Robolectric's shadow
 * LocationManager, either as a last known GPS fix set before a region opens or as a fix simulated
 * after the activity restarts. openRegion reaches the region list from any screen, markers reads
 * marker texts out of a map container, and assertDetail checks the detail screen against one
 * centre.
 */
package ru.belsania.plus;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.belsania.plus.domain.MedicalCenter;
import ru.belsania.plus.exchange.domain.response.MedicalCentersResponseExtractor;
import ru.belsania.plus.exchange.interaction.MainXmlInputData;
import ru.belsania.plus.utils.http.InputData;
import ru.belsania.plus.view.screens.addresses.AddressDetailScreen;
import ru.belsania.plus.view.screens.addresses.AddressesScreen;
import ru.belsania.plus.view.screens.addresses.RootRegionsScreen;
import ru.belsania.plus.view.screens.categories.RootCategoriesScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 1: regions, a region's centres by distance from the device, the map and a centre's detail. */
public class AddressesTest extends AppTest {

    /**
     * Rows as AppTest.rows joins a row's visible, non-empty texts with " | ": name, address, then
     * metro; the nurse's row has no metro part, and the tests append a distance once a fix is
     * known.
     */
    private static final String TVERSKAYA = "Лабораторный центр «Тверская» | Москва, ул. Тверская, д. 12 | м. Тверская";
    private static final String PROFSOYUZNAYA = "Лабораторный центр «Профсоюзная» | Москва, ул. Профсоюзная, д. 45 | м. Профсоюзная";
    private static final String NURSE = "Выезд медсестры на дом | Москва, в пределах МКАД";

    @Test
    public void addressesTabListsTheRegions() {
        startApp();
        tapView(view(R.id.tabbar_button_addresses));
        waitForScreen(RootRegionsScreen.class);

        // The regions come in this order, not sorted by the test.
        assertEquals(Arrays.asList("Москва", "Санкт-Петербург", "Тверь"), rows(view(R.id.regions_list)));
        assertTrue(view(R.id.tabbar_button_addresses).isSelected());
    }

    @Test
    public void aRegionListsItsCentresTopFirstThenNearest() {
        startApp();
        // near the Kremlin: the nurse's centre point is nearest, Профсоюзная farthest, Тверская is "top"
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, at(55.7520, 37.6175));
        openRegion("Москва");

        // With a last known fix, opening the region shows neither the settings alert nor any other
        // alert.
        assertNull(alertMessage());
        // The top centre leads even though it is not nearest (1.7 km against 0.4 km); the rest
        // follow by ascending distance, 0.4 then 9.0.
        assertEquals(Arrays.asList(TVERSKAYA + " | 1.7 км", NURSE + " | 0.4 км", PROFSOYUZNAYA + " | 9.0 км"),
                rows(view(R.id.addresses_list)));
    }

    @Test
    public void withoutAFixTheAppSaysSoOrOffersTheSettingsAndSortsWhenAFixComes() {
        startApp();
        // GPS on, no fix yet: only a toast
        openRegion("Москва");
        assertEquals(activity.getString(R.string.gps_not_detected), ShadowToast.getTextOfLatestToast());
        assertNull(alertMessage());

        // location off: the settings are offered, the centres come in the server's order, top first
        back();
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openRegion("Москва");
        assertEquals(activity.getString(R.string.gps_enable_settings), alertMessage());
        // The positive button starts the location settings; getNextStartedActivity takes that
        // intent off the queue.
        tapAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList(TVERSKAYA, PROFSOYUZNAYA, NURSE), rows(view(R.id.addresses_list)));

        // back from the settings with GPS on, a fix comes to the tracker
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The activity is restarted as on a return from the settings; the fix is simulated only
        // after the resume.
        controller.pause().stop().restart().start().resume();
        gps().simulateLocation(at(55.7539, 37.6208));
        idle(100);
        // The new fix shifts every distance (0.3, 1.6 and 9.3 km) but leaves the order unchanged.
        assertEquals(Arrays.asList(TVERSKAYA + " | 1.6 км", NURSE + " | 0.3 км", PROFSOYUZNAYA + " | 9.3 км"),
                rows(view(R.id.addresses_list)));
    }

    @Test
    public void theMapShowsAMarkerPerCentreAndACentreOpensItsDetail() {
        startApp();
        gps().setLastKnownLocation(LocationManager.GPS_PROVIDER, at(55.7520, 37.6175));
        openRegion("Москва");
        // Each marker reads address, a newline, then name, in the same order as the list rows.
        List<String> markers = Arrays.asList("Москва, ул. Тверская, д. 12\nЛабораторный центр «Тверская»",
                "Москва, в пределах МКАД\nВыезд медсестры на дом",
                "Москва, ул. Профсоюзная, д. 45\nЛабораторный центр «Профсоюзная»");

        tapView(view(R.id.addresses_button_map));
        // Showing the map hides the list; the list button brings it back.
        assertFalse(view(R.id.addresses_list).isShown());
        assertEquals(markers, markers(R.id.addresses_map_container));
        tapView(view(R.id.addresses_button_list));
        assertTrue(view(R.id.addresses_list).isShown());

        // a list row
        tapRow(view(R.id.addresses_list), "Тверская");
        waitForScreen(AddressDetailScreen.class);
        assertDetail("Москва, ул. Тверская, д. 12", "Тверская", "1.7 км", "Лабораторный центр «Тверская»");
        // Once the detail screen is open, no location listeners remain registered.
        assertTrue(gps().getLocationUpdateListeners().isEmpty());

        // the marker's info window, on the list's screen shown again
        back();
        tapView(view(R.id.addresses_button_map));
        assertEquals(markers, markers(R.id.addresses_map_container));
        // tap finds the marker by its exact text; index 2 is the Профсоюзная marker.
        tap(markers.get(2));
        waitForScreen(AddressDetailScreen.class);
        assertDetail("Москва, ул. Профсоюзная, д. 45", "Профсоюзная", "9.0 км", "Лабораторный центр «Профсоюзная»");
    }

    @Test
    public void aCentreAnswerWithoutMetroAndTopKeepsItsCoordinates() throws Throwable {
        // a region's centres as fetchMedicalCenters parses them: the nurse's visits have neither metro nor top flag
        List<MedicalCenter> centres = MedicalCentersResponseExtractor.instance().extract(new MainXmlInputData(
                "<root><data><region><lpu><id>13</id><adress>Москва, в пределах МКАД</adress><name>Выезд медсестры на дом</name>"
                        + "<coordinates>55.7558,37.6173</coordinates><discount>0</discount><discount_percent>0</discount_percent>"
                        + "<price>0</price><full_price>0</full_price></lpu></region></data></root>"), InputData.TOPLEVEL);
        // The coordinates text "55.7558,37.6173" yields latitude then longitude, even though the
        // centre has no metro and no top flag.
        assertEquals(55.7558, centres.get(0).getLatitude(), 1e-9);
        assertEquals(37.6173, centres.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void processRestoredOverTheMapsStartsAgainAndItsMapShowsTheCentres() throws Exception {
        startApp();
        openRegion("Москва");
        restoreProcess();
        // Restored while on the addresses screen, the app starts again at the categories root
        // instead of the addresses screen.
        assertTrue(screen() instanceof RootCategoriesScreen);
        openRegion("Москва");
        tapRow(view(R.id.addresses_list), "Тверская");
        waitForScreen(AddressDetailScreen.class);
        // A second restore, this time from the detail screen; openRegion then has to go through
        // the tab again.
        restoreProcess();
        openRegion("Москва");
        tapView(view(R.id.addresses_button_map));
        assertEquals(3, markers(R.id.addresses_map_container).size());
    }

    private void assertDetail(String address, String metro, String distance, String name) {
        // Comparing the texts as one list lets a failure show all four fields at once.
        assertEquals(Arrays.asList(address, metro, distance, name), Arrays.asList(text(R.id.medical_center_address),
                text(R.id.medical_center_metro), text(R.id.medical_center_distance), text(R.id.medical_center_name)));
        // The detail map shows a single marker, for this centre only.
        assertEquals(Arrays.asList(address + "\n" + name), markers(R.id.screen_address_details_map_container));
    }

    private ShadowLocationManager gps() {
        return shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private void openRegion(String region) {
        // Taps the tab only when the region list is not already on top, for example after back().
        if (!(screen() instanceof RootRegionsScreen)) {
            tapView(view(R.id.tabbar_button_addresses));
            waitForScreen(RootRegionsScreen.class);
        }
        tapRow(view(R.id.regions_list), region);
        waitForScreen(AddressesScreen.class);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The marker rows the map stand-in shows in the map fragment of the given container. */
    private List<String> markers(int container) {
        // The container's first child is the fragment's view, and that view's first child holds
        // one TextView per marker.
        ViewGroup fragment = (ViewGroup) ((ViewGroup) view(container)).getChildAt(0);
        ViewGroup rows = (ViewGroup) fragment.getChildAt(0);
        List<String> markers = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) markers.add(((TextView) rows.getChildAt(i)).getText().toString());
        return markers;
    }
}
