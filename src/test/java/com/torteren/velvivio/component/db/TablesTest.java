/*
 * Checks the local cache tables against the application context. HttpCacheTable keeps at most one
 * value per key: a second set replaces the first, and a delete leaves null. ConfigTable stores
 * items under a type and a parent id, reads them back filtered by parent, and keeps the latest
 * value for a plain config key.
 */
package com.torteren.velvivio.component.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torteren.velvivio.activity.NiuerApplication;
import com.torteren.velvivio.web.entity.CarSeriesItem;
import com.torteren.velvivio.web.entity.ConfigItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The local tables the screens cache server data in. */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    private static ConfigItem item(int id, String name) {
        ConfigItem item = new ConfigItem();
        item.setId(id);
        item.setName(name);
        return item;
    }

    @Test
    public void httpCacheKeepsOneValuePerKey() {
        HttpCacheTable cache = new HttpCacheTable(NiuerApplication.getInstance());
        // A key that was never stored reads as null rather than as an empty string.
        assertNull(cache.getValue("car_info_json"));
        cache.setValue("car_info_json", "[1]");
        cache.setValue("car_info_json", "[2]");
        assertEquals("[2]", cache.getValue("car_info_json"));
        cache.deleteValue("car_info_json");
        assertNull(cache.getValue("car_info_json"));
    }

    @Test
    public void configReadsBackByTypeAndParent() {
        ConfigTable config = new ConfigTable(NiuerApplication.getInstance());
        config.addConfigs(ConfigTable.CAR_SERIES, 7, Arrays.asList(item(71, "A4L"), item(72, "Q5")));
        config.addConfigs(ConfigTable.CAR_SERIES, 8, Arrays.asList(item(81, "X1")));
        // Only parent 7's two series come back, yet the maximum series id spans every parent, so
        // the 81 stored under parent 8 counts.
        List<CarSeriesItem> series = config.getCarSeriesList(7);
        assertEquals(2, series.size());
        assertEquals(81, config.getMaxCarSeriesId());
        config.addConfigValue(ConfigTable.PHONE_400, "400-100-1000");
        config.addConfigValue(ConfigTable.PHONE_400, "400-200-2000");
        // Adding a value for a key already present replaces it, so the later number is read back.
        assertEquals("400-200-2000", config.getConfigValue(ConfigTable.PHONE_400));
    }
}
