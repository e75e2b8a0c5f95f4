/*
 * Pins the formats: prices always get two decimals and a point, even under a German default
 * locale, and empty or "." input gives 0.00. Durations are HH:MM:SS with hours not wrapped at 24.
 */
package com.melrarel.driver;

import static org.junit.Assert.assertEquals;

import com.melrarel.driver.utility.Utility;

import org.junit.Test;

import java.util.Locale;

/** The price and duration texts the booking card, invoice and job timers show. */
public class PriceAndDurationRulesTest extends AppTestBase {

    @Test
    public void pricesHaveTwoDecimalsWithAPointAndDurationsAreHoursMinutesSeconds() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("12.50", Utility.getFormattedPrice("12.5"));
            assertEquals("3.00", Utility.getFormattedPrice("3"));
            assertEquals("0.00", Utility.getFormattedPrice(""));
            assertEquals("0.00", Utility.getFormattedPrice("."));
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("00:00:59", Utility.getDurationString(59));
        // 3725 s = 3600 + 120 + 5, so 1 h, 2 min, 5 s.
        assertEquals("01:02:05", Utility.getDurationString(3725));
        // 100000 s = 97200 (27 h) + 2760 (46 min) + 40 s, so hours go past 24.
        assertEquals("27:46:40", Utility.getDurationString(100000));
    }
}
