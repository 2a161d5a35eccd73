package com.htc.contacts.model;

import android.accounts.AccountManager;
import android.content.Context;

import com.htc.contacts.util.Constants;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;

/**
 * The SIM card accounts: the first slot's contacts are of ACCOUNT_TYPE_SIM, the second slot's of
 * ACCOUNT_TYPE_SIM_SLOT2 (the older RUIM and SUBSIM types also count as the second card). Slots
 * are 0 and 1; the phone types are those of {@link Constants} for the main and the second SIM.
 */
public class SIMAccount {
    public static final int SLOT_1 = 0;
    public static final int SLOT_2 = 1;

    public static boolean isSIMContactAccountType(String accountType) {
        return HtcContactsContract.isSIMContactAccountType(accountType);
    }

    public static boolean isSlot1AccountType(String accountType) {
        return HtcContactsContract.ACCOUNT_TYPE_SIM.equals(accountType);
    }

    public static boolean isSlot2AccountType(String accountType) {
        return HtcContactsContract.ACCOUNT_TYPE_SIM_SLOT2.equals(accountType)
                || HtcContactsContract.ACCOUNT_TYPE_RUIM.equals(accountType)
                || HtcContactsContract.ACCOUNT_TYPE_SUBSIM.equals(accountType);
    }

    public static boolean isSecondAccountType(String accountType) {
        return Constants.isDualSimDevice() && isSlot2AccountType(accountType);
    }

    public static boolean isSecondPhoneSlot(int slot) {
        return slot == SLOT_2;
    }

    /** The slot of a SIM account type, or -1 when the type is no SIM's. */
    public static int getSlotByAccountType(String accountType) {
        if (isSlot1AccountType(accountType)) {
            return SLOT_1;
        }
        return isSlot2AccountType(accountType) ? SLOT_2 : -1;
    }

    public static String getAccountTypeBySlot(int slot) {
        if (slot == SLOT_1) {
            return HtcContactsContract.ACCOUNT_TYPE_SIM;
        }
        return slot == SLOT_2 ? HtcContactsContract.ACCOUNT_TYPE_SIM_SLOT2 : null;
    }

    public static int getHtcExtPhoneTypeBySlot(int slot) {
        return isSecondPhoneSlot(slot) ? Constants.getSecondSIMPhoneType() : Constants.getMainSimPhoneType();
    }

    public static int getSlotByHtcExtPhoneType(int phoneType) {
        return Constants.isDualSimDevice() && phoneType == Constants.getSecondSIMPhoneType() ? SLOT_2 : SLOT_1;
    }

    public static int getHtcExtPhoneTypeByAccountType(String accountType) {
        return getHtcExtPhoneTypeBySlot(getSlotByAccountType(accountType));
    }

    public static String getAccountTypeByHtcExtPhoneType(int phoneType) {
        return getAccountTypeBySlot(getSlotByHtcExtPhoneType(phoneType));
    }

    /** The title of a SIM account on a dual-SIM device: the name of its slot. */
    public static int getSimTitleId(String accountType) {
        return isSlot2AccountType(accountType) ? R.string.slot2 : R.string.slot1;
    }

    /** The service (SDN) and fixed dialling (FDN) lists of a SIM are read only. */
    public static boolean isReadOnlySIMAccountName(String accountName) {
        return HtcContactsContract.ACCOUNT_NAME_SIM_SDN.equals(accountName)
                || HtcContactsContract.ACCOUNT_NAME_SIM_FDN.equals(accountName);
    }

    /** Whether the SIM account of the slot is present, i.e. the card of that slot was loaded. */
    public static boolean getSimExistOnDualModeDevice(Context context, int slot) {
        String type = getAccountTypeBySlot(slot);
        return type != null && AccountManager.get(context).getAccountsByType(type).length > 0;
    }
}
