/*
 * Turns XML element names into toast objects and checks those names against existing toasts, both
 * over the same eleven tags, with any other tag passed on to PhoneassistSystem. Adding a tag to
 * one of generate and tagMatched but not the other makes tagMatched fall through to matchToast for
 * it. needQuiet decides separately whether toolbar, statusbar or startup toasts are still inside
 * their quiet period, using the global strategy and the present history.
 */
package com.daltedex.phoneassist.service.toast;

import com.daltedex.phoneassist.sdk.SystemFacade;
import com.daltedex.phoneassist.service.GlobalStrategy;
import com.daltedex.phoneassist.service.PhoneassistSystem;
import com.daltedex.phoneassist.service.history.PresentHistoryManager;

import org.xmlpull.v1.XmlPullParser;

public class PresentToastFactory {

    /**
     * Builds the toast for the parser's current element, letting the constructor read its
     * attributes. The parser must sit on an element so getName is non-null; a null name throws
     * NullPointerException, which is not caught.
     */
    public static PresentToast generate(XmlPullParser parser) {
        try {
            String tag = parser.getName();
            if (tag.equals("statusbarToast")) {
                return new StatusbarToast(parser);
            } else if (tag.equals("toolbarToast")) {
                return new ToolbarToast(parser);
            } else if (tag.equals("nextWordToast")) {
                return new NextWordToast(parser);
            } else if (tag.equals("cloudInputToast")) {
                return new CloudInputToast(parser);
            } else if(tag.equals("startupToast")) {
                return new StartupToast(parser);
            } else if (tag.equals("dummyToast")) {
                return new DummyToast(parser);
            } else if (tag.equals("fullscreenToast")) {
                return new FullscreenToast(parser);
            } else if (tag.equals("extensionStaticToast")) {
                return new ExtensionStaticToast(parser);
            } else if (tag.equals("guidePointsToast")) {
                return new GuidePointsToast(parser);
            } else if (tag.equals("desktopShortcutToast")) {
                return new DesktopShortcutToast(parser);
            } else if (tag.equals("popupToast")) {
                return new PopupToast(parser);
            } else {
                return PhoneassistSystem.getInstance().createToast(tag, parser);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns true while toasts of this kind must stay silent, and also when no global strategy is
     * loaded yet.
     */
    public static boolean needQuiet(Class<? extends PresentToast> clz) {
        GlobalStrategy globalStrategy = PhoneassistSystem.getInstance().getPhoneassists() != null ? PhoneassistSystem.getInstance().getPhoneassists().getGlobalStrategy() : null;
        if (globalStrategy == null)
            return true;
        long now = SystemFacade.currentTimeMillis();
        PresentHistoryManager historyManager = PhoneassistSystem.getInstance().getHistoryManager();
        int quietDay;
        long last;
        // Subclasses count as their base kind, and the first matching branch wins.
        if (ToolbarToast.class.isAssignableFrom(clz)) {
            quietDay = globalStrategy.toolbarQuietDays;
            last = historyManager.getLastToolbarPresentTime();
        } else if (StatusbarToast.class.isAssignableFrom(clz)) {
            quietDay = globalStrategy.statusbarQuietDays;
            last = historyManager.getLastStatusbarPresentTime();
        } else if (StartupToast.class.isAssignableFrom(clz)) {
            quietDay = globalStrategy.startupQuietDays;
            last = historyManager.getLastStartupPresentTime();
        } else {
            return false;
        }
        // milliseconds per day: 1000 * 60 * 60 * 24
        return -1 == quietDay || now < last + quietDay * 86400000L;
    }

    /**
     * Reports whether an existing toast is of the type that generate builds for this tag name.
     */
    public static boolean tagMatched(String tagName, PresentToast toast) {
        if (tagName.equals("statusbarToast")) {
            return toast instanceof StatusbarToast;
        } else if (tagName.equals("toolbarToast")) {
            return toast instanceof ToolbarToast;
        } else if (tagName.equals("nextWordToast")) {
            return toast instanceof NextWordToast;
        } else if (tagName.equals("cloudInputToast")) {
            return toast instanceof CloudInputToast;
        } else if (tagName.equals("startupToast")) {
            return toast instanceof StartupToast;
        } else if (tagName.equals("dummyToast")) {
            return toast instanceof DummyToast;
        } else if (tagName.equals("fullscreenToast")) {
            return toast instanceof FullscreenToast;
        } else if (tagName.equals("extensionStaticToast")) {
            return toast instanceof ExtensionStaticToast;
        } else if (tagName.equals("guidePointsToast")) {
            return toast instanceof GuidePointsToast;
        } else if (tagName.equals("desktopShortcutToast")) {
            return toast instanceof DesktopShortcutToast;
        } else if (tagName.equals("popupToast")) {
            return toast instanceof PopupToast;
        } else {
            return PhoneassistSystem.getInstance().matchToast(tagName, toast);
        }
    }
}
