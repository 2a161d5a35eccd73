package com.htc.htcdialer.assist;

import java.util.HashMap;

/**
 * Static lookup from mobile country code (MCC) to international dialing code and national trunk
 * prefix. Keys are three-digit MCC strings, for example "262" maps to dialing code "49" and trunk
 * prefix "0".
 */
public class RoamingAssistMapping {
    /**
     * MCCs that have no entry here make getTrunkCode return null, so callers must handle a missing
     * trunk prefix.
     */
    private static final HashMap<String, String> tcMapping = new HashMap<String, String>();
    private static final HashMap<String, String> ccMapping = new HashMap<String, String>();
    static {
        // Each MCC key has one value per map; a later put with the same key replaces the earlier
        // one.
        tcMapping.put("412", "0");
        ccMapping.put("412", "93");  //Afghanistan
        tcMapping.put("276", "0");
        ccMapping.put("276", "355"); //Albania
        tcMapping.put("544", "1");
        // For countries in the North American numbering plan the code is written as "1-" plus the
        // area code, so the value is not digits only.
        ccMapping.put("544", "1-684"); //American Samoa
        ccMapping.put("213", "376"); //Andorra
        tcMapping.put("631", "0");
        ccMapping.put("631", "244"); //Angola
        tcMapping.put("344", "1");
        ccMapping.put("344", "1-268"); //Antigua and Barbuda
        tcMapping.put("722", "0");
        ccMapping.put("722", "54"); //Argentina
        tcMapping.put("283", "0");
        ccMapping.put("283", "374"); //Armenia
        tcMapping.put("505", "0");
        ccMapping.put("505", "61"); //Australia
        tcMapping.put("232", "0");
        ccMapping.put("232", "43"); //Austria
        tcMapping.put("400", "0");
        ccMapping.put("400", "994"); //Azerbaijan
        ccMapping.put("426", "973"); //Bahrain
        tcMapping.put("470", "0");
        ccMapping.put("470", "880"); //Bangladesh
        tcMapping.put("342", "1");
        ccMapping.put("342", "1-246"); //Barbados
        // Trunk prefix "8" is used by several former USSR countries in place of "0".
        tcMapping.put("257", "8");
        ccMapping.put("257", "375"); //Belarus
        tcMapping.put("206", "0");
        ccMapping.put("206", "32"); //Belgium
        ccMapping.put("702", "501"); //Belize
        ccMapping.put("616", "229"); //Benin
        tcMapping.put("350", "1");
        ccMapping.put("350", "1-441"); //Bermuda
        ccMapping.put("402", "975"); //Bhutan
        tcMapping.put("736", "0");
        ccMapping.put("736", "591"); //Bolivia, Plurinational State of
        tcMapping.put("218", "0");
        ccMapping.put("218", "387"); //Bosnia and Herzegovina
        ccMapping.put("652", "267"); //Botswana
        tcMapping.put("724", "0");
        ccMapping.put("724", "55"); //Brazil
        tcMapping.put("348", "1");
        ccMapping.put("348", "1-284"); //Virgin Islands, British
        ccMapping.put("528", "673"); //Brunei Darussalam
        tcMapping.put("284", "0");
        ccMapping.put("284", "359"); //Bulgaria
        ccMapping.put("613", "226"); //Burkina Faso
        ccMapping.put("414", "95"); //Myanmar
        ccMapping.put("642", "257"); //Burundi
        tcMapping.put("456", "0");
        ccMapping.put("456", "855"); //Cambodia
        ccMapping.put("624", "237"); //Cameroon
        tcMapping.put("302", "1");
        ccMapping.put("302", "1"); //Canada
        ccMapping.put("625", "238"); //Cape Verde
        tcMapping.put("346", "1");
        ccMapping.put("346", "1-345"); //Cayman Islands
        ccMapping.put("623", "236"); //Central African Republic
        ccMapping.put("622", "235"); //Chad
        tcMapping.put("730", "0");
        ccMapping.put("730", "56"); //Chile
        tcMapping.put("460", "0");
        ccMapping.put("460", "86"); //China
        ccMapping.put("732", "57"); //Colombia
        ccMapping.put("654", "269"); //Comoros
        ccMapping.put("548", "682"); //Cook Islands
        ccMapping.put("712", "506"); //Costa Rica
        tcMapping.put("219", "0");
        ccMapping.put("219", "385"); //Croatia
        tcMapping.put("368", "0");
        ccMapping.put("368", "53"); //Cuba
        ccMapping.put("280", "357"); //Cyprus
        tcMapping.put("230", "0");
        ccMapping.put("230", "420"); //Czech Republic
        ccMapping.put("630", "243"); //Congo, The Democratic Republic of the
        ccMapping.put("238", "45"); //Denmark
        ccMapping.put("638", "253"); //Djibouti
        tcMapping.put("366", "1");
        ccMapping.put("366", "1-767"); //Dominica
        tcMapping.put("370", "1");
        ccMapping.put("370", "1-809"); //Dominican Republic
        ccMapping.put("514", "670"); //Timor-Leste
        ccMapping.put("740", "593"); //Ecuador
        tcMapping.put("602", "0");
        ccMapping.put("602", "20"); //Egypt
        ccMapping.put("706", "503"); //El Salvador
        ccMapping.put("627", "240"); //Equatorial Guinea
        tcMapping.put("657", "0");
        ccMapping.put("657", "291"); //Eritrea
        ccMapping.put("248", "372"); //Estonia
        tcMapping.put("636", "0");
        ccMapping.put("636", "251"); //Ethiopia
        ccMapping.put("750", "500"); //Falkland Islands (Malvinas)
        ccMapping.put("288", "298"); //Faroe Islands
        ccMapping.put("542", "679"); //Fiji
        tcMapping.put("244", "0");
        ccMapping.put("244", "358"); //Finland
        tcMapping.put("208", "0");
        ccMapping.put("208", "33"); //France
        tcMapping.put("742", "0");
        ccMapping.put("742", "594"); //French Guiana
        ccMapping.put("547", "689"); //French Polynesia
        ccMapping.put("628", "241"); //Gabon
        tcMapping.put("282", "8");
        ccMapping.put("282", "995"); //Georgia
        tcMapping.put("262", "0");
        ccMapping.put("262", "49"); //Germany
        tcMapping.put("620", "0");
        ccMapping.put("620", "233"); //Ghana
        ccMapping.put("266", "350"); //Gibraltar
        tcMapping.put("202", "0");
        ccMapping.put("202", "30"); //Greece
        ccMapping.put("290", "299"); //Greenland
        tcMapping.put("352", "1");
        ccMapping.put("352", "1-473"); //Grenada
        // MCC 340 is shared with Martinique; the later put for Martinique replaces the code "590",
        // so getCountryCode("340") returns "596".
        tcMapping.put("340", "0");
        ccMapping.put("340", "590"); //Guadeloupe
        tcMapping.put("535", "1");
        ccMapping.put("535", "1-671"); //Guam
        ccMapping.put("704", "502"); //Guatemala
        ccMapping.put("611", "224"); //Guinea
        ccMapping.put("632", "245"); //Guinea-Bissau
        ccMapping.put("738", "592"); //Guyana
        ccMapping.put("372", "509"); //Haiti
        ccMapping.put("708", "504"); //Honduras
        ccMapping.put("454", "852"); //Hong Kong
        ccMapping.put("216", "36"); //Hungary
        ccMapping.put("274", "354"); //Iceland
        // Some countries have more than one MCC, and every one of them is listed with the same
        // values.
        tcMapping.put("404", "0");
        ccMapping.put("404", "91"); //India
        tcMapping.put("405", "0");
        ccMapping.put("405", "91"); //India
        tcMapping.put("510", "0");
        ccMapping.put("510", "62"); //Indonesia
        tcMapping.put("432", "0");
        ccMapping.put("432", "98"); //Iran, Islamic Republic of Persian Gulf
        tcMapping.put("272", "0");
        ccMapping.put("272", "353"); //Ireland
        tcMapping.put("425", "0");
        ccMapping.put("425", "972"); //Israel
        tcMapping.put("222", "0");
        ccMapping.put("222", "39"); //Italy
        tcMapping.put("338", "1");
        ccMapping.put("338", "1-876"); //Jamaica
        tcMapping.put("440", "0");
        ccMapping.put("440", "81"); //Japan
        tcMapping.put("441", "0");
        ccMapping.put("441", "81"); //Japan
        tcMapping.put("416", "0");
        ccMapping.put("416", "962"); //Jordan
        tcMapping.put("401", "8");
        // Kazakhstan's code is stored as "7-7", following the same "code-area" style used for the
        // "1-" entries.
        ccMapping.put("401", "7-7"); //Kazakhstan
        tcMapping.put("639", "0");
        ccMapping.put("639", "254"); //Kenya
        ccMapping.put("545", "686"); //Kiribati
        ccMapping.put("419", "965"); //Kuwait
        tcMapping.put("437", "0");
        ccMapping.put("437", "996"); //Kyrgyzstan
        ccMapping.put("457", "856"); //Lao People's Democratic Republic
        ccMapping.put("247", "371"); //Latvia
        tcMapping.put("415", "0");
        ccMapping.put("415", "961"); //Lebanon
        ccMapping.put("651", "266"); //Lesotho
        ccMapping.put("618", "231"); //Liberia
        tcMapping.put("606", "0");
        ccMapping.put("606", "218"); //Libyan Arab Jamahiriya
        ccMapping.put("295", "423"); //Liechtenstein
        tcMapping.put("246", "8");
        ccMapping.put("246", "370"); //Lithuania
        ccMapping.put("270", "352"); //Luxembourg
        ccMapping.put("455", "853"); //Macao
        tcMapping.put("294", "0");
        ccMapping.put("294", "389"); //Macedonia, The Former Yugoslav Republic Of
        ccMapping.put("646", "261"); //Madagascar
        ccMapping.put("650", "265"); //Malawi
        tcMapping.put("502", "0");
        ccMapping.put("502", "60"); //Malaysia
        ccMapping.put("472", "960"); //Maldives
        ccMapping.put("610", "223"); //Mali
        ccMapping.put("278", "356"); //Malta
        tcMapping.put("340", "0");
        ccMapping.put("340", "596"); //Martinique
        ccMapping.put("609", "222"); //Mauritania
        ccMapping.put("617", "230"); //Mauritius
        ccMapping.put("334", "52"); //Mexico
        tcMapping.put("259", "0");
        ccMapping.put("259", "373"); //Moldova
        tcMapping.put("212", "0");
        ccMapping.put("212", "377"); //Monaco
        tcMapping.put("428", "0");
        ccMapping.put("428", "976"); //Mongolia
        tcMapping.put("297", "0");
        ccMapping.put("297", "382"); //Montenegro
        tcMapping.put("354", "1");
        ccMapping.put("354", "1-664"); //Montserrat
        tcMapping.put("604", "0");
        ccMapping.put("604", "212"); //Morocco
        ccMapping.put("643", "258"); //Mozambique
        tcMapping.put("649", "0");
        ccMapping.put("649", "264"); //Namibia
        tcMapping.put("429", "0");
        ccMapping.put("429", "977"); //Nepal
        tcMapping.put("204", "0");
        ccMapping.put("204", "31"); //Netherlands
        tcMapping.put("362", "0");
        ccMapping.put("362", "599"); //Netherlands Antilles
        ccMapping.put("546", "687"); //New Caledonia
        tcMapping.put("530", "0");
        ccMapping.put("530", "64"); //New Zealand
        ccMapping.put("710", "505"); //Nicaragua
        ccMapping.put("614", "227"); //Niger
        tcMapping.put("621", "0");
        ccMapping.put("621", "234"); //Nigeria
        ccMapping.put("467", "850"); //Korea, Democratic People's Republic of
        ccMapping.put("242", "47"); //Norway
        ccMapping.put("422", "968"); //Oman
        tcMapping.put("410", "0");
        ccMapping.put("410", "92"); //Pakistan
        ccMapping.put("714", "507"); //Panama
        ccMapping.put("537", "675"); //Papua New Guinea
        tcMapping.put("744", "0");
        ccMapping.put("744", "595"); //Paraguay
        tcMapping.put("716", "0");
        ccMapping.put("716", "51"); //Peru
        tcMapping.put("515", "0");
        ccMapping.put("515", "63"); //Philippines
        ccMapping.put("260", "48"); //Poland
        ccMapping.put("268", "351"); //Portugal
        tcMapping.put("330", "1");
        ccMapping.put("330", "1-787"); //Puerto Rico
        ccMapping.put("427", "974"); //Qatar
        ccMapping.put("629", "242"); //Congo
        ccMapping.put("647", "262"); //Reunion
        tcMapping.put("226", "0");
        ccMapping.put("226", "40"); //Romania
        tcMapping.put("250", "8");
        ccMapping.put("250", "7"); //Russian Federation
        ccMapping.put("635", "250"); //Rwanda
        // This key is "n.a", not a number, so looking up a real MCC never returns Saint Helena.
        ccMapping.put("n.a", "290"); //Saint Helena
        tcMapping.put("356", "1");
        ccMapping.put("356", "1-869"); //Saint Kitts and Nevis
        tcMapping.put("358", "1");
        ccMapping.put("358", "1-758"); //Saint Lucia
        ccMapping.put("308", "508"); //Saint Pierre and Miquelon
        tcMapping.put("360", "1");
        ccMapping.put("360", "1-784"); //Saint Vincent and the Grenadines
        ccMapping.put("549", "685"); //Samoa
        ccMapping.put("292", "378"); //San Marino
        ccMapping.put("626", "239"); //Sao Tome and Principe
        tcMapping.put("420", "0");
        ccMapping.put("420", "966"); //Saudi Arabia
        ccMapping.put("608", "221"); //Senegal
        tcMapping.put("220", "0");
        ccMapping.put("220", "381"); //Serbia
        ccMapping.put("633", "248"); //Seychelles
        tcMapping.put("619", "0");
        ccMapping.put("619", "232"); //Sierra Leone
        ccMapping.put("525", "65"); //Singapore
        tcMapping.put("231", "0");
        ccMapping.put("231", "421"); //Slovakia
        ccMapping.put("540", "677"); //Solomon Islands
        ccMapping.put("637", "252"); //Somalia
        tcMapping.put("655", "0");
        ccMapping.put("655", "27"); //South Africa
        tcMapping.put("450", "0");
        ccMapping.put("450", "82"); //Korea, Republic of South Korea
        ccMapping.put("214", "34"); //Spain
        tcMapping.put("413", "0");
        ccMapping.put("413", "94"); //Sri Lanka
        tcMapping.put("634", "0");
        ccMapping.put("634", "249"); //Sudan
        tcMapping.put("746", "0");
        ccMapping.put("746", "597"); //Suriname
        ccMapping.put("653", "268"); //Swaziland
        tcMapping.put("240", "0");
        ccMapping.put("240", "46"); //Sweden
        tcMapping.put("228", "0");
        ccMapping.put("228", "41"); //Switzerland
        tcMapping.put("417", "0");
        ccMapping.put("417", "963"); //Syrian Arab Republic
        tcMapping.put("466", "0");
        ccMapping.put("466", "886"); //Taiwan
        tcMapping.put("436", "8");
        ccMapping.put("436", "992"); //Tajikistan
        tcMapping.put("640", "0");
        ccMapping.put("640", "255"); //Tanzania, United Republic of
        tcMapping.put("520", "0");
        ccMapping.put("520", "66"); //Thailand
        tcMapping.put("364", "1");
        ccMapping.put("364", "1-242"); //Bahamas
        ccMapping.put("607", "220"); //Gambia, The
        ccMapping.put("615", "228"); //Togo
        ccMapping.put("539", "676"); //Tonga
        tcMapping.put("374", "1");
        ccMapping.put("374", "1-868"); //Trinidad and Tobago
        ccMapping.put("605", "216"); //Tunisia
        tcMapping.put("286", "0");
        ccMapping.put("286", "90"); //Turkey
        tcMapping.put("438", "8");
        ccMapping.put("438", "993"); //Turkmenistan
        tcMapping.put("376", "1");
        ccMapping.put("376", "1-649"); //Turks and Caicos Islands
        tcMapping.put("641", "0");
        ccMapping.put("641", "256"); //Uganda
        tcMapping.put("255", "0");
        ccMapping.put("255", "380"); //Ukraine
        tcMapping.put("424", "0");
        ccMapping.put("424", "971"); //United Arab Emirates
        tcMapping.put("234", "0");
        ccMapping.put("234", "44"); //United Kingdom of Great Britain and Northern Ireland
        tcMapping.put("235", "0");
        ccMapping.put("235", "44"); //United Kingdom of Great Britain and Northern Ireland
        tcMapping.put("310", "1");
        ccMapping.put("310", "1"); //United States of America
        tcMapping.put("311", "1");
        ccMapping.put("311", "1"); //United States of America
        tcMapping.put("312", "1");
        ccMapping.put("312", "1"); //United States of America
        tcMapping.put("313", "1");
        ccMapping.put("313", "1"); //United States of America
        tcMapping.put("314", "1");
        ccMapping.put("314", "1"); //United States of America
        tcMapping.put("315", "1");
        ccMapping.put("315", "1"); //United States of America
        tcMapping.put("316", "1");
        ccMapping.put("316", "1"); //United States of America
        tcMapping.put("748", "0");
        ccMapping.put("748", "598"); //Uruguay
        tcMapping.put("434", "8");
        ccMapping.put("434", "998"); //Uzbekistan
        ccMapping.put("541", "678"); //Vanuatu
        ccMapping.put("225", "379"); //Holy See (Vatican City State)
        tcMapping.put("734", "0");
        ccMapping.put("734", "58"); //Venezuela, Bolivarian Republic of
        tcMapping.put("452", "0");
        ccMapping.put("452", "84"); //Viet Nam
        tcMapping.put("421", "0");
        ccMapping.put("421", "967"); //Yemen
        tcMapping.put("645", "0");
        ccMapping.put("645", "260"); //Zambia
        tcMapping.put("648", "0");
        ccMapping.put("648", "263"); //Zimbabwe

    }

    /**
     * Returns null when the MCC is unknown or null, because HashMap accepts null keys and none is
     * stored.
     */
    public static final String getCountryCode(String mcc) {
        return ccMapping.containsKey(mcc)? ccMapping.get(mcc): null;
    }

    public static final String getTrunkCode(String mcc) {
        return tcMapping.containsKey(mcc)? tcMapping.get(mcc): null;
    }

    /**
     * Returns the live internal map, so any change a caller makes alters the lookups for everyone.
     */
    public static final HashMap<String, String> getMapping() {
        return ccMapping;
    }
}
