/*
 * Checks DateUtil's conversions between strings, timestamps and dates under a fixed Asia/Shanghai
 * default zone. The JVM's own zone is restored after each test.
 */
package com.brasarix.ikan2.zjviewer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.TimeZone;

/**
 * The date forms the download range and the cloud service period rest on.
 */
public class DateUtilTest {

    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // Fixing the zone at UTC+8 keeps the expected millisecond values the same on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void downloadEndIsThirtySecondsAfterStartAcrossMidnight() {
        // BackSeeVideo: end = stampToDate(dateToStamp(start) + 30000).
        long start = DateUtil.dateToStamp("2024-02-29 23:59:45");
        // 23:59:45 at UTC+8 is 15:59:45 UTC, which is 28815 s before 2024-03-01 00:00 UTC
        // (1709251200 s), giving 1709222385 s. Adding 30000 ms then crosses midnight into 1 March.
        assertEquals(1709222385000L, start);
        assertEquals("2024-03-01 00:00:15", DateUtil.stampToDate(start + 30000));
        assertThrows(IllegalArgumentException.class, () -> DateUtil.dateToStamp("2024-02-29"));
    }

    @Test
    public void servicePeriodRunsWholeMonthsFromTheExpiryDay() {
        // CloudServiceActivity: expiry "yyyy-MM-dd" + item months, shown as "yyyy-MM-dd".
        assertEquals("2024-02-29", DateUtil.dateToStr(DateUtil.calculateByMonth(DateUtil.strToDate("2024-01-31"), 1)));
        assertEquals("2025-11-30", DateUtil.dateToStr(DateUtil.calculateByMonth(DateUtil.strToDate("2024-11-30"), 12)));
        assertEquals("2024-12-15", DateUtil.dateToStr(DateUtil.calculateByMonth(DateUtil.strToDate("2025-03-15"), -3)));
        assertEquals(DateUtil.date2String("yyyy-MM-dd", new java.util.Date()), DateUtil.getDay());
    }
}
