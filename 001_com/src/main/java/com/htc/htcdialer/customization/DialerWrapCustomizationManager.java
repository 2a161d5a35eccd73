/*
 * Centralizes the dialer's device customization lookups. A single shared
 * HtcWrapCustomizationManager hands out named readers, and DialerWrapCustomizationReader turns
 * each read into a value, falling back to a default. The customer name is read once from the phone
 * reader while the class initializes. It is then compared against fixed strings in CustomerName,
 * whose boolean flags back most of the SKU predicates. Sub-SKU, radio type, chipset and city-id
 * settings are instead read again through the system or contacts reader on every call. Everything
 * is static, so callers never create an instance.
 */
package com.htc.htcdialer.customization;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

/**
 * HtcWrapCustomizationManager related utilities
 */
public class DialerWrapCustomizationManager {


    /**
     * The one manager instance behind every reader lookup and every readCID call in this class.
     */
    private static HtcWrapCustomizationManager mManager = new HtcWrapCustomizationManager();

    // Must be initialized after mManager, since it reads through the manager
    private static final String CUSTOMER_NAME = initCustomerName();

    /**
     * Reader names passed to getCustomizationReader; each convenience getter below pairs one of
     * them with required version 1.
     */
    public static final String READER_NAME_HTCDIALER = "htcdialer";
    public static final String READER_NAME_PHONE = "phone";
    public static final String READER_NAME_PHONECONTACTS = "Phone_Contacts";
    public static final String READER_NAME_TELEPHONY = "android_telephony";
    public static final String READER_NAME_SYSTEM = "system";

    /**
     * Passes all three arguments unchanged to the shared manager. Every convenience getter asks
     * for version 1 with require set to false, so call this directly when a different version or
     * require=true is needed.
     */
    public static HtcWrapCustomizationReader getCustomizationReader(final String readerName, int requiredVersion,
            boolean require) {
        return mManager.getCustomizationReader(readerName, requiredVersion, require);
    }

    /**
     * Delegates straight to the shared manager without going through any named reader.
     */
    public static String readCID() {
        return mManager.readCID();
    }

    /**
     * Source of sub_sku_id, radio_type and chipset. Its result goes directly into
     * DialerWrapCustomizationReader, which returns the caller's default if the reader is null.
     */
    public static HtcWrapCustomizationReader getSystemReader() {
        return getCustomizationReader(READER_NAME_SYSTEM, 1, false);
    }

    public static HtcWrapCustomizationReader getDialerReader() {
        return getCustomizationReader(READER_NAME_HTCDIALER, 1, false);
    }

    /**
     * Called during class initialization by initCustomerName, before any CustomerName flag has
     * been computed.
     */
    public static HtcWrapCustomizationReader getPhoneReader() {
        return getCustomizationReader(READER_NAME_PHONE, 1, false);
    }

    public static HtcWrapCustomizationReader getTelephonyReader() {
        return getCustomizationReader(READER_NAME_TELEPHONY, 1, false);
    }

    /**
     * Only isCityIdInfoEnabled reads through this reader here.
     */
    public static HtcWrapCustomizationReader getPhoneContactsReader() {
        return getCustomizationReader(READER_NAME_PHONECONTACTS, 1, false);
    }

    /**
     * Not cached, so each call reads the system reader again. With no reader, the result is
     * HTC_GENERIC (0).
     */
    public static int getSubSkuId() {
        return DialerWrapCustomizationReader.readInteger(getSystemReader(), SubSkuID.KEY, SubSkuID.HTC_GENERIC);
    }

    /**
     * Runs while the outer class is still initializing. CustomerName.KEY and CustomerName.GENERIC
     * are compile-time String constants, so the compiler inlines them and using them here does not
     * initialize CustomerName. Its flags are therefore computed later, once CUSTOMER_NAME holds
     * the value returned here. With no phone reader, the name falls back to GENERIC.
     */
    private static String initCustomerName() {
        return DialerWrapCustomizationReader.readString(getPhoneReader(), CustomerName.KEY,
                CustomerName.GENERIC);
    }

    /**
     * Key and values used by getSubSkuId and isTracfoneSku; HTC_GENERIC is also the value returned
     * when nothing can be read.
     */
    public static class SubSkuID {
        public static final String KEY = "sub_sku_id";

        public static final int HTC_GENERIC = 0;
        public static final int TRACFONE_WIRELESS = 1302;
    }

    /**
     * Each flag is evaluated once, when this nested class is first initialized, and keeps that
     * value for the life of the process. Because the literal comes first in each equals call, a
     * null customer name makes every flag false instead of throwing. Several flags compare against
     * the same string, so they are always true or false together.
     */
    public static class CustomerName {
        public static final String KEY = "customer_name";

        public static final String GENERIC = "generic";
        /**
         * Also true when no phone reader exists, because initCustomerName then returns GENERIC
         * itself.
         */
        public static final boolean IS_GENERIC = GENERIC.equals(CUSTOMER_NAME);
        public static final boolean IS_APTG_TW = "APTG_TW".equals(CUSTOMER_NAME);
        public static final boolean IS_HTCCN_CHS_CT = "HTCCN_CHS_CT".equals(CUSTOMER_NAME);
        public static final boolean IS_HTCCN_CHS_CMCC = "HTCCN_CHS_CMCC".equals(CUSTOMER_NAME);
        public static final boolean IS_HTCCN_CHS_CU = "HTCCN_CHS_CU".equals(CUSTOMER_NAME);
        public static final boolean IS_KDDI_JP = "KDDI_JP".equals(CUSTOMER_NAME);
        public static final boolean IS_SPRINT_GROUP = "SPCS".equals(CUSTOMER_NAME);
        // Sprint, VM, Boost are combined as SPCS
        public static final boolean IS_SPRINT = "SPCS".equals(CUSTOMER_NAME);
        public static final boolean IS_VM = "SPCS".equals(CUSTOMER_NAME);
        public static final boolean IS_VERIZON_WWE = "VZW".equals(CUSTOMER_NAME);
        public static final boolean IS_UTSTARCOM_WWE_GENERIC = "UTSTARCOM_WWE_GENERIC".equals(CUSTOMER_NAME);
        public static final boolean IS_ACG_US = "ACG_US".equals(CUSTOMER_NAME);
        public static final boolean IS_LRA_US = "LRA_US".equals(CUSTOMER_NAME);
        public static final boolean IS_CELLSOUTH_WWE = "CELLSOUTH_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_BELL_MOBILITY_WWE = "BELL_MOBILITY_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_H3G_AT = "H3G_AT".equals(CUSTOMER_NAME);
        public static final boolean IS_H3G_UK = "H3G_UK".equals(CUSTOMER_NAME);
        public static final boolean IS_H3G_ITA = "H3G_ITA".equals(CUSTOMER_NAME);
        public static final boolean IS_H3G_SWE = "H3G_SWE".equals(CUSTOMER_NAME);
        public static final boolean IS_CRICKET_US = "CRICKET_US".equals(CUSTOMER_NAME);
        public static final boolean IS_METROPCS_US = "METROPCS_US".equals(CUSTOMER_NAME);
        public static final boolean IS_CINGULAR_USA = "CINGULAR_USA".equals(CUSTOMER_NAME);
        public static final boolean IS_TMOUS = "TMOUS".equals(CUSTOMER_NAME);
        public static final boolean IS_TELUS_WWE = "TELUS_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_ROGERS_WWE = "ROGERS_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_BOOST = "SPCS".equals(CUSTOMER_NAME);
        public static final boolean IS_OPENMOBILE_US = "OPENMOBILE_US".equals(CUSTOMER_NAME);
        public static final boolean IS_TELSTRA_WWE = "TELSTRA_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_BRIGHTSTAR_TELCEL_SPA = "BRIGHTSTAR_TELCEL_SPA".equals(CUSTOMER_NAME);
        public static final boolean IS_BRIGHTSTAR_AMX_SPA = "BRIGHTSTAR_AMX_SPA".equals(CUSTOMER_NAME);
        public static final boolean IS_GLOBALIVE_WWE = "GLOBALIVE_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_HTCCN_CHS = "HTCCN_CHS".equals(CUSTOMER_NAME);
        public static final boolean IS_ORANGE_UK = "ORANGE_UK".equals(CUSTOMER_NAME);
        public static final boolean IS_ORANGE_FR = "ORANGE_FR".equals(CUSTOMER_NAME);
        public static final boolean IS_ORANGE_CH_GENERIC = "ORANGE_CH_GENERIC".equals(CUSTOMER_NAME);
        public static final boolean IS_ORANGE_ES = "ORANGE_ES".equals(CUSTOMER_NAME);
        public static final boolean IS_ORANGE_PL = "ORANGE_PL".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_FRA_FR = "VODAFONE_FRA_FR".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_UK = "VODAFONE_UK".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_GER_DE = "VODAFONE_GER_DE".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_NL = "VODAFONE_NL".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_ITA_IT = "VODAFONE_ITA_IT".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_SPA_ES = "VODAFONE_SPA_ES".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_PTG = "VODAFONE_PTG".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_CH_GER = "VODAFONE_CH_GER".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_AT = "VODAFONE_AT".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ASIA_HK_CHT = "HTC_ASIA_HK_CHT".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ASIA_INDIA = "HTC_ASIA_INDIA".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ASIA_AUS = "HTC_ASIA_AUS".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ASIA_SEA_WWE = "HTC_ASIA_SEA_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ASIA_WWE = "HTC_ASIA_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ASIA_TW = "HTC_ASIA_TW".equals(CUSTOMER_NAME);
        public static final boolean IS_TMO_DE = "TMO_DE".equals(CUSTOMER_NAME);
        public static final boolean IS_TMO_NL = "TMO_NL".equals(CUSTOMER_NAME);
        public static final boolean IS_TMO_PL = "TMO_PL".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_EUROPE = "HTC_EUROPE".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_WEND_EUROPE = "HTC_WEND_EUROPE".equals(CUSTOMER_NAME);
        public static final boolean IS_O2_UK = "O2_UK".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_LA_ESN_TELCEL = "HTC_LA_ESN_TELCEL".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_LA_AMX_SPA = "HTC_LA_AMX_SPA".equals(CUSTOMER_NAME);
        public static final boolean IS_TRAC_FONE = "TRAC_FONE".equals(CUSTOMER_NAME);
        public static final boolean IS_BRIGHTSTARUS_WWE = "BRIGHTSTARUS_WWE".equals(CUSTOMER_NAME);
        public static final boolean IS_VODAFONE_EUROPE = "VODAFONE_EUROPE".equals(CUSTOMER_NAME);
        public static final boolean IS_OM_US = "OM_US".equals(CUSTOMER_NAME);
        public static final boolean IS_VODA_HUTCH_AU = "VODA_HUTCH_AU".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_JPN = "HTC_JPN".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_RUS = "HTC_RUS".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ARABIC = "HTC_ARABIC".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_WWE_EASTEUROPE = "HTC_WWE_EASTEUROPE".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_RUS_UKR = "HTC_RUS_UKR".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_WWE_S_AFRICA = "HTC_WWE_S_AFRICA".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_DUTCH = "HTC_DUTCH".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_FRA = "HTC_FRA".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_GER = "HTC_GER".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ITA = "HTC_ITA".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_NORDIC = "HTC_NORDIC".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_SPA = "HTC_SPA".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_TUR = "HTC_TUR".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ELL = "HTC_ELL".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_ISR = "HTC_ISR".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_WWE_WESTERNEUROPE = "HTC_WWE_WESTERNEUROPE".equals(CUSTOMER_NAME);
        public static final boolean IS_VZW_PREPAID = "VZW_PREPAID".equals(CUSTOMER_NAME);
        public static final boolean IS_KDDI_ODM_JP = "KDDI_ODM_JP".equals(CUSTOMER_NAME);
        /**
         * Compares against the same string as IS_SPRINT_GROUP, IS_SPRINT, IS_VM and IS_BOOST, so
         * all five always hold the same value.
         */
        public static final boolean IS_SPCS = "SPCS".equals(CUSTOMER_NAME);
        public static final boolean IS_ENTERPRISE_NSB = "ENTERPRISE_NSB".equals(CUSTOMER_NAME);
        public static final boolean IS_HTC_INDIA_SEA = "HTC_INDIA_SEA".equals(CUSTOMER_NAME);
    }

    /**
     * Like most SKU predicates below, this only returns a flag fixed at class initialization and
     * performs no read.
     */
    public static boolean isAptgtwSku() {
        return CustomerName.IS_APTG_TW;
    }

    public static boolean isCTSku() {
        return CustomerName.IS_HTCCN_CHS_CT || CustomerName.IS_HTCCN_CHS_CT;
    }

    /**
     * Both conditions must hold, and && skips the sub-SKU read unless the name is TRAC_FONE.
     * Example: name TRAC_FONE with no sub_sku_id gives 0 != 1302, so the result is false.
     */
    public static boolean isTracfoneSku() {
        return CustomerName.IS_TRAC_FONE && getSubSkuId() == SubSkuID.TRACFONE_WIRELESS;
    }

    /**
     * HTCCN_CHS also satisfies isCUSku, isCHSSku and isNELLabSku, so a device with that name is
     * reported as CMCC and as CU at the same time.
     */
    public static boolean isCMCCSku() {
        return CustomerName.IS_HTCCN_CHS_CMCC || CustomerName.IS_HTCCN_CHS;
    }

    /**
     * Shares the HTCCN_CHS case with isCMCCSku.
     */
    public static boolean isCUSku() {
        return CustomerName.IS_HTCCN_CHS_CU || CustomerName.IS_HTCCN_CHS;
    }

    public static boolean isGenericSku() {
        return CustomerName.IS_GENERIC;
    }

    /**
     * True for either KDDI_JP or KDDI_ODM_JP.
     */
    public static boolean isKDDISku() {
        return CustomerName.IS_KDDI_JP || CustomerName.IS_KDDI_ODM_JP;
    }

    public static boolean isSprintGroupSku() {
        return CustomerName.IS_SPRINT_GROUP;
    }

    public static boolean isVerizonSku() {
        return CustomerName.IS_VERIZON_WWE;
    }

    /**
     * LRA_US is also one of the isACGSku names, so an LRA_US device returns true from both
     * methods.
     */
    public static boolean isVerizonOrLRASku() {
        return CustomerName.IS_VERIZON_WWE || CustomerName.IS_LRA_US;
    }

    /**
     * Returns the same flag as isSprintGroupSku and isVMSku, so none of these methods can
     * distinguish Sprint, VM and Boost devices.
     */
    public static boolean isSprintSku() {
        return CustomerName.IS_SPRINT_GROUP;
    }

    public static boolean isVMSku() {
        return CustomerName.IS_SPRINT_GROUP;
    }

    /**
     * True for any of four customer names; LRA_US overlaps with isVerizonOrLRASku.
     */
    public static boolean isACGSku() {
        return CustomerName.IS_UTSTARCOM_WWE_GENERIC
                || CustomerName.IS_LRA_US
                || CustomerName.IS_ACG_US
                || CustomerName.IS_OM_US;
    }

    public static boolean isUtStartComGenericSku() {
        return CustomerName.IS_UTSTARCOM_WWE_GENERIC;
    }

    public static boolean isCellSouthSku() {
        return CustomerName.IS_CELLSOUTH_WWE;
    }

    public static boolean isBMSku() {
        return CustomerName.IS_BELL_MOBILITY_WWE;
    }

    /**
     * True only for H3G_AT or H3G_UK. The IS_H3G_ITA and IS_H3G_SWE flags are not consulted here.
     */
    public static boolean isH3GSku() {
        return CustomerName.IS_H3G_AT || CustomerName.IS_H3G_UK;
    }

    public static boolean isCKTSku() {
        return CustomerName.IS_CRICKET_US;
    }

    public static boolean isMPCSSku() {
        return CustomerName.IS_METROPCS_US;
    }

    /**
     * Returns the same flag as isCingularUSASku.
     */
    public static boolean isATTSku() {
        return CustomerName.IS_CINGULAR_USA;
    }

    public static boolean isCingularUSASku() {
        return CustomerName.IS_CINGULAR_USA;
    }

    public static boolean isTmousSku() {
        return CustomerName.IS_TMOUS;
    }

    public static boolean isTelusSku() {
        return CustomerName.IS_TELUS_WWE;
    }

    public static boolean isRogerSku() {
        return CustomerName.IS_ROGERS_WWE;
    }

    /**
     * IS_SPCS compares against the same string as IS_SPRINT_GROUP, so this always agrees with
     * isSprintSku.
     */
    public static boolean isBoostSku() {
        return CustomerName.IS_SPCS;
    }

    public static boolean isOpenMobileSku() {
        return CustomerName.IS_OPENMOBILE_US;
    }

    public static boolean isTelstraSku() {
        return CustomerName.IS_TELSTRA_WWE;
    }

    public static boolean isBrightStarTelcelSPASku() {
        return CustomerName.IS_BRIGHTSTAR_TELCEL_SPA;
    }

    public static boolean isGlobaliveSku() {
        return CustomerName.IS_GLOBALIVE_WWE;
    }

    public static boolean isCHSSku() {
        return CustomerName.IS_HTCCN_CHS || CustomerName.IS_HTCCN_CHS;
    }

    public static boolean isOrangeUkSku() {
        return CustomerName.IS_ORANGE_UK;
    }

    public static boolean isOrangeFrSku() {
        return CustomerName.IS_ORANGE_FR;
    }

    /**
     * Combines the FR and UK predicates with the CH_GENERIC, ES and PL flags, so any of these five
     * names counts as Orange.
     */
    public static boolean isOrangeSku() {
        return isOrangeFrSku() || isOrangeUkSku() || CustomerName.IS_ORANGE_CH_GENERIC
                || CustomerName.IS_ORANGE_ES || CustomerName.IS_ORANGE_PL;
    }

    public static boolean isVodafoneFraSku() {
        return CustomerName.IS_VODAFONE_FRA_FR;
    }

    /**
     * HTC_INDIA_SEA makes both this method and isAsiaWWESku true.
     */
    public static boolean isAsiaIndiaSku() {
        return CustomerName.IS_HTC_ASIA_INDIA || CustomerName.IS_HTC_INDIA_SEA;
    }

    /**
     * Shares the HTC_INDIA_SEA case with isAsiaIndiaSku.
     */
    public static boolean isAsiaWWESku() {
        return CustomerName.IS_HTC_ASIA_WWE || CustomerName.IS_HTC_INDIA_SEA;
    }

    public static boolean isNELLabSku() {
        return CustomerName.IS_HTCCN_CHS;
    }

    /**
     * Includes every name used by isAsiaIndiaSku and isAsiaWWESku, so any device that passes
     * either of those also passes this check.
     */
    public static boolean isAsiaSku() {
        return CustomerName.IS_HTC_ASIA_AUS
                || CustomerName.IS_HTC_ASIA_INDIA
                || CustomerName.IS_HTC_ASIA_SEA_WWE
                || CustomerName.IS_HTC_ASIA_WWE
                || CustomerName.IS_HTC_ASIA_HK_CHT
                || CustomerName.IS_HTC_ASIA_TW
                || CustomerName.IS_HTC_INDIA_SEA;
    }

    // RADIO_TYPE
    public static class RadioType {
        /**
         * Values compared against the radio_type integer read through the system reader.
         */
        public static final String KEY = "radio_type";
        public static final int UMTS = 1;
        public static final int CDMA = 2;
        public static final int TDSCDMA = 3;
        public static final int UMTS_LTE = 4;
        public static final int CDMA_LTE = 5;
        public static final int GSM_GSM = 6;
        public static final int GSM_CDMA = 7;
        public static final int WORLDPHONE_LTE_BOUND_CDMA = 8;
        public static final int TDSCDMA_TDLTE = 9;
        public static final int WORLDPHONE_GSM = 10;
        public static final int TDSCDMA_CDMA = 11;
        public static final int GSM_CDMA_TD_SCDMA_LTE = 12;
    }

    /**
     * Read again on every call, with UMTS (1) returned when there is no reader.
     */
    public static int getRadioType() {
        return DialerWrapCustomizationReader.readInteger(getSystemReader(), RadioType.KEY,
                RadioType.UMTS);
    }

    /**
     * May read radio_type twice. Example: a value of 10 returns true here, while
     * isWorldPhoneLteOnCdma returns false.
     */
    public static boolean isWorldPhone() {
        return (getRadioType() == RadioType.WORLDPHONE_LTE_BOUND_CDMA || getRadioType() == RadioType.WORLDPHONE_GSM);
    }

    public static boolean isWorldPhoneLteOnCdma() {
        return getRadioType() == RadioType.WORLDPHONE_LTE_BOUND_CDMA;
    }
    public static boolean isCdmaLtePhone() {
        return getRadioType() == RadioType.CDMA_LTE;
    }

    /**
     * Each comparison calls getRadioType again, so up to four reads per call. Values 5, 4, 8 and 9
     * return true; 10 and 12 return false here.
     */
    public static boolean isLtePhone() {
        return ((getRadioType() == RadioType.CDMA_LTE)
                || (getRadioType() == RadioType.UMTS_LTE)
                || (getRadioType() == RadioType.WORLDPHONE_LTE_BOUND_CDMA)
                || (getRadioType() == RadioType.TDSCDMA_TDLTE));
    }

    /**
     * Any non-zero value enables the feature; for example, 2 returns true. A missing setting or a
     * missing reader gives 0 and returns false.
     */
    public static boolean isCityIdInfoEnabled() {
        return (0 != DialerWrapCustomizationReader.readInteger(getPhoneContactsReader(),
                "cityidinfo_support_type", 0));
    }

    /**
     * Chipset codes compared against the chipset integer read through the system reader.
     */
    public static final class ChipSet {
        public static final String KEY = "chipset";
        public static final int QUALCOMM = 1;
        public static final int NVIDIA = 2;
        public static final int ST_ERICSSON = 3;
        public static final int VIA = 4;
        public static final int SPREADTRUM = 5;
        public static final int BROADCOM = 6;
        public static final int MTK = 7;
    }

    /**
     * Returns QUALCOMM (1) when there is no system reader.
     */
    public static int getChipSet() {
        return DialerWrapCustomizationReader.readInteger(getSystemReader(), ChipSet.KEY, ChipSet.QUALCOMM);
    }

    /**
     * False when no chipset can be read, because the default is QUALCOMM (1), not MTK (7).
     */
    public static final boolean isMtk() {
        return getChipSet() == ChipSet.MTK;
    }

    public static boolean isNSBSku() {
        return CustomerName.IS_ENTERPRISE_NSB;
    }
}
