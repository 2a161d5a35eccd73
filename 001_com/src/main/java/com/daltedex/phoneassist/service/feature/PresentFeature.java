package com.daltedex.phoneassist.service.feature;

import android.util.Log;

import com.daltedex.phoneassist.sdk.SystemFacade;
import com.daltedex.phoneassist.service.PhoneassistSystem;
import com.daltedex.phoneassist.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * When a promotion may be shown (a feature element of the config, holding its toasts): its
 * window (startDate, expiredDate as ms; -1 open), the host versions it applies to, how many times
 * (promptTimes, -1 unlimited), after how many days of use and how many days apart, and its
 * priority. Each kind adds its own condition (matchSpecial) on the host's event.
 */
public abstract class PresentFeature {

    public final String fid;
    public int priority;
    public int promptTimes;
    public float promptInterval;
    public int initialPromptDays;
    protected long mStartTime;
    protected long mExpiredTime;
    protected int mStartSelfVersion;
    protected int mEndSelfVersion;
    protected String mDependencySettingKey;
    private final List<PresentToast> mToasts = new ArrayList<PresentToast>();
    private long mLastPromptTime;

    public PresentFeature(XmlPullParser parser) {
        fid = parser.getAttributeValue(null, "fid");
        priority = intAttr(parser, "priority", 0);
        promptTimes = intAttr(parser, "promptTimes", -1);
        promptInterval = Float.parseFloat(attr(parser, "promptInterval", "0"));
        initialPromptDays = intAttr(parser, "initialPromptDays", 0);
        mStartTime = Long.parseLong(attr(parser, "startDate", "-1"));
        mExpiredTime = Long.parseLong(attr(parser, "expiredDate", "-1"));
        mStartSelfVersion = intAttr(parser, "startSelfVersion", -1);
        mEndSelfVersion = intAttr(parser, "endSelfVersion", -1);
        mDependencySettingKey = parser.getAttributeValue(null, "dependencySettingKey");
    }

    private static String attr(XmlPullParser parser, String name, String def) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? def : value;
    }

    protected static int intAttr(XmlPullParser parser, String name, int def) {
        return Integer.parseInt(attr(parser, name, String.valueOf(def)));
    }

    public void addToast(PresentToast toast) {
        toast.setFeature(this);
        mToasts.add(toast);
    }

    public List<PresentToast> getToasts() {
        return mToasts;
    }

    /** Whether the toast of this feature may be shown now, for the host's event action (may be null). */
    public boolean match(String action, PresentToast toast) {
        long now = SystemFacade.currentTimeMillis();
        if ((mStartTime != -1 && now < mStartTime) || (mExpiredTime != -1 && now > mExpiredTime)) {
            return false;
        }
        PhoneassistSystem system = PhoneassistSystem.getInstance();
        int hostVersion = system.getHostVersionCode();
        if ((mStartSelfVersion != -1 && hostVersion < mStartSelfVersion)
                || (mEndSelfVersion != -1 && hostVersion > mEndSelfVersion)) {
            return false;
        }
        int shown = system.getHistoryManager().getShownTimes(toast.getId());
        if (shown < 0 || (promptTimes != -1 && shown >= promptTimes)) {
            return false;
        }
        if (now < system.getHistoryManager().getFirstUsedTime() + initialPromptDays * 86400000L
                || now < mLastPromptTime + (long) (promptInterval * 86400000L)) {
            return false;
        }
        return matchSpecial(action);
    }

    public void prompted() {
        mLastPromptTime = SystemFacade.currentTimeMillis();
    }

    protected abstract boolean matchSpecial(String action);

    public void dump() {
        Log.d("PresentDebug", getClass().getSimpleName() + " fid=" + fid + " priority=" + priority
                + " toasts=" + mToasts.size());
        dumpSpecial();
    }

    protected abstract void dumpSpecial();
}
