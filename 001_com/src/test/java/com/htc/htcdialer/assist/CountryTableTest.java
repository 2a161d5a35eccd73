package com.htc.htcdialer.assist;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Locale;

/** Picking a country calling code: the table is read from the app's country list and found by code, calling code or MCC. */
@RunWith(RobolectricTestRunner.class)
public class CountryTableTest {

    private final Locale mLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(mLocale);
        CountryTable.clearCache();
    }

    @Test
    public void findsCountriesAndSortsChineseNamesByPinyin() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        CountryTable.clearCache();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        CountryTable table = new CountryTable(res);

        assertEquals("HK", table.queryCountry(CountryTable.Key.COUNTRY_CODE, "852").get(CountryTable.Key.CODE));
        assertEquals("GB", table.queryCountry(CountryTable.Key.MOBILE_COUNTRY_CODE, "235").get(CountryTable.Key.CODE));

        HashMap<String, String> china = table.queryCountry(CountryTable.Key.CODE, "CN");
        assertEquals("86", china.get(CountryTable.Key.COUNTRY_CODE));
        assertEquals("中国", china.get(CountryTable.Key.NAME));
        assertEquals("ZHONGGUO", china.get(CountryTable.Key.SORT));
        assertEquals("Z", china.get(CountryTable.Key.SECTION));
    }
}
