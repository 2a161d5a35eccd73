package com.htc.contacts.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;

import com.htc.contacts.util.ContactsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Knows the accounts whose contacts this app shows and the {@link AccountType} of each: the SIM
 * cards, Exchange, the sync adapters of other apps for the contacts provider, and a fallback type
 * for contacts of no known account (the phone's own). Reloads when the accounts change and then
 * tells the SIM listeners, since SIM accounts appear once a card is read.
 */
public class AccountTypeManager implements OnAccountsUpdateListener {
    private static AccountTypeManager sInstance;

    private final Context mContext;
    private final AccountType mFallbackType = new FallbackAccountType();
    private final HashMap<AccountTypeWithDataSet, AccountType> mTypes = new HashMap<AccountTypeWithDataSet, AccountType>();
    private final ArrayList<AccountWithDataSet> mAccounts = new ArrayList<AccountWithDataSet>();
    private final ArrayList<onGetSimContactsListener> mSimListeners = new ArrayList<onGetSimContactsListener>();
    private boolean mLoaded;

    /** Told when SIM accounts (and so SIM contacts) have come in. */
    public interface onGetSimContactsListener {
        void onReceiveSimContact();
    }

    public static synchronized AccountTypeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountTypeManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private AccountTypeManager(Context context) {
        mContext = context;
        if (Looper.myLooper() != null) {
            AccountManager.get(context).addOnAccountsUpdatedListener(this, new Handler(), false);
        }
    }

    /** A contacts account of no other app: the phone's own storage. */
    private static class FallbackAccountType extends BaseAccountType {
        FallbackAccountType() {
            titleRes = R.string.nn_phone;
            addCommonKinds();
        }

        @Override
        public boolean areContactsWritable() {
            return true;
        }
    }

    /** A SIM card: one name, a number and an e-mail address per contact. */
    private static class SimAccountType extends BaseAccountType {
        SimAccountType(String type) {
            accountType = type;
            titleRes = HtcContactsContract.ACCOUNT_TYPE_SIM.equals(type) ? R.string.slot1 : R.string.slot2;
            addCommonKinds();
            getKindForMimetype(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).fieldList
                    .subList(0, 1).clear();
            getKindForMimetype(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).typeOverallMax = 1;
            getKindForMimetype(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).typeOverallMax = 1;
        }

        @Override
        public boolean areContactsWritable() {
            return true;
        }
    }

    public void onAccountsUpdated(Account[] accounts) {
        boolean hadSim;
        ArrayList<onGetSimContactsListener> listeners;
        synchronized (this) {
            hadSim = hasSimAccount();
            mLoaded = false;
            ensureLoaded();
            listeners = hasSimAccount() && !hadSim ? new ArrayList<onGetSimContactsListener>(mSimListeners) : null;
        }
        if (listeners != null) {
            for (onGetSimContactsListener l : listeners) {
                l.onReceiveSimContact();
            }
        }
    }

    private boolean hasSimAccount() {
        for (AccountWithDataSet a : mAccounts) {
            if (HtcContactsContract.isSIMContactAccountType(a.type)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void ensureLoaded() {
        if (mLoaded) {
            return;
        }
        mLoaded = true;
        mTypes.clear();
        mAccounts.clear();
        for (String sim : new String[] {HtcContactsContract.ACCOUNT_TYPE_SIM, HtcContactsContract.ACCOUNT_TYPE_SIM_SLOT2}) {
            mTypes.put(AccountTypeWithDataSet.get(sim, null), new SimAccountType(sim));
        }
        for (String eas : new String[] {ExchangeAccountType.ACCOUNT_TYPE_AOSP, HtcContactsContract.ACCOUNT_TYPE_HTC_EXCHANGE}) {
            mTypes.put(AccountTypeWithDataSet.get(eas, null), new ExchangeAccountType(eas));
        }
        AccountManager am = AccountManager.get(mContext);
        HashMap<String, AuthenticatorDescription> authenticators = new HashMap<String, AuthenticatorDescription>();
        for (AuthenticatorDescription d : am.getAuthenticatorTypes()) {
            authenticators.put(d.type, d);
        }
        HashSet<String> contactTypes = new HashSet<String>();
        for (SyncAdapterType sync : ContentResolver.getSyncAdapterTypes()) {
            if (!ContactsContract.AUTHORITY.equals(sync.authority)) {
                continue;
            }
            contactTypes.add(sync.accountType);
            AccountTypeWithDataSet key = AccountTypeWithDataSet.get(sync.accountType, null);
            AuthenticatorDescription auth = authenticators.get(sync.accountType);
            AccountType type = mTypes.get(key);
            if (type == null && auth != null) {
                ExternalAccountType external = new ExternalAccountType(mContext, auth.packageName, false, null);
                external.accountType = sync.accountType;
                external.titleRes = auth.labelId;
                external.iconRes = auth.iconId;
                external.readOnly = !sync.supportsUploading();
                type = external;
                mTypes.put(key, type);
            }
        }
        for (Account account : am.getAccounts()) {
            if (contactTypes.contains(account.type) || HtcContactsContract.isSIMContactAccountType(account.type)) {
                mAccounts.add(new AccountWithDataSet(account.name, account.type, null));
            }
        }
    }

    public synchronized AccountType getAccountType(String accountType, String dataSet) {
        ensureLoaded();
        AccountType type = mTypes.get(AccountTypeWithDataSet.get(accountType, dataSet));
        if (type == null && dataSet != null) {
            type = mTypes.get(AccountTypeWithDataSet.get(accountType, null));
        }
        return type == null ? mFallbackType : type;
    }

    public AccountType getAccountTypeForAccount(AccountWithDataSet account) {
        return getAccountType(account.type, account.dataSet);
    }

    public DataKind getKindOrFallback(String accountType, String dataSet, String mimeType) {
        return getKindOrFallback(getAccountType(accountType, dataSet), mimeType);
    }

    /** The kind of the mimetype in the account type, else in the fallback type. */
    public DataKind getKindOrFallback(AccountType type, String mimeType) {
        DataKind kind = type == null ? null : type.getKindForMimetype(mimeType);
        return kind != null ? kind : mFallbackType.getKindForMimetype(mimeType);
    }

    /** The label of a known account type; null for the phone's own and unknown ones. */
    public String getAccountLabel(Context context, String accountType, String dataSet) {
        AccountType type = getAccountType(accountType, dataSet);
        if (type == mFallbackType) {
            return null;
        }
        CharSequence label = type.getDisplayLabel(context);
        return label == null ? null : label.toString();
    }

    public Drawable getAccountDrawable(String accountType, String dataSet) {
        return getAccountType(accountType, dataSet).getDisplayIcon(mContext);
    }

    public boolean isEditableAccount(String accountType, String dataSet) {
        AccountType type = getAccountType(accountType, dataSet);
        return type.areContactsWritable();
    }

    /** The accounts, or only those whose contacts can be edited. */
    public synchronized ArrayList<AccountWithDataSet> getAccountsList(boolean contactWritableOnly) {
        ensureLoaded();
        ArrayList<AccountWithDataSet> result = new ArrayList<AccountWithDataSet>();
        for (AccountWithDataSet account : mAccounts) {
            if (!contactWritableOnly || isEditableAccount(account.type, account.dataSet)) {
                result.add(account);
            }
        }
        return result;
    }

    public List<AccountWithDataSet> getAccounts(boolean contactWritableOnly) {
        return getAccountsList(contactWritableOnly);
    }

    public ArrayList<AccountWithDataSet> getAccountsWithoutSim(boolean contactWritableOnly) {
        ArrayList<AccountWithDataSet> result = getAccountsList(contactWritableOnly);
        for (int i = result.size() - 1; i >= 0; i--) {
            if (HtcContactsContract.isSIMContactAccountType(result.get(i).type)) {
                result.remove(i);
            }
        }
        return result;
    }

    /** The account types of sync adapters that do not take changes back. */
    public synchronized ArrayList<AccountTypeWithDataSet> getUnEditableSyncSourcesTypes() {
        ensureLoaded();
        ArrayList<AccountTypeWithDataSet> result = new ArrayList<AccountTypeWithDataSet>();
        for (Map.Entry<AccountTypeWithDataSet, AccountType> e : mTypes.entrySet()) {
            if (!isEditableAccount(e.getKey().accountType, e.getKey().dataSet)) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    /** The sync sources of contacts: each known account type with its label and icon. */
    public synchronized ArrayList<ContactsUtils.AuthenticatorInfo> getCountactSyncSourcesInfo() {
        ensureLoaded();
        ArrayList<ContactsUtils.AuthenticatorInfo> result = new ArrayList<ContactsUtils.AuthenticatorInfo>();
        for (Map.Entry<AccountTypeWithDataSet, AccountType> e : mTypes.entrySet()) {
            ContactsUtils.AuthenticatorInfo info = new ContactsUtils.AuthenticatorInfo();
            info.type = e.getKey().accountType;
            info.dataSet = e.getKey().dataSet;
            CharSequence label = e.getValue().getDisplayLabel(mContext);
            info.title = label == null ? null : label.toString();
            info.icon = e.getValue().getDisplayIcon(mContext);
            info.isReadyOnly = !e.getValue().areContactsWritable();
            result.add(info);
        }
        return result;
    }

    /** Every known account type, to filter contacts by. */
    public synchronized ArrayList<AccountType> getFilterSources() {
        ensureLoaded();
        return new ArrayList<AccountType>(mTypes.values());
    }

    /** The account types that can invite a contact into their service. */
    public synchronized Map<AccountTypeWithDataSet, AccountType> getUsableInvitableAccountTypes() {
        ensureLoaded();
        HashMap<AccountTypeWithDataSet, AccountType> result = new HashMap<AccountTypeWithDataSet, AccountType>();
        for (Map.Entry<AccountTypeWithDataSet, AccountType> e : mTypes.entrySet()) {
            if (e.getValue().getInviteContactActivityClassName() != null) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result;
    }

    public synchronized void registSimContactsListener(onGetSimContactsListener listener) {
        if (!mSimListeners.contains(listener)) {
            mSimListeners.add(listener);
        }
    }

    public synchronized void unRegistSimContactsListener(onGetSimContactsListener listener) {
        mSimListeners.remove(listener);
    }
}
