/*
 * Drives the home page's weather card end to end under Robolectric. Each test starts a StubServer,
 * points the app at it through the wbrowser.server system property, and sets or clears a located
 * city through wbrowser.city. It then starts the browser with AppHost and waits for the card's
 * city text to fill. The helpers read the request paths the server recorded, URL-decoded so
 * Chinese query values compare as plain text, and read view text from whichever activity is on
 * top. Reuse and expiry are checked by editing the stored expiry time in PrefUtils, not by moving
 * the clock.
 */
package com.tormetra.wbrowser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.tormetra.stubserver.StubServer;
import com.tormetra.wbrowser.AppHost;
import com.tormetra.wbrowser.ChoiceCityActivity;
import com.tormetra.wbrowser.R;
import com.tormetra.wbrowser.stats.AdStats;
import com.tormetra.wbrowser.utils.PrefUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeWeatherTest {

    /** The settings server's weather answer (type=19), Baidu's weather format. */
    static String weather(String city, int pm25) {
        // Builds one result with a single weather_data entry. Only the city and pm25 vary between
        // tests, so the assertions on the weather word, the temperature range and the live
        // temperature taken from the date field hold for every answer. The separate day and night
        // picture URLs let the icon check tell which one was chosen.
        return "{\"status\":\"success\",\"results\":[{\"currentCity\":\"" + city + "\",\"pm25\":\"" + pm25 + "\","
                + "\"weather_data\":[{\"date\":\"周一 (实时：12℃)\",\"weather\":\"晴\",\"temperature\":\"15 ~ 8℃\","
                + "\"dayPictureUrl\":\"http://api.example/images/weather/day/qing.png\","
                + "\"nightPictureUrl\":\"http://api.example/images/weather/night/yin.png\"}]}]}";
    }

    /**
     * JUnit makes a new test instance per test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by start(), which must run before requests() is called.
     */
    private StubServer server;

    /**
     * Each request is decoded before filtering, so prefixes and expected strings are written
     * unencoded. The list keeps the server's recording order, which the later index comparisons
     * rely on.
     */
    private List<String> requests(String prefix) {
        return server.requests().stream().map(r -> URLDecoder.decode(r, StandardCharsets.UTF_8))
                .filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * Always reads from the current top activity, so after a relaunch it reads the new activity's
     * views.
     */
    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * Sets the property before the browser starts, so the app's requests reach this stub.
     */
    private void start() throws Exception {
        server = StubServer.start();
        System.setProperty("wbrowser.server", server.url());
    }

    @Test
    public void locatedCityWeatherFillsTheCardsAndIsReusedForTenMinutes() throws Exception {
        start();
        // City and district are separated by a comma; the expected request splits them into the
        // city and area parameters.
        System.setProperty("wbrowser.city", "杭州市,西湖区");
        server.put("/AppSettings.ashx", weather("杭州", 120));
        host.startBrowser();
        // The fetch is asynchronous, so nothing is checked until the city view has text.
        host.waitUntil(() -> !text(R.id.tv_city).isEmpty());
        assertEquals("[/AppSettings.ashx?type=19&city=杭州市&area=西湖区]", requests("/AppSettings.ashx").toString());
        // When a district is known it is shown in place of the city.
        assertEquals("西湖区", text(R.id.tv_city));
        assertEquals("晴", text(R.id.weatherText));
        assertEquals("15 ~ 8℃", text(R.id.tv_weather));
        // The air-quality text is a level word followed by the pm25 value. The value here is 120;
        // the next test uses 30 and 160 and gets other level words.
        assertEquals("轻污120", text(R.id.tv_aqi));
        assertEquals("12℃", text(R.id.pollutionText));
        HomeListviewHeader header = host.find(HomeListviewHeader.class);
        // The expected icon depends on the hour the test runs: before 15:00 the day picture,
        // otherwise the night one. A single run therefore covers only one branch.
        String icon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 15 ? "day/qing.png" : "night/yin.png";
        assertEquals(header.weatherBaseUrl + icon, header.weatherIconUrl);

        // The browser is closed and opened again in the same process: the stored answer is shown.
        host.top().finish();
        // Closing and relaunching within one process; the five-second wait gives any new fetch
        // time to be recorded, so the count below would catch it.
        host.follow();
        host.launch();
        host.waitFor(5000);
        assertEquals("西湖区", text(R.id.tv_city));
        // Still one request, so the stored answer was reused.
        assertEquals(1, requests("/AppSettings.ashx").size());

        // Ten minutes later (the app reads the wall clock, so the stored time is moved back instead).
        long expiry = PrefUtils.getWeatherExpireTime(AppHost.app());
        // The expiry was set about ten minutes ahead when the answer arrived. What is left must
        // lie between nine and ten minutes, which allows up to one minute to have passed since
        // then.
        long left = expiry - System.currentTimeMillis();
        assertTrue(left + " ms", left > 9 * 60 * 1000 && left <= 10 * 60 * 1000);
        // Moving the expiry back by exactly ten minutes puts it in the past, so the next launch
        // must fetch again.
        PrefUtils.setWeatherExpireTime(AppHost.app(), expiry - 10 * 60 * 1000);
        host.top().finish();
        host.follow();
        host.launch();
        host.waitFor(5000);
        // A second settings request shows that the expired answer was refreshed.
        host.waitUntil(() -> requests("/AppSettings.ashx").size() == 2);
    }

    @Test
    public void chosenCityReloadsTheWeatherAndTheCardsSearchTheWeb() throws Exception {
        start();
        // With no located city the request carries only type=19, and the card shows the city name
        // from the server's answer.
        System.clearProperty("wbrowser.city");
        server.put("/AppSettings.ashx", weather("北京", 30));
        host.startBrowser();
        host.waitUntil(() -> !text(R.id.tv_city).isEmpty());
        // The toString form of a one-element list is compared, which also proves there was exactly
        // one settings request.
        assertEquals("[/AppSettings.ashx?type=19]", requests("/AppSettings.ashx").toString());
        assertEquals("北京", text(R.id.tv_city));
        // A pm25 of 30 gives a different level word than 120 did.
        assertEquals("优30", text(R.id.tv_aqi));

        // The stub answer is replaced before a city is chosen, so the new card values can only
        // come from the reload.
        server.put("/AppSettings.ashx", weather("苏州", 160));
        host.tap("changecity");
        assertTrue(host.top() instanceof ChoiceCityActivity);
        ((EditText) host.top().findViewById(R.id.choice_city_city)).setText("苏州市");
        ((EditText) host.top().findViewById(R.id.choice_city_district)).setText("姑苏区");
        host.tap("choice_city_ok");
        // Waiting for the district shows that the choice came back and the weather was reloaded.
        host.waitUntil(() -> text(R.id.tv_city).equals("姑苏区"));
        // Index 1 is the second settings request; the first was the one made without a location.
        assertEquals("/AppSettings.ashx?type=19&city=苏州市&area=姑苏区", requests("/AppSettings.ashx").get(1));
        assertEquals("中污160", text(R.id.tv_aqi));

        host.tap("viewWeather");
        BrowserWebView webView = host.find(BrowserWebView.class);
        // The search cards load the search prefix that AdStats returns plus a query. The weather
        // card's query is the shown district followed by a fixed word.
        String search = AdStats.getInstance().getSearchUrl(AppHost.app());
        assertEquals(search + "姑苏区天气", shadowOf(webView).getLastLoadedUrl());
        host.tap("time_content");
        // The time card loads the same prefix with a fixed query that is already percent-encoded.
        assertEquals(search + "%E6%97%A5%E5%8E%86", shadowOf(webView).getLastLoadedUrl());

        // At the next start after the answer expired, the chosen city is asked for, and the
        // location by IP is looked up in turn (126, sohu, then the settings server) while no
        // location is known.
        PrefUtils.setWeatherExpireTime(AppHost.app(), 0);
        host.top().finish();
        host.follow();
        host.launch();
        // Waits for the settings server's type=1919 lookup, the last in the chain, before the
        // order is compared.
        host.waitUntil(() -> requests("/AppSettings.ashx?type=1919").size() == 1);
        // All decoded requests in recording order. indexOf finds the first occurrence, so the two
        // assertions below check that the lookups ran ipquery, then cityjson, then type=1919.
        List<String> asked = requests("/");
        // The chosen city survives the relaunch: the third settings request asks for it again.
        assertEquals("/AppSettings.ashx?type=19&city=苏州市&area=姑苏区", requests("/AppSettings.ashx").get(2));
        assertTrue(asked.toString(), asked.indexOf("/ipquery") < asked.indexOf("/cityjson"));
        assertTrue(asked.toString(), asked.indexOf("/cityjson") < asked.indexOf("/AppSettings.ashx?type=1919"));
    }
}
