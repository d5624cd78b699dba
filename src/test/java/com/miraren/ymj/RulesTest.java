/*
 * Checks the helper rules for text and numbers: TimeUtil relative and formatted times,
 * QiniuImageUtil URL parameter chaining, Tools counts, input validators, hashes, day differences,
 * item-id parsing and error toasts. Time-dependent assertions pin the default time zone to a
 * made-up zone derived from the current clock and restore the original in a finally block. ago()
 * retries until its reading falls within one clock second, so the results do not depend on when
 * the test runs.
 */
package com.miraren.ymj;

import com.miraren.ymj.utils.QiniuImageUtil;
import com.miraren.ymj.utils.TimeUtil;
import com.miraren.ymj.utils.Tools;
import com.miraren.ymj.views.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    private static final long MIN = 60000L;

    /** The display text of the time ms before now, read within one second of the clock. */
    private static String ago(long ms) {
        while (true) {
            long now = System.currentTimeMillis();
            String text = TimeUtil.getDisplayTime(new Date(now - ms));
            // If the second changed between sampling now and this check, the text may belong to a
            // later second, so the loop tries again.
            if (System.currentTimeMillis() / 1000 == now / 1000) {
                return text;
            }
        }
    }

    @Test
    public void displayTimeIsRelativeToNow() {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now 12:30, far from hour, day and year boundaries.
        TimeZone.setDefault(new SimpleTimeZone((int) (750 - System.currentTimeMillis() / MIN % 1440) * 60000, "T"));
        try {
            // A null date, a time one minute in the future and one second ago all read as just
            // now.
            assertEquals("刚刚", TimeUtil.getDisplayTime(null));
            assertEquals("刚刚", ago(-MIN));
            assertEquals("刚刚", ago(1000));
            // Seconds are shown as counted at 5 but rounded down to tens by 37, which reads as 30.
            assertEquals("5秒前", ago(5000));
            assertEquals("30秒前", ago(37000));
            // 55 seconds already reads as one minute, and minute counts run up to at least 50.
            assertEquals("1分钟前", ago(55000));
            assertEquals("20分钟前", ago(20 * MIN));
            assertEquals("50分钟前", ago(50 * MIN));
            // Three hours back from 12:30 is 09:30 on the same day, shown as today with its HH:mm
            // time.
            Date earlier = new Date(System.currentTimeMillis() - 180 * MIN);
            assertEquals("今天  " + new SimpleDateFormat("HH:mm").format(earlier), TimeUtil.getDisplayTime(earlier));
            Calendar c = Calendar.getInstance();
            // January 1 at 08:05 counts as today only when the test runs on that day, since 08:05
            // is before the pinned 12:30; otherwise it shows as month-day and time.
            boolean newYearsDay = c.get(Calendar.DAY_OF_YEAR) == 1;
            c.set(c.get(Calendar.YEAR), 0, 1, 8, 5);
            assertEquals(newYearsDay ? "今天  08:05" : "1-1  08:05", TimeUtil.getDisplayTime(c.getTime()));
            // Month index 2 is March, and a date in the previous year shows as year-month-day
            // without a time; the three-argument set keeps the 08:05 set above.
            c.set(c.get(Calendar.YEAR) - 1, 2, 3);
            assertEquals(c.get(Calendar.YEAR) + "-3-3", TimeUtil.getDisplayTime(c.getTime()));

            c.set(2017, 2, 4, 5, 6, 7);
            c.set(Calendar.MILLISECOND, 89);
            // 2017-03-04 05:06:07.089 becomes 170304050607089, a two-digit year through
            // three-digit milliseconds with no separators.
            assertEquals("170304050607089", TimeUtil.getFormatTime(c.getTimeInMillis()));
            // Now 12:00:10: 11:59:55 is seconds ago, across the hour.
            TimeZone.setDefault(new SimpleTimeZone((int) (43210000 - System.currentTimeMillis() % 86400000L), "T"));
            // 15 seconds back reads as 10, the same rounding down to tens as above.
            assertEquals("10秒前", ago(15000));
        } finally {
            // Restoring in finally keeps the made-up zone from leaking into later tests even when
            // an assertion fails.
            TimeZone.setDefault(zone);
        }
        // 3725000 ms is 1 h 2 min 5 s and gets an hour part; 125000 ms is 2 min 5 s and shows
        // minutes and seconds only; a full day, 86400000 ms, reads as 00:00, the same as zero.
        assertEquals("1:02:05", TimeUtil.getVideoTime(3725000));
        assertEquals("02:05", TimeUtil.getVideoTime(125000));
        assertEquals("00:00", TimeUtil.getVideoTime(0));
        assertEquals("00:00", TimeUtil.getVideoTime(86400000));
    }

    @Test
    public void qiniuImageUrlsChainTheirParameters() {
        String wide = QiniuImageUtil.setWidth("https://img.example/a.jpg", 315);
        // setWidth adds a ?imageView2/0/ query when none is present and puts w/315/ after it.
        assertEquals("https://img.example/a.jpg?imageView2/0/w/315/", wide);
        // Each further call appends its own segment to an existing query instead of starting a new
        // one, so the calls chain in any order.
        assertEquals(wide + "interlace/1/", QiniuImageUtil.setInterlace(wide));
        assertEquals("https://img.example/a.jpg?imageView2/0/interlace/1/", QiniuImageUtil.setInterlace("https://img.example/a.jpg"));
        assertEquals("a.jpg?imageView2/0/format/webp/q/95/", QiniuImageUtil.convertToWebp("a.jpg"));
        assertEquals(wide + "format/webp/q/95/", QiniuImageUtil.convertToWebp(wide));
        assertEquals("a.jpg?imageView2/0/format/webp/q/95/w/315/interlace/1/",
                QiniuImageUtil.setInterlace(QiniuImageUtil.setWidth(QiniuImageUtil.convertToWebp("a.jpg"), 315)));
        // Empty and null inputs both come back as an empty string.
        assertEquals("", QiniuImageUtil.setWidth("", 10));
        assertEquals("", QiniuImageUtil.setInterlace(null));
        assertEquals("", QiniuImageUtil.convertToWebp(""));
    }

    @Test
    public void countsAndAgesReadShort() {
        Tools t = Tools.getInstance();
        assertEquals("9999", t.getDisplayCount(9999));
        // From 10000 up, counts are shown in units of 万 with one decimal: 123456 divided by 10000
        // is 12.3456, shown as 12.3.
        assertEquals("1.0 万", t.getDisplayCount(10000));
        assertEquals("12.3 万", t.getDisplayCount(123456));
        assertEquals("99", t.getMsgCount(99));
        // Message counts above 99 are capped as 99+.
        assertEquals("99+", t.getMsgCount(100));
        long now = System.currentTimeMillis();
        // 4 minutes reads as just now, 200 minutes as 3 hours, 30 hours as yesterday, 50 hours as
        // the day before, and 80 hours falls back to month, day and time.
        assertEquals("刚刚", t.stringFromDate(new Date(now - 4 * MIN)));
        assertEquals("30分钟前", t.stringFromDate(new Date(now - 30 * MIN)));
        assertEquals("3小时前", t.stringFromDate(new Date(now - 200 * MIN)));
        assertEquals("昨天", t.stringFromDate(new Date(now - 30 * 60 * MIN)));
        assertEquals("前天", t.stringFromDate(new Date(now - 50 * 60 * MIN)));
        Date old = new Date(now - 80 * 60 * MIN);
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(old), t.stringFromDate(old));
    }

    @Test
    public void namesNumbersAndPasswordsAreChecked() {
        Tools t = Tools.getInstance();
        assertTrue(Tools.checkTag("好物 #1_-a"));
        assertFalse(Tools.checkTag("好物!"));
        // Nicknames may mix Chinese characters, letters, digits, hyphen and underscore, but must
        // not start or end with an underscore or contain a space, and must be 2 to 10 characters
        // long.
        assertTrue(t.checkNickName("小明-1_a"));
        assertFalse(t.checkNickName("_小明"));
        assertFalse(t.checkNickName("小明_"));
        assertFalse(t.checkNickName("小 明"));
        assertFalse(t.checkNickLength("a"));
        assertTrue(t.checkNickLength("ab"));
        assertTrue(t.checkNickLength("0123456789"));
        assertFalse(t.checkNickLength("01234567890"));
        // Phone numbers must have 11 digits; prefix 154 is rejected, and prefix 170 passes with 5
        // as the fourth digit but not with 1.
        assertTrue(t.isMobileNum("13812345678"));
        assertTrue(t.isMobileNum("17051234567"));
        assertFalse(t.isMobileNum("15412345678"));
        assertFalse(t.isMobileNum("1381234567"));
        assertFalse(t.isMobileNum("17011234567"));
        // Passwords of 6 characters made of letters, digits and underscore pass; 5 characters, a
        // hyphen or 22 characters fail.
        assertTrue(t.isPassword("abc_12"));
        assertFalse(t.isPassword("abc12"));
        assertFalse(t.isPassword("abc-123"));
        assertFalse(t.isPassword("a123456789012345678901"));
    }

    @Test
    public void hashesIdsAndDays() {
        Tools t = Tools.getInstance();
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Tools.md5(""));
        // The key is the first 16 hex characters of the MD5 of the package name.
        String key = Tools.getPassword(RuntimeEnvironment.getApplication());
        assertEquals(Tools.md5("com.miraren.ymj").substring(0, 16), key);
        Calendar c = Calendar.getInstance();
        c.set(2020, 2, 1, 23, 0);
        Date first = c.getTime();
        c.set(2020, 2, 4, 1, 0);
        // Day counts follow calendar dates, not elapsed time: March 1 23:00 to March 4 01:00 is 50
        // hours but 3 days, and a 2-hour span across the new year counts 1.
        assertEquals(3, t.daysOfTwo(first, c.getTime()));
        assertEquals(0, t.daysOfTwo(first, first));
        c.set(2020, 11, 31, 23, 0);
        Date eve = c.getTime();
        c.set(2021, 0, 1, 1, 0);
        assertEquals(1, t.daysOfTwo(eve, c.getTime()));
        // With both id and itemId in the query the result is the itemId value 2; with no id
        // parameter at all the result is null.
        assertEquals("2", t.getTBorTMallItemIdByUrl("https://detail.tmall.com/item.htm?id=1&itemId=2"));
        assertEquals("5", t.getTBorTMallItemIdByUrl("https://item.taobao.com/item.htm?id=5"));
        assertNull(t.getTBorTMallItemIdByUrl("https://item.taobao.com/item.htm"));
        String name = t.createNewUserName("ymj");
        // Generated names start with the prefix followed by 1 and stay within 10 characters; the
        // message shows the name on failure.
        assertTrue(name, name.startsWith("ymj1") && name.length() <= 10);
    }

    @Test
    public void errorCodesToastTheirText() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Codes 28, 1 and 211 each have their own message, and an unmapped code such as 999 falls
        // back to a generic network error.
        Tools.getInstance().ShowError(home, 28);
        assertEquals("网络连接超时，请重试!", ShadowToast.getTextOfLatestToast());
        Tools.getInstance().ShowError(home, 1);
        assertEquals("网络故障", ShadowToast.getTextOfLatestToast());
        Tools.getInstance().ShowError(home, 211);
        assertEquals("找不到用户", ShadowToast.getTextOfLatestToast());
        Tools.getInstance().ShowError(home, 999);
        assertEquals("网络错误!", ShadowToast.getTextOfLatestToast());
    }
}
