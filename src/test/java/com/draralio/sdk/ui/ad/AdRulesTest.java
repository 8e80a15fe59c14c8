package com.draralio.sdk.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.draralio.sdk.ui.ad.entity.mt.ExtraData;
import com.draralio.sdk.ui.ad.ylad.entity.AdReportParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The rules the ad tracking rests on: the macros of a tracking URL, and the ad answer's ext_data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdRulesTest {

    @Test
    public void processMacroUrlFillsEachMacroWhole() {
        AdReportParams p = new AdReportParams();
        p.timeStamp = 1700000000123L;
        p.downTime = 1700000000500L;
        p.upTime = 1700000002600L;
        p.dViewX = 12.5f;
        p.reqWith = 720;
        p.beginTimeMill = 4200;
        p.endTimeMill = 15000;
        p.playType = 3;
        // _TIMESTAMP_ is a prefix of _TIMESTAMP_MILL_, _DOWNX_POS_ of _DOWNX_POS_I_, and
        // _END_TIME_ ends _CLK_END_TIME_, so each macro must be replaced only where it stands
        // whole.
        String url = "http://h/t?a=_TIMESTAMP_MILL_&b=_TIMESTAMP_&c=_CLK_START_TIME_MILL_&d=_CLK_END_TIME_"
                + "&e=_DOWNX_POS_I_&f=_DOWNX_POS_&g=_END_TIME_&h=_BEGIN_TIME_MILL_&i=_PLAY_TYPE_&j=_POS_REQ_WIDTH_"
                + "&k=_DURATION_&l=_UNKNOWN_";
        // Second macros drop the milliseconds (1700000000123 gives 1700000000), _DOWNX_POS_I_ cuts
        // 12.5 to 12, _DURATION_ is 15000 - 4200 = 10800 ms cut to 10 s, and an unknown macro
        // stays as written.
        assertEquals("http://h/t?a=1700000000123&b=1700000000&c=1700000000500&d=1700000002"
                        + "&e=12&f=12.5&g=15&h=4200&i=3&j=720&k=10&l=_UNKNOWN_",
                AdUtils.processMacroUrl(url, p));
    }

    @Test
    public void extraDataParseDefaultsAndRejects() {
        // without conf the screens read its defaults; text that is not JSON gives null
        assertEquals(0, ExtraData.parse("{}").getConf().getVideo_total());
        assertNull(ExtraData.parse("not json"));
    }
}
