/*
 * Central lookup point for the contacts app's drawable, string, style and color resources, plus
 * helpers that paint themed window, action bar, search bar and action mode backgrounds. Most
 * nested classes keep resource ids in static fields and return them through getters. Several
 * getters replace a non-positive id with a fallback id on first use and store the replacement.
 * Theme-dependent avatars and color drawables are built lazily from the shared application context
 * and cached in static fields until cleanThemeCache or cleanPeopleThemedBackgroundCache clears
 * them. Window background switching builds one three-layer LayerDrawable, then swaps its top two
 * layers by id between a theme texture and a solid theme color, depending on orientation, window
 * size and display zoom; multi-window helpers compare the real display with the current
 * configuration to decide when to hide the action bar.
 */
package com.htc.contacts.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.htc.contacts.PeopleApp;
import com.htc.contactssub.R;
import com.htc.lib1.cc.util.ActionBarUtil;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;

import java.lang.reflect.Field;

/**
 * Every member is static, so each cache below is process-wide and shared by all callers. None of
 * the lazy caches uses synchronization or volatile fields.
 */
public class ResourcesUtils
{

    private static final String TAG = "ResourcesUtils";
    /**
     * DEBUG gates only the verbose logs in getLowResolutionPhotoBound and allowedThemeTexture; the
     * other Log.v calls in this class run whatever its value.
     */
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Built by setPeopleThemeAppBgDrawable and reused by every window-background switch until
     * cleanPeopleThemedBackgroundCache sets it back to null. cleanThemeCache leaves it untouched.
     */
    static LayerDrawable mPeopleThemedBackground = null;
    /**
     * Solid theme-color drawables, created lazily by getStatusBarColorDrawble and
     * getActionBarColorDrawble and reset to null by cleanThemeCache so the next call reads the
     * current theme color.
     */
    static ColorDrawable mStatusBarColorDrawable = null;
    static ColorDrawable mActionBarColorDrawable = null;
    /**
     * Evaluated once when the class is initialized, so the application instance must already exist
     * before any member of this class or its nested classes is first used. It is the context
     * behind every lookup here that takes no context argument.
     */
    static Context mContext = PeopleApp.getInstance().getApplicationContext();
    /**
     * Cached answer of the all-caps locale check; null means not read yet. Only isInAllCapsLocale
     * writes it, and it refreshes only when a caller passes changeLocale as true.
     */
    private static Boolean mNowBoolean = null;
    /**
     * Action bar height in pixels, filled by getActionBarHeight. It stays 0 until that method
     * runs, which changes the gravity decision in getActionBarTextureDrawble.
     */
    static int mActionBarHeight;
    /**
     * Log tag shared by the theme-related Log.v calls in this class and its nested classes.
     */
    public static String mThemeTag = "THEME_CONTACTS";
    /**
     * Ids given to layers 0 and 1 of the themed window background so setDrawableByLayerId can find
     * them later. The two values must stay different from each other; the bottom app-background
     * layer gets no id, so it is never swapped.
     */
    static int STATUS_BAR_BKG_ID = 2014; // RES_ID_WINDOW_BKG;
    static int ACTION_BAR_BKG_ID = 2015; // RES_ID_ACTIONBAR_BKG;

    /** Theme avatar package settings. */
    public static String mAPKName = "Avatar";
    /**
     * Drawable names looked up with Resources.getIdentifier inside mPackageName, in the resources
     * that HtcCommonUtil.getResources returns for mAPKName and the current theme path. A name that
     * doesn't resolve gives id 0, and the avatar getters then fall back to drawables bundled with
     * the app.
     */
    static String mSmallAvatarName = "avatar_square";
    static String mBigAvatarName = "avatar_full_screen";
    static String mPackageName = "com.htc.theme.avatar";

    /**
     * Returns the people launcher icon id. Several fields below, including every default group
     * icon, are initialized from it, so they all resolve to that same drawable.
     */
    public static class FakeAsset
    {
        public static int getFakeAsset()
        {
            return R.drawable.icon_launcher_people;
        }
    }

    /**
     * Background ids for windows and list items. Each getter copies its constant into a cache
     * field while that cache is 0 and returns the cache from then on, so the result always equals
     * the constant field.
     */
    public static class Background
    {

        // -------------------------------------------------------------------------------------------------
        // [Background] - Main view Background
        private static int HtcCommonAppBkg = R.drawable.common_app_bkg;
        private static int HtcCommonAppDarkBkg = R.drawable.common_app_bkg_dark;
        private static int HtcGrayListItemBkg = R.drawable.section_divider_top;
        private static int HtcListItemDividerBkg = R.drawable.common_list_divider;
        /**
         * A cache value of 0 means not filled yet. Android resource ids are never 0, so each cache
         * is written at most once per process.
         */
        private static int cacheAppBackground = 0;
        private static int cacheAppDarkBackground = 0;
        private static int cacheGrayListItemBackground = 0;
        private static int cacheListItemDividerBackground = 0;

        /**
         * App background.
         * 
         * @return
         */
        public static int getAppBackground()
        {
            // First call copies the constant; every later call skips the assignment because the
            // cache is no longer 0.
            if (cacheAppBackground == 0)
            {
                cacheAppBackground = HtcCommonAppBkg;
            }
            return cacheAppBackground;
        }

        /**
         * App dark background.
         * 
         * @return
         */
        public static int getAppDarkBackground()
        {
            if (cacheAppDarkBackground == 0)
            {
                cacheAppDarkBackground = HtcCommonAppDarkBkg;
            }
            return cacheAppDarkBackground;
        }

        /**
         * Sections divider background, Dark border.
         * 
         * @return
         */
        public static int getGrayListItemBackground()
        {
            if (cacheGrayListItemBackground == 0)
            {
                cacheGrayListItemBackground = HtcGrayListItemBkg;
            }
            return cacheGrayListItemBackground;
        }

        /**
         * Items divider background list_divider, normal border.
         * 
         * @return
         */
        public static int getListItemDividerBackground()
        {
            if (cacheListItemDividerBackground == 0)
            {
                cacheListItemDividerBackground = HtcListItemDividerBkg;
            }
            return cacheListItemDividerBackground;
        }
    }

    /**
     * Dark-variant action bar icon ids, returned directly with no fallback. ButtonIcon holds the
     * light variants, and AutoMotiveDefaultIcon.getSearchButton uses getSearchIcon here as its
     * fallback.
     */
    public static class HeaderIcon
    {

        // -------------------------------------------------------------------------------------------------
        // [Action bar] - In Action Bar
        private static int SmallEditIcon = R.drawable.icon_btn_edit_dark_s;
        private static int EditIcon = R.drawable.icon_btn_edit_dark;
        private static int MenuIcon = R.drawable.icon_btn_menu_dark;
        private static int AddIcon = R.drawable.icon_btn_add_dark;
        private static int SearchIcon = R.drawable.icon_btn_search_dark;
        private static int CheckIcon = R.drawable.icon_btn_done_dark;

        public static int getEditIcon()
        {
            return EditIcon;
        }

        public static int getAddIcon()
        {
            return AddIcon;
        }

        public static int getSearchIcon()
        {
            return SearchIcon;
        }

        public static int getCheckIcon()
        {
            return CheckIcon;
        }
    }

    /**
     * Icon ids for home-screen shortcuts and launcher entries. PeopleIcon is the fallback target
     * for both RCS launcher getters and for AutoMotiveDefaultIcon.getAllPeopleLaunchIcon.
     */
    public static class LauncherIcon
    {

        // -------------------------------------------------------------------------------------------------
        // [Shortcut] - In Home and Launcher Menu
        private static int FacebookIcon = FakeAsset.getFakeAsset();
        private static int PeopleIcon = R.drawable.icon_launcher_people;
        private static int AddPeopleIcon = R.drawable.icon_launcher_add_people;
        private static int MessagesIcon = R.drawable.icon_launcher_messages;
        private static int PhoneIcon = R.drawable.icon_launcher_phone;
        private static int RcsChatLauncherIcon = R.drawable.icon_launcher_rcs_mail;
        private static int RcsFileLauncherIcon = R.drawable.icon_launcher_folder_rcs;

        public static int getFacebookIcon()
        {
            return FacebookIcon;
        }

        public static int getPeopleIcon()
        {
            return PeopleIcon;
        }

        public static int getAddPeopleIcon()
        {
            return AddPeopleIcon;
        }

        /**
         * A non-positive id is replaced with the people launcher icon and the replacement is
         * stored in the field, so the check only fires until the field holds a positive id.
         */
        public static int getRcsChatLauncherIcon() {
            if (RcsChatLauncherIcon <= 0) {
                RcsChatLauncherIcon = PeopleIcon;
            }
            return RcsChatLauncherIcon;
        }

        /**
         * Same store-once fallback to the people launcher icon as the chat getter above.
         */
        public static int getRcsFileLauncherIcon(){
            if (RcsFileLauncherIcon <= 0) {
                RcsFileLauncherIcon = PeopleIcon;
            }
            return RcsFileLauncherIcon;
        }
    }

    /**
     * Light-variant icon ids for in-content buttons, call log rows and the footer. Getters return
     * the fields as they are. ActionIcon.getActionSearchIcon delegates to getSearchIcon here, so
     * both classes report the same search id.
     */
    public static class ButtonIcon
    {

        // [Action Button]
        private static int ContactCardIcon = R.drawable.icon_btn_contact_card_light;
        private static int AddIcon = R.drawable.icon_btn_add_light; // header
        private static int IncomingCallIcon = R.drawable.icon_indicator_incoming_light_s; // call
                                                                                          // log
        private static int OutgoingCallIcon = R.drawable.icon_indicator_outgoing_light_s;
        private static int MissCallIcon = R.drawable.icon_indicator_missedcall_light_s;
        private static int MergeCallsIcon = R.drawable.icon_btn_merge_calls_light;
        private static int RemiderIcon = R.drawable.icon_btn_reminder_light;
        private static int SearchIcon = R.drawable.icon_btn_search_light;
        private static int AddContactIcon = R.drawable.people_icon_add_light;
        private static int CheckIcon = R.drawable.icon_btn_done_light;
        private static int DeleteIcon = R.drawable.icon_btn_cancel_light;

        // RingTones
        private static int RingtoneIcon = R.drawable.icon_btn_phone_ring_light;

        // Footer
        private static int FooterAddIcon = R.drawable.icon_btn_add_light;
        private static int FooterSearchIcon = R.drawable.icon_btn_search_light;
        private static int FooterMenuIcon = R.drawable.icon_btn_menu_light;
        private static int VoiceCallIcon = R.drawable.icon_btn_phone_light;
        private static int InfoIcon = R.drawable.icon_btn_info_light;
        private static int VoicemailIcon = R.drawable.icon_btn_voicemail_light;

        public static int getContactCardIcon()
        {
            return ContactCardIcon;
        }

        public static int getMergeCallsIcon()
        {
            return MergeCallsIcon;
        }

        public static int getRemiderIcon()
        {
            return RemiderIcon;
        }

        public static int getSearchIcon()
        {
            return SearchIcon;
        }

        /**
         * Also the stored fallback for each caller-category getter in ChinaSenseIcon whose own id
         * is not positive.
         */
        public static int getAddContactIcon()
        {
            return AddContactIcon;
        }

        public static int getCheckIcon()
        {
            return CheckIcon;
        }

        public static int getDeleteIcon()
        {
            return DeleteIcon;
        }

        public static int getRingtonIcon()
        {
            return RingtoneIcon;
        }

        public static int getFooterButtonSearchIcon()
        {
            return FooterSearchIcon;
        }

        public static int getFooterButtonAddIcon()
        {
            return FooterAddIcon;
        }

        public static int getFooterButtonMenuIcon()
        {
            return FooterMenuIcon;
        }

        public static int getVoiceCallIcon()
        {
            return VoiceCallIcon;
        }

        public static int getInfoIcon()
        {
            return InfoIcon;
        }

        public static int getVoicemailIcon()
        {
            return VoicemailIcon;
        }
    }

    /**
     * [Status Indicator]
     */
    public static class IndicatorIcon
    {

        /**
         * Small indicator ids for call log entries, messages, SIM slots and presence.
         * IncomingCallIcon is the fallback for the RCS file, RCS chat, RCS loading and voicemail
         * getters, and VideoCallLogIcon is the fallback for the HD voice getter. VideoCallLogIcon
         * and VoLTEVideoCallIcon come from one drawable, so they are equal.
         */
        private static int IncomingCallIcon = R.drawable.icon_indicator_incoming_light_s;
        private static int OutgoingCallIcon = R.drawable.icon_indicator_outgoing_light_s;
        private static int MissCallIcon = R.drawable.icon_indicator_missedcall_light_s;
        private static int VoiceMailIcon = R.drawable.icon_indicator_voice_mail_light_s;
        private static int RcsFileTransferIcon = R.drawable.icon_launcher_folder_rcs;
        private static int RcsChatIcon = R.drawable.icon_launcher_rcs_mail;
        private static int RcsChatIconNonBrandingIcon = R.drawable.icon_btn_conversation_light;
        private static int RcsLoadingIcon = R.drawable.icon_indicator_progressing_s;
        private static int VideoCallLogIcon = R.drawable.icon_indicator_videocall_light_s;
        private static int VoLTEVideoCallIcon = R.drawable.icon_indicator_videocall_light_s;
        private static int HDVoiceCallIcon = R.drawable.hd_voice_indicator_dark_s;

        // Camera
        private static int ContactCardCameraIconL = R.drawable.icon_indicator_camera_refresh_dark_l;

        // MessageIcon
        private static int MessageEmoLoveIconXL = FakeAsset.getFakeAsset();
        private static int MessageLockIcon = R.drawable.icon_indicator_locked_light;
        private static int MessageSendingIcon = R.drawable.icon_indicator_sending;
        private static int MessageUndeliveredIcon = R.drawable.icon_indicator_undelivered;
        private static int ListItemLoadingIcon = R.drawable.htccontacts_list_item_progress_spinner;
        private static int SimSlot1SmallIcon = R.drawable.icon_indicator_slot1_s;
        private static int SimSlot2SmallIcon = R.drawable.icon_indicator_slot2_s;
        private static int videocallWifiicon = R.drawable.icon_indicator_wifi_video_s;
        private static int voicecallWifiicon = R.drawable.icon_indicator_wifi_audio_s;
        private static int voicecallSmallIcon = R.drawable.icon_indicator_call_mobile_light_s;
        private static int workBadgeIcon = R.drawable.ic_work_profile;


        /**
         * [RCS File Transfer]
         */
        public static int getRcsFileTranserferIcon() {
            // Falls back to the incoming call indicator when the id is not positive, storing the
            // replacement so later calls return it directly.
            if (RcsFileTransferIcon <= 0) {
                RcsFileTransferIcon = IncomingCallIcon;
            }
            return RcsFileTransferIcon;
        }

        /**
         * [RCS Chat]
         */
        public static int getRcsChatIcon() {
            // RCS non-branding.
            if(!FeatureUtil.isNonBrandingRCS())
            {
                // The field read depends on FeatureUtil.isNonBrandingRCS at each call, so a change
                // in that flag between calls changes the returned id. Each branch keeps its own
                // store-once fallback to the incoming call indicator.
                if (RcsChatIcon <= 0) {
                    RcsChatIcon = IncomingCallIcon;
                }
                return RcsChatIcon;
            }
            else
            {
                if (RcsChatIconNonBrandingIcon <= 0) {
                    RcsChatIconNonBrandingIcon = IncomingCallIcon;
                }
                return RcsChatIconNonBrandingIcon;
            }
        }

        /**
         * [RCS loading]
         */
        public static int getRcsLoadingIcon(){
            if (RcsLoadingIcon <= 0) {
                RcsLoadingIcon = IncomingCallIcon;
            }
            return RcsLoadingIcon;
        }

        public static int getIncomingCallIcon()
        {
            return IncomingCallIcon;
        }

        public static int getOutgoingCallIcon()
        {
            return OutgoingCallIcon;
        }

        public static int getMissCallIcon()
        {
            return MissCallIcon;
        }

        public static int getVoiceMailIcon()
        {
            // Stored fallback to the incoming call indicator, the same pattern as the RCS getters.
            if (VoiceMailIcon <= 0)
            {
                VoiceMailIcon = IncomingCallIcon;
            }
            return VoiceMailIcon;
        }

        /**
        * Returns the work profile indicator icon.
        */
        public static int getWorkBadgeIcon() {
            return  workBadgeIcon;
        }


        public static int getVoLTEVideoCallIcon() {
            return VoLTEVideoCallIcon;
        }

        public static int getVideoCallLogIcon()
        {
            return VideoCallLogIcon;
        }

        public static int getHDVoiceCallIcon()
        {
            // Falls back to the video call indicator, not the incoming call one, when this id is
            // not positive.
            if (HDVoiceCallIcon <= 0)
            {
                HDVoiceCallIcon = VideoCallLogIcon;
            }
            return HDVoiceCallIcon;
        }

        public static int getContactCardCameraIconL()
        {
            return ContactCardCameraIconL;
        }

        public static int getMessageEmoLoveIconXL()
        {
            return MessageEmoLoveIconXL;
        }

        public static int getMessageLockIcon()
        {
            return MessageLockIcon;
        }

        public static int getMessageSendingIcon()
        {
            return MessageSendingIcon;
        }

        public static int getMessageUndeliveredIcon()
        {
            return MessageUndeliveredIcon;
        }

        public static int getListItemLoadingIcon()
        {
            return ListItemLoadingIcon;
        }

        public static int getSimSmallIconBySlot(int slotId)
        {
            // Slot 0 maps to the slot-one indicator and slot 1 to the slot-two indicator. Any
            // other value, negative or 2 and above, returns -1, which callers must treat as no
            // icon rather than as a resource id. Unlike DefaultIcon.getSIMIconBySlot, the dual-SIM
            // setting is not consulted here.
            int smallIconResId = -1;
            if (slotId >= 0)
            {
                if (slotId == 0)
                {
                    smallIconResId = SimSlot1SmallIcon;
                }
                else if (slotId == 1)
                {
                    smallIconResId = SimSlot2SmallIcon;
                }
            }
            return smallIconResId;
        }

        public static int getVideoCallWifiIcon()
        {
            return videocallWifiicon;
        }

        public static int getVoiceCallWifiIcon()
        {
            return voicecallWifiicon;
        }

        public static int getVoiceCallSmallIcon()
        {
            return voicecallSmallIcon;
        }

        /**
         * Launcher-style icon ids returned for the remove, gallery and camera entries.
         */
        public static class ContextMenuIcon
        {
            private static int RemoveIcon = R.drawable.icon_launcher_empty_folder;
            private static int GalleryIcon = R.drawable.icon_launcher_albums;
            private static int CameraIcon = R.drawable.icon_launcher_camera;

            public static int getRemoveIcon()
            {
                return RemoveIcon;
            }

            public static int getGalleryIcon()
            {
                return GalleryIcon;
            }

            public static int getCameraIcon()
            {
                return CameraIcon;
            }
        }

        /**
         * Light presence indicators, larger video variants, and RCS online variants. OnlineIcon is
         * the stored fallback for all three RCS getters below.
         */
        public static class PresenceIcon
        {
            private static int BusyIcon = R.drawable.icon_indicator_presence_busy_light;
            private static int InvisibleIcon = R.drawable.icon_indicator_presence_invisible_light;
            private static int OfflineIcon = R.drawable.icon_indicator_presence_offline_light;
            private static int AwayIcon = R.drawable.icon_indicator_presence_away_light;
            private static int OnlineIcon = R.drawable.icon_indicator_presence_online_light;
            private static int VideoBusyIcon = R.drawable.icon_indicator_presence_busy_video_light_l;
            private static int VideoInvisibleIcon = R.drawable.icon_indicator_presence_invisible_video_light_l;
            private static int VideoAwayIcon = R.drawable.icon_indicator_presence_away_video_light_l;
            private static int VideoOnlineIcon = R.drawable.icon_indicator_presence_online_video_light_l;
            private static int RCSOnlineIcon = R.drawable.icon_indicator_rcs_online;
            private static int RCSOnlineCMCCIcon = R.drawable.cmcc_icon_indicator_rcs_online;
            private static int RCSOnlineDarkIcon = R.drawable.icon_indicator_rcs_online_s;


            public static int getBusyIcon()
            {
                return BusyIcon;
            }

            public static int getInvisibleIcon()
            {
                return InvisibleIcon;
            }

            public static int getOfflineIcon()
            {
                return OfflineIcon;
            }

            public static int getAwayIcon()
            {
                return AwayIcon;
            }

            public static int getOnlineIcon()
            {
                return OnlineIcon;
            }

            public static int getVideoBusyIcon()
            {
                return VideoBusyIcon;
            }

            public static int getVideoInvisibleIcon()
            {
                return VideoInvisibleIcon;
            }

            public static int getVideoAwayIcon()
            {
                return VideoAwayIcon;
            }

            public static int getVideoOnlineIcon()
            {
                return VideoOnlineIcon;
            }

            /**
             * When the FeatureUtil check here is true, this returns the id of
             * getRCSOnlineCMCCIcon. Otherwise it returns the regular RCS online indicator, falling
             * back to OnlineIcon when that id is not positive.
             */
            public static int getRCSOnlineIcon()
            {
                if(FeatureUtil.isCMCCRCS()){
                    return getRCSOnlineCMCCIcon();
                }
                else{
                    if (RCSOnlineIcon <= 0){
                        RCSOnlineIcon = OnlineIcon;
                    }
                    return RCSOnlineIcon;
                }
            }

            public static int getRCSOnlineCMCCIcon()
            {
                if (RCSOnlineCMCCIcon <= 0){
                    RCSOnlineCMCCIcon = OnlineIcon;
                }
                return RCSOnlineCMCCIcon;
            }

            /**
             * In the flagged case this returns the same id as getRCSOnlineIcon, so the dark
             * variant only differs from the regular one when that flag is off.
             */
            public static int getRCSOnlineDarkIcon()
            {
                if(FeatureUtil.isCMCCRCS()){
                    return getRCSOnlineCMCCIcon();
                }
                else{
                    if (RCSOnlineDarkIcon <= 0){
                        RCSOnlineDarkIcon = OnlineIcon;
                    }
                    return RCSOnlineDarkIcon;
                }
            }
        }

        /**
         * Dark small presence indicators. Each video field is initialized from the same resource
         * as its non-video counterpart, so the video getters return exactly the same ids.
         */
        public static class PresenceDarkIcon
        {
            private static int BusyIcon = R.drawable.icon_indicator_presence_busy_s;
            private static int InvisibleIcon = R.drawable.icon_indicator_presence_invisible_s;
            private static int OfflineIcon = R.drawable.icon_indicator_presence_offline_s;
            private static int AwayIcon = R.drawable.icon_indicator_presence_away_s;
            private static int OnlineIcon = R.drawable.icon_indicator_presence_online_s;
            private static int VideoBusyIcon = R.drawable.icon_indicator_presence_busy_s;
            private static int VideoInvisibleIcon = R.drawable.icon_indicator_presence_invisible_s;
            private static int VideoAwayIcon = R.drawable.icon_indicator_presence_away_s;
            private static int VideoOnlineIcon = R.drawable.icon_indicator_presence_online_s;

            public static int getBusyIcon()
            {
                return BusyIcon;
            }

            public static int getInvisibleIcon()
            {
                return InvisibleIcon;
            }

            public static int getOfflineIcon()
            {
                return OfflineIcon;
            }

            public static int getAwayIcon()
            {
                return AwayIcon;
            }

            public static int getOnlineIcon()
            {
                return OnlineIcon;
            }

            public static int getVideoBusyIcon()
            {
                return VideoBusyIcon;
            }

            public static int getVideoInvisibleIcon()
            {
                return VideoInvisibleIcon;
            }

            public static int getVideoAwayIcon()
            {
                return VideoAwayIcon;
            }

            public static int getVideoOnlineIcon()
            {
                return VideoOnlineIcon;
            }
        }
    }

    /**
     * [Default Icon]
     */
    public static class DefaultIcon
    {
        /**
         * Public and read directly by ShortcutIcon, SpecificIcon and ChinaSenseIcon as their
         * shared default contact avatar id. All the group icon fields that follow are initialized
         * from FakeAsset.
         */
        public static int HtcDefalutContactAvatar = R.drawable.icon_category_photo;
        private static int HtcDefaultGroupIcon = FakeAsset.getFakeAsset();
        private static int HtcDefaultGroupIconDark = FakeAsset.getFakeAsset();
        private static int HtcDefaultGroupIcon_FAVORITE = FakeAsset.getFakeAsset();
        private static int HtcDefaultGroupIcon_IMPORTANCE = FakeAsset.getFakeAsset();
        private static int HtcDefaultGroupIcon_FAMILY = FakeAsset.getFakeAsset();
        private static int HtcDefaultGroupIcon_FRIEND = FakeAsset.getFakeAsset();
        private static int HtcDefaultGroupIcon_COWORK = FakeAsset.getFakeAsset();
        private static int HtcDefaultGroupIcon_FREQUENT_CONTACT = FakeAsset.getFakeAsset();
        private static int HtcDefaultSIMIcon = R.drawable.icon_category_sim;
        /**
         * Public constants chosen between by getSIMIcon and getSIMIconBySlot.
         * AutoMotiveDefaultIcon reaches them through getSIMIconBySlot when its own slot icons are
         * not positive.
         */
        public static final int HtcDefaultSlot1SIMIcon = R.drawable.icon_category_sim_slot1;
        public static final int HtcDefaultSlot2SIMIcon = R.drawable.icon_category_sim_slot2;
        private static int HtcDefaultMoreLightIcon = R.drawable.icon_btn_more_light;
        /**
         * Cached themed avatar drawable; null means not loaded. cleanThemeCache resets it, so the
         * next getContactAvatar call reloads from the current theme.
         */
        private static Drawable cacheContactAvatar = null;


        /**
         * Contact Avatar Small icon, taken from the avatar theme package when it provides one.
         */
        public static Drawable getContactAvatar()
        {
            // Lookup order: the theme avatar package resources for the current theme path, then a
            // drawable named by mSmallAvatarName inside mPackageName, then the bundled default
            // avatar when either step finds nothing. The Drawable itself is cached, so every
            // caller shares one instance until cleanThemeCache runs.
            if (cacheContactAvatar == null)
            {
                Resources res = HtcCommonUtil.getResources(mContext, mAPKName, PeopleApp.getAppThemePath());
                if (res != null)
                {
                    // getIdentifier returns 0 for an unknown name, and the resId <= 0 test sends
                    // that case to the bundled default avatar.
                    int resId = res.getIdentifier(mSmallAvatarName, "drawable", mPackageName);
                    Log.v(ResourcesUtils.mThemeTag, "getContactAvatar by Theme: " + resId);
                    if (resId <= 0)
                    {
                        cacheContactAvatar = mContext.getDrawable(HtcDefalutContactAvatar);
                    }
                    else
                    {
                        cacheContactAvatar = res.getDrawable(resId);
                    }
                }
                else
                {
                    cacheContactAvatar = mContext.getDrawable(HtcDefalutContactAvatar);
                }
            }
            return cacheContactAvatar;
        }

        public static int getGroupIcon()
        {
            return HtcDefaultGroupIcon;
        }
        
        public static int getGroupIconDark()
        {
            return HtcDefaultGroupIconDark;
        }
        
        /**
         * Matches the name exactly and case-sensitively against fixed group names. Null, empty or
         * unlisted names return the default group icon. For example, "Family" selects the family
         * field while "family" falls through to the default. All these fields are initialized from
         * FakeAsset, so every branch currently yields the same id.
         */
        public static int getGroupIcon(String name)
        {
            if (TextUtils.isEmpty(name))
            {
                return HtcDefaultGroupIcon;
            }
            else if (name.equals("Favorite_8656150684447252476_6727701920173350445"))
            {
                return HtcDefaultGroupIcon_FAVORITE;
            }
            else if (name.equals("VIP"))
            {
                return HtcDefaultGroupIcon_IMPORTANCE;
            }
            else if (name.equals("Family"))
            {
                return HtcDefaultGroupIcon_FAMILY;
            }
            else if (name.equals("Friends"))
            {
                return HtcDefaultGroupIcon_FRIEND;
            }
            else if (name.equals("Coworkers"))
            {
                return HtcDefaultGroupIcon_COWORK;
            }
            else if (name.equals("Frequent Contacts"))
            {
                return HtcDefaultGroupIcon_FREQUENT_CONTACT;
            }
            else
            {
                return HtcDefaultGroupIcon;
            }
        }

        /**
         * Get SIM Icon.
         * 
         * @return
         */
        @Deprecated
        public static int getSIMIcon(boolean isUimSim)
        {
            // On a dual-SIM device the slot icon depends on both isUimSim and
            // Constants.isUimSimDevice. On a UIM-SIM device, true gives slot one and false gives
            // slot two; on other dual-SIM devices the mapping is reversed. Single-SIM devices get
            // the generic SIM icon whatever the argument.
            int iconId = 0;
            if (Constants.isDualSimDevice())
            {
                if (Constants.isUimSimDevice())
                {
                    iconId = isUimSim ? HtcDefaultSlot1SIMIcon : HtcDefaultSlot2SIMIcon;
                }
                else
                {
                    iconId = isUimSim ? HtcDefaultSlot2SIMIcon : HtcDefaultSlot1SIMIcon;
                }
            }
            else
            {
                iconId = HtcDefaultSIMIcon;
            }
            return iconId;
        }
        
        public static int getDefaultSimIconRes()
        {
            return HtcDefaultSIMIcon;
        }
        
        public static int getSIMIconBySlot(int slot)
        {
            // Starts from the generic SIM icon and switches only on a dual-SIM device with slot 0
            // or 1. Slot 2 on a dual-SIM device, or any slot on a single-SIM device, keeps the
            // generic icon, so the result is never negative, unlike
            // IndicatorIcon.getSimSmallIconBySlot.
            int iconId = HtcDefaultSIMIcon;
            if (Constants.isDualSimDevice())
            {
                if(slot == 0)
                {
                    iconId = HtcDefaultSlot1SIMIcon;
                }
                else if(slot == 1)
                {
                    iconId = HtcDefaultSlot2SIMIcon;
                }
            }

            return iconId;
        }

        public static int getMoreIconLight()
        {
            return HtcDefaultMoreLightIcon;
        }
    }

    /**
     * [Static Shortcut Icon from mini apps]
     */
    public static class ShortcutIcon
    {
        /**
         * Icon ids for shortcut and mini-app entries keyed by number type. Only PeopleButton goes
         * through a 0-checked cache; the rest are returned directly.
         */
        private static int PeopleButton = R.drawable.people_bubble_n;
        private static int ContactIcon = R.drawable.icon_indicator_contact;
        private static int HomeIcon = R.drawable.icon_indicator_call_home;
        private static int CarIcon = R.drawable.icon_indicator_car;
        private static int WorkIcon = R.drawable.icon_indicator_call_work;
        private static int MobileIcon = R.drawable.icon_indicator_call_mobile;
        private static int AssistantIcon = R.drawable.icon_indicator_assistant;
        private static int PagerIcon = R.drawable.icon_indicator_pager;
        private static int RadioIcon = R.drawable.icon_indicator_radio;
        private static int EmailIcon = R.drawable.icon_indicator_mail_dark;
        private static int SMSIcon = R.drawable.icon_indicator_sms_dark;
        private static int cachePeopleButton = 0;

        /**
         * Has no field of its own and returns the shared default contact avatar id from
         * DefaultIcon.
         */
        public static int getShortCutAvator()
        {
            return DefaultIcon.HtcDefalutContactAvatar;
        }

        public static int getPeopleButton()
        {
            // Same copy-once cache pattern as Background, so the result always equals
            // PeopleButton.
            if (cachePeopleButton == 0)
            {
                cachePeopleButton = PeopleButton;
            }
            return cachePeopleButton;
        }

        public static int getContactIcon()
        {
            return ContactIcon;
        }

        public static int getHomeIcon()
        {
            return HomeIcon;
        }

        public static int getCarIcon()
        {
            return CarIcon;
        }

        public static int getWorkIcon()
        {
            return WorkIcon;
        }

        public static int getMobileIcon()
        {
            return MobileIcon;
        }

        public static int getAssistantIcon()
        {
            return AssistantIcon;
        }

        public static int getPagerIcon()
        {
            return PagerIcon;
        }

        public static int getRadioIcon()
        {
            return RadioIcon;
        }

        public static int getEmailIcon()
        {
            return EmailIcon;
        }

        public static int getSMSIcon()
        {
            return SMSIcon;
        }
    }

    /**
     * [Specific Icon]
     */
    public static class SpecificIcon
    {
        private static int DetailContactAvatar = R.drawable.people_dialer_photo;
        private static int GroupContactAvatar = R.drawable.music_detail_photo;
        private static int GroupRearrange = R.drawable.common_rearrange_rest;
        private static int SeparatorAddIcon = R.drawable.icon_btn_add_light;
        private static int CommonPhotoFrame = R.drawable.common_photo_frame;

        // InCallScreen
        private static int ConCallGroupAvatar = R.drawable.icon_category_group_light;

        // Notification banner
        private static int NotifySmallVoiceMailIcon = R.drawable.stat_notify_voicemail;
        private static int NotifyPlayIcon = R.drawable.icon_btn_play_dark;
        private static int NotifyMissBlockCallIcon = R.drawable.stat_notify_contact_block;

        // Common Icon
        private static Drawable cacheGroupContactAvatar = null;
        /**
         * Drawable caches for the group avatar and the conference call group avatar, both reset by
         * cleanThemeCache. getDetailContactAvatar has no cache.
         */
        private static Drawable mCacheConCallGroupAvatar = null;

        /**
         * Contact Avatar Big icon.
         */
        public static Drawable getDetailContactAvatar()
        {
            // Same theme lookup as DefaultIcon.getContactAvatar, but using the big avatar name and
            // the detail photo as the fallback. Nothing is cached, so each call does a full lookup
            // and returns a fresh Drawable that reflects the current theme.
            Resources res = HtcCommonUtil.getResources(mContext, mAPKName, PeopleApp.getAppThemePath());
            Drawable d;
            if (res != null)
            {
                int resId = res.getIdentifier(mBigAvatarName, "drawable", mPackageName);
                Log.v(ResourcesUtils.mThemeTag, "getDetailContactAvatar by Theme: " + resId);
                if (resId <= 0)
                {
                    d = mContext.getDrawable(DetailContactAvatar);
                }
                else
                {
                    d = res.getDrawable(resId);
                }
            }
            else
            {
                d = mContext.getDrawable(DetailContactAvatar);
            }
            return d;
        }

        public static int getConCallGroupAvatar()
        {
            // Falls back to the shared default contact avatar when this id is not positive,
            // storing the replacement.
            if (ConCallGroupAvatar <= 0)
            {
                ConCallGroupAvatar = DefaultIcon.HtcDefalutContactAvatar;
            }
            return ConCallGroupAvatar;
        }

        public static Drawable getConCallGroupAvatarDrawable()
        {
            // Builds the Drawable from the id of getConCallGroupAvatar on the first call. When
            // mContext is null nothing is cached and null is returned, so callers must handle a
            // null Drawable.
            if (mCacheConCallGroupAvatar == null && mContext != null)
            {
                mCacheConCallGroupAvatar = mContext.getDrawable(getConCallGroupAvatar());
            }
            return mCacheConCallGroupAvatar;
        }

        public static Drawable getGroupContactAvatar()
        {
            if (cacheGroupContactAvatar == null)
            {
                // Uses the small avatar name, the same one as DefaultIcon.getContactAvatar, so a
                // theme that supplies that image gives both the same picture. Without it, the
                // bundled group photo is used and cached.
                Resources res = HtcCommonUtil.getResources(mContext, mAPKName, PeopleApp.getAppThemePath());
                if (res != null)
                {
                    int resId = res.getIdentifier(mSmallAvatarName, "drawable", mPackageName);
                    Log.v(ResourcesUtils.mThemeTag, "getGroupContactAvatar by Theme: " + resId);
                    if (resId <= 0)
                    {
                        cacheGroupContactAvatar = mContext.getDrawable(GroupContactAvatar);
                    }
                    else
                    {
                        cacheGroupContactAvatar = res.getDrawable(resId);
                    }
                }
                else
                {
                    cacheGroupContactAvatar = mContext.getDrawable(GroupContactAvatar);
                }
            }
            return cacheGroupContactAvatar;
        }

        public static int getGroupRearrange()
        {
            return GroupRearrange;
        }

        public static int getSeparatorAddIcon()
        {
            return SeparatorAddIcon;
        }

        public static int getCommonPhotoFrame()
        {
            return CommonPhotoFrame;
        }

        public static int getNotifySmallVoiceMailIcon()
        {
            // Falls back to the play icon when the voicemail notification id is not positive; the
            // missed-block getter below uses the same fallback.
            if (NotifySmallVoiceMailIcon <= 0)
            {
                NotifySmallVoiceMailIcon = NotifyPlayIcon;
            }
            return NotifySmallVoiceMailIcon;
        }

        public static int getNotifyPlayIcon()
        {
            return NotifyPlayIcon;
        }

        public static int getNotifyMissBlockCallIcon()
        {
            if (NotifyMissBlockCallIcon <= 0)
            {
                NotifyMissBlockCallIcon = NotifyPlayIcon;
            }
            return NotifyMissBlockCallIcon;
        }
    }

    /**
     * [Theme Icon]
     */
    public static class QuickContactAsset
    {

        /**
         * QuickContactAvatar is public and is the stored fallback for ChinaSenseIcon's quick
         * contact avatar. The two popup assets use the copy-once cache pattern of Background.
         */
        private static int popupCenterAsset = R.drawable.common_dialogbox_center_bright;
        private static int popupBottomAsset = R.drawable.common_dialogbox_bottom_bright;
        public static int QuickContactAvatar = R.drawable.people_dialer_photo;
        private static int contactCardIcon = R.drawable.icon_btn_contact_card_dark;
        /**
         * A value of 0 means not copied yet. Resource ids are never 0, so each cache is set once.
         */
        private static int cachePopupCenterAsset = 0;
        private static int cachePopupBottomAsset = 0;

        public static int getpopupCenterAsset()
        {
            if (cachePopupCenterAsset == 0)
            {
                cachePopupCenterAsset = popupCenterAsset;
            }
            return cachePopupCenterAsset;
        }

        public static int getPopupBottomAsset()
        {
            if (cachePopupBottomAsset == 0)
            {
                cachePopupBottomAsset = popupBottomAsset;
            }
            return cachePopupBottomAsset;
        }

        public static Drawable getQuickContactAvatar()
        {

            // Same theme lookup and fallback rules as SpecificIcon.getDetailContactAvatar, with
            // the quick contact photo as the bundled default. The result is not cached, so every
            // call creates a new Drawable.
            Resources res = HtcCommonUtil.getResources(mContext, mAPKName, PeopleApp.getAppThemePath());
            Drawable d;
            if (res != null)
            {
                int resId = res.getIdentifier(mBigAvatarName, "drawable", mPackageName);
                Log.v(ResourcesUtils.mThemeTag, "getQuickContactAvatar by Theme: " + resId);
                if (resId <= 0)
                {
                    d = mContext.getDrawable(QuickContactAvatar);
                }
                else
                {
                    d = res.getDrawable(resId);
                }
            }
            else
            {
                d = mContext.getDrawable(QuickContactAvatar);
            }
            return d;
        }

        public static int getcontactCardIcon()
        {
            return contactCardIcon;
        }
    }

    public static class CustomizationIcon
    {
        /**
         * These ids are looked up by name in the app's own package during class initialization,
         * through the shared mContext. getIdentifier yields 0 for a name the build does not
         * include, so the matching getter returns 0 to mean the resource is absent.
         */
        private static int KDDIRandomAccessIcon = mContext.getResources().getIdentifier("common_random_access",
                "drawable", mContext.getPackageName());
        private static int KDDIRandomAccessLandscapeIcon = mContext.getResources().getIdentifier(
                "common_random_access_land", "drawable", mContext.getPackageName());
        private static int KDDIAceesBarStyle = mContext.getResources().getIdentifier("fastscroll_with_asset", "style",
                mContext.getPackageName());
        private static int KDDIAceesBarLandStyle = mContext.getResources().getIdentifier("fastscroll_with_land_asset",
                "style", mContext.getPackageName());
        private static int RevertKDDIAceesBarStyle = mContext.getResources().getIdentifier("fastscroll_without_asset",
                "style", mContext.getPackageName());

        private static int VzWCloudIcon = R.drawable.icon_btn_cloud;

        /**
         * -1 marks an unset field. The first call of its getter stores the nameid_pict drawable
         * id, and later calls return that id without the check.
         */
        private static int ATTNameIDAvatorIcon = -1;

        public static int getKDDIRandomAccessIcon()
        {
            // Both 0 and -1 are normalized to 0, so callers only need to test for 0 before using
            // the id. Any positive id passes through unchanged.
            if (KDDIRandomAccessIcon == 0 || KDDIRandomAccessIcon == -1)
            {
                KDDIRandomAccessIcon = 0;
            }
            return KDDIRandomAccessIcon;
        }

        public static int getKDDIRandomAccessLandscapeIcon()
        {
            if (KDDIRandomAccessLandscapeIcon == 0 || KDDIRandomAccessLandscapeIcon == -1)
            {
                KDDIRandomAccessLandscapeIcon = 0;
            }
            return KDDIRandomAccessLandscapeIcon;
        }

        public static int getVzWCloudIcon()
        {
            // Same normalization, though this field starts from a compile-time resource constant
            // rather than a name lookup.
            if (VzWCloudIcon == 0 || VzWCloudIcon == -1)
            {
                VzWCloudIcon = 0;
            }
            return VzWCloudIcon;
        }

        public static int getKDDIAceesBarStyle()
        {
            // Style ids follow the same 0-means-absent rule as the drawable ids above, so a caller
            // applying one must skip 0.
            if (KDDIAceesBarStyle == 0 || KDDIAceesBarStyle == -1)
            {
                KDDIAceesBarStyle = 0;
            }
            return KDDIAceesBarStyle;
        }

        public static int getKDDIAceesBarLandStyle()
        {
            if (KDDIAceesBarLandStyle == 0 || KDDIAceesBarLandStyle == -1)
            {
                KDDIAceesBarLandStyle = 0;
            }
            return KDDIAceesBarLandStyle;
        }

        public static int getRevertKDDIAceesBarStyle()
        {
            if (RevertKDDIAceesBarStyle == 0 || RevertKDDIAceesBarStyle == -1)
            {
                RevertKDDIAceesBarStyle = 0;
            }
            return RevertKDDIAceesBarStyle;
        }

        public static int getATTNameIDAvatorIcon()
        {
            // Unlike the other getters here, only -1 triggers the assignment. A field that already
            // holds 0 would be returned as 0.
            if(ATTNameIDAvatorIcon == -1)
            {
                ATTNameIDAvatorIcon = R.drawable.nameid_pict;
            }
            return ATTNameIDAvatorIcon;
        }

    }

    // [Mail Badges Icon]
    public static class MailBadgesIcon
    {
        /**
         * Small badge ids for mail list items, returned directly with no fallback.
         */
        private static int AttachmentIcon = R.drawable.icon_indicator_attachment_s;
        private static int CalendarIcon = R.drawable.icon_indicator_calendar_light_s;
        private static int ForwardIcon = R.drawable.icon_indicator_forward_s;
        private static int HighPriorityIcon = R.drawable.icon_indicator_highpriority_s;
        private static int LowPriorityIcon = R.drawable.icon_indicator_lowpriority_s;
        private static int ReplyIcon = R.drawable.icon_indicator_reply_s;

        public static int getAttachmentIcon()
        {
            return AttachmentIcon;
        }

        public static int getCalendarIcon()
        {
            return CalendarIcon;
        }

        public static int getForwardIcon()
        {
            return ForwardIcon;
        }

        public static int getHighPriorityIcon()
        {
            return HighPriorityIcon;
        }

        public static int getLowPriorityIcon()
        {
            return LowPriorityIcon;
        }

        public static int getReplyIcon()
        {
            return ReplyIcon;
        }
    }

    // [Caller category icons]
    public static class ChinaSenseIcon
    {
        /**
         * Caller category icon ids. The six category getters fall back to
         * ButtonIcon.getAddContactIcon, the shop icon to the default contact avatar, and the quick
         * contact avatar to QuickContactAsset.QuickContactAvatar, each storing the replacement.
         */
        private static int TOUCHPAL_SALES_ICON = R.drawable.people_icon_business_marketing_3rd;
        private static int TOUCHPAL_HARASSMENT_ICON = R.drawable.people_icon_harassing_phone_3rd;
        private static int TOUCHPAL_FRAUD_ICON = R.drawable.people_icon_telephone_fraud_3rd;
        private static int TOUCHPAL_ESTATE_ICON = R.drawable.people_icon_housing_agency_3rd;
        private static int TOUCHPAL_DELIVERY_ICON = R.drawable.people_icon_express_delivery_3rd;
        private static int TOUCHPAL_DESCRIPTION_ICON = R.drawable.people_icon_custom_3rd;
        private static int TOUCHPAL_SHOP_AVATAR = R.drawable.people_icon_building_3rd;
        private static int TOUCHPAL_QUICKCONTACT_AVATAR = R.drawable.people_building_photo_3rd;

        /**
         * If the id is not positive, the add-contact button id replaces it permanently in the
         * field; later calls return that stored value.
         */
        public static int getTouchPalSalesIcon()
        {
            if (TOUCHPAL_SALES_ICON <= 0)
            {
                TOUCHPAL_SALES_ICON = ButtonIcon.getAddContactIcon();
            }
            return TOUCHPAL_SALES_ICON;
        }

        public static int getTouchPalHarassmentIcon()
        {
            if (TOUCHPAL_HARASSMENT_ICON <= 0)
            {
                TOUCHPAL_HARASSMENT_ICON = ButtonIcon.getAddContactIcon();
            }
            return TOUCHPAL_HARASSMENT_ICON;
        }

        public static int getTouchPalFraudIcon()
        {
            if (TOUCHPAL_FRAUD_ICON <= 0)
            {
                TOUCHPAL_FRAUD_ICON = ButtonIcon.getAddContactIcon();
            }
            return TOUCHPAL_FRAUD_ICON;
        }

        public static int getTouchPalEstateIcon()
        {
            if (TOUCHPAL_ESTATE_ICON <= 0)
            {
                TOUCHPAL_ESTATE_ICON = ButtonIcon.getAddContactIcon();
            }
            return TOUCHPAL_ESTATE_ICON;
        }

        public static int getTouchPalDeliveryIcon()
        {
            if (TOUCHPAL_DELIVERY_ICON <= 0)
            {
                TOUCHPAL_DELIVERY_ICON = ButtonIcon.getAddContactIcon();
            }
            return TOUCHPAL_DELIVERY_ICON;
        }

        public static int getTouchPalDescriptionIcon()
        {
            if (TOUCHPAL_DESCRIPTION_ICON <= 0)
            {
                TOUCHPAL_DESCRIPTION_ICON = ButtonIcon.getAddContactIcon();
            }
            return TOUCHPAL_DESCRIPTION_ICON;
        }

        public static int getTouchPalShopIcon()
        {
            if (TOUCHPAL_SHOP_AVATAR <= 0)
            {
                TOUCHPAL_SHOP_AVATAR = DefaultIcon.HtcDefalutContactAvatar;
            }
            return TOUCHPAL_SHOP_AVATAR;
        }

        public static int getToucPalShopQuickContactAvatar()
        {
            if (TOUCHPAL_QUICKCONTACT_AVATAR <= 0)
            {
                TOUCHPAL_QUICKCONTACT_AVATAR = QuickContactAsset.QuickContactAvatar;
            }
            return TOUCHPAL_QUICKCONTACT_AVATAR;
        }
    }

    // [Link Icon]
    public static class linkIcon
    {
        /**
         * Icon ids returned by the link and unlink getters, with no fallback.
         */
        private static int linkedIcon = R.drawable.icon_btn_link_light;
        private static int unlinkIcon = R.drawable.icon_btn_unlink_light;

        public static int getLinkedIcon()
        {
            return linkedIcon;
        }

        public static int getUnlinkIcon()
        {
            return unlinkIcon;
        }

    }

    // [Action Icon for Automotive case]
    public static class AutoMotiveActionIcon
    {
        // In Car Mode
     // Action related to Info in Detail View
        private static int ActionMobileIcon = R.drawable.icon_btn_phone_dark_xl;
        private static int ActionAddressIcon = R.drawable.icon_btn_check_in_dark_xl;

        /**
         * Extra-large car-mode action icons. A non-positive id falls back to the matching regular
         * icon in ActionIcon, and the fallback is stored.
         */
        public static int getActionMobileIcon()
        {
            if (ActionMobileIcon <= 0)
            {
                ActionMobileIcon = ActionIcon.getActionMobileIcon();
            }
            return ActionMobileIcon;
        }

        public static int getActionAddressIcon()
        {
            if (ActionAddressIcon <= 0)
            {
                ActionAddressIcon = ActionIcon.getActionLocationIcon();
            }
            return ActionAddressIcon;
        }
    }

    // [Action Icon]
    public static class ActionIcon
    {
        /**
         * Action button ids for contact detail rows. Home, car, work, mobile, assistant, pager and
         * radio all share one phone button drawable, so callers cannot tell those actions apart by
         * icon id.
         */
        private static int ActionContactIcon = R.drawable.icon_btn_contact_card_light;
        private static int ActionHomeIcon = R.drawable.icon_btn_phone_light;
        private static int ActionCarIcon = R.drawable.icon_btn_phone_light;
        private static int ActionWorkIcon = R.drawable.icon_btn_phone_light;
        private static int ActionMobileIcon = R.drawable.icon_btn_phone_light;
        private static int ActionAssistantIcon = R.drawable.icon_btn_phone_light;
        private static int ActionPagerIcon = R.drawable.icon_btn_phone_light;
        private static int ActionRadioIcon = R.drawable.icon_btn_phone_light;
        private static int ActionEmailIcon = R.drawable.icon_btn_email_light;
        private static int ActionLocationIcon = R.drawable.icon_btn_location_light;
        private static int ActionImIcon = R.drawable.icon_btn_voice_light;
        private static int ActionSMSIcon = R.drawable.icon_btn_sms_light;
        private static int ActionEditIcon = R.drawable.icon_btn_edit_light;
        private static int ActionShareIcon = R.drawable.icon_btn_share_light;
        private static int ActionVideoCallIcon = R.drawable.icon_btn_video_light;
        private static int ActionATT_VideoCallCapableIcon = R.drawable.icon_btn_3rd_capable;
        private static int ActionATT_VideoCallNonCapableIcon = R.drawable.icon_btn_3rd_non_capable_dark;
        private static int ActionCameraIcon = R.drawable.icon_btn_camera_light;

        public static int getActionHomeIcon()
        {
            return ActionHomeIcon;
        }

        public static int getActionCarIcon()
        {
            return ActionCarIcon;
        }

        public static int getActionWorkIcon()
        {
            return ActionWorkIcon;
        }

        public static int getActionMobileIcon()
        {
            return ActionMobileIcon;
        }

        public static int getActionAssistantIcon()
        {
            return ActionAssistantIcon;
        }

        public static int getActionPagerIcon()
        {
            return ActionPagerIcon;
        }

        public static int getActionRadioIcon()
        {
            return ActionRadioIcon;
        }

        public static int getActionEmailIcon()
        {
            return ActionEmailIcon;
        }

        public static int getActionLocationIcon()
        {
            return ActionLocationIcon;
        }

        public static int getActionImIcon()
        {
            return ActionImIcon;
        }

        public static int getActionSMSIcon()
        {
            return ActionSMSIcon;
        }

        public static int getActionEditIcon()
        {
            return ActionEditIcon;
        }

        public static int getActionShareIcon()
        {
            return ActionShareIcon;
        }

        public static int getActionVideoCallIcon()
        {
            return ActionVideoCallIcon;
        }

        /**
         * Search has no field here; it delegates to ButtonIcon.getSearchIcon, so both classes
         * always return the same id.
         */
        public static int getActionSearchIcon()
        {
            return ButtonIcon.getSearchIcon();
        }

        public static int getActionATT_VideoCallCapableIcon()
        {
            return ActionATT_VideoCallCapableIcon;
        }

        public static int getActionATT_VideoCallNonCapableIcon()
        {
            return ActionATT_VideoCallNonCapableIcon;
        }

        public static int getActionCameraIcon()
        {
            return ActionCameraIcon;
        }
    }

    // [Footer Icon]
    public static class FooterIcon
    {
        private static int NextIcon = R.drawable.icon_btn_next_light;
        private static int PreviousIcon = R.drawable.icon_btn_previous_light;
        /**
         * Uses the same drawable as ButtonIcon.getMergeCallsIcon, so both return an equal id.
         */
        private static int MergeIcon = R.drawable.icon_btn_merge_calls_light;
        private static int SeeAllIcon = R.drawable.icon_btn_list_view_light;

        public static int getNextIcon()
        {
            return NextIcon;
        }

        public static int getPreviousIcon()
        {
            return PreviousIcon;
        }

        public static int getMergeIcon()
        {
            return MergeIcon;
        }

        public static int getSeeAllIcon()
        {
            return SeeAllIcon;
        }
    }

    // [Shortcut Icon in Automotive case]
    public static class AutoMotiveDefaultIcon // For Drawer Launcher
    {
        /**
         * Icon ids for the car-mode drawer launcher. Most getters fall back to a DefaultIcon,
         * HeaderIcon or LauncherIcon id when their own field is not positive. This class's contact
         * avatar field hides DefaultIcon's public field of the same name.
         */
        private static int HtcDefalutContactAvatar = R.drawable.automotive_people_photo;
        private static int HtcDefalutContactAvatar_landscape = R.drawable.automotive_people_detail_photo;
        private static int HtcDefalutPeopleIconS = R.drawable.icon_category_photo;
        private static int HtcDefalutPeopleSIMIconS = R.drawable.icon_category_sim;
        private static int HtcDefalutPeopleSIMSlot1IconS = R.drawable.icon_category_sim_slot1;
        private static int HtcDefalutPeopleSIMSlot2IconS = R.drawable.icon_category_sim_slot2;
        private static int searchButton = R.drawable.icon_btn_search_dark_xl;
        private static int HtcFavoriteGroupLaunchIcon = R.drawable.automotive_people_icon_category_favorites;
        private static int HtcFrequentGroupLaunchIcon = R.drawable.automotive_people_icon_category_most_frequent;
        private static int HtcAllPeopleLaunchIcon = R.drawable.automotive_people_icon_category_people;

        public static int getContactAvatar()
        {
            return HtcDefalutContactAvatar;
        }

        public static int getPeopleIconS()
        {
            return HtcDefalutPeopleIconS;
        }

        public static int getPeopleSIMIconS()
        {
            if (HtcDefalutPeopleSIMIconS <= 0)
            {
                // The stored fallback calls DefaultIcon.getSIMIcon with false. On a dual-SIM
                // device that picks a slot icon according to the UIM device setting; on a
                // single-SIM device it gives the generic SIM icon.
                HtcDefalutPeopleSIMIconS = DefaultIcon.getSIMIcon(false);
            }
            return HtcDefalutPeopleSIMIconS;
        }

        public static int getPeopleSIMIconSByteSlot(int slot)
        {
            // Starts from the generic small SIM icon. On a dual-SIM device, slot 0 or 1 switches
            // to that slot's icon, falling back to DefaultIcon.getSIMIconBySlot for the same slot
            // when not positive. Any other slot, or a single-SIM device, keeps the generic icon.
            // Unlike the other getters, fallbacks here are not stored in the fields. Example: slot
            // 1 on a dual-SIM device returns the slot-two icon.
            int automMotiveSimIconId = HtcDefalutPeopleSIMIconS;
            if (Constants.isDualSimDevice())
            {
                if (slot == 0)
                {
                    automMotiveSimIconId = HtcDefalutPeopleSIMSlot1IconS;
                    if (automMotiveSimIconId <= 0)
                    {
                        automMotiveSimIconId = DefaultIcon.getSIMIconBySlot(0);
                    }
                }
                else if (slot == 1)
                {
                    automMotiveSimIconId = HtcDefalutPeopleSIMSlot2IconS;
                    if (automMotiveSimIconId <= 0)
                    {
                        automMotiveSimIconId = DefaultIcon.getSIMIconBySlot(1);
                    }
                }
            }
            
            // Last guard: when every earlier choice was not positive, the id for slot 0 from
            // DefaultIcon is used, which on a single-SIM device is the generic SIM icon.
            if (automMotiveSimIconId <= 0) automMotiveSimIconId = DefaultIcon.getSIMIconBySlot(0); 
                    
            return automMotiveSimIconId;
        }

        public static int getSearchButton()
        {
            if (searchButton <= 0)
            {
                searchButton = HeaderIcon.getSearchIcon();
            }
            return searchButton;
        }

        public static int getFavoriteGroupLaunchIcon()
        {
            if (HtcFavoriteGroupLaunchIcon <= 0)
            {
                // The fallback passes the favorite group's exact name literal to
                // DefaultIcon.getGroupIcon, so this literal must match the one in that method
                // character for character, or the default group icon is returned instead.
                HtcFavoriteGroupLaunchIcon = DefaultIcon.getGroupIcon("Favorite_8656150684447252476_6727701920173350445");
            }
            return HtcFavoriteGroupLaunchIcon;
        }

        public static int getFrequentGroupLaunchIcon()
        {
            if (HtcFrequentGroupLaunchIcon <= 0)
            {
                HtcFrequentGroupLaunchIcon = DefaultIcon.getGroupIcon("Frequent Contacts");
            }
            return HtcFrequentGroupLaunchIcon;
        }

        public static int getAllPeopleLaunchIcon()
        {
            // Stored fallback to the people launcher icon when the car-mode all-people icon is not
            // positive.
            if (HtcAllPeopleLaunchIcon <= 0)
            {
                HtcAllPeopleLaunchIcon = LauncherIcon.getPeopleIcon();
            }
            return HtcAllPeopleLaunchIcon;
        }
    }

    /**
     * Resolves ids of platform resources that have no public constant by looking them up at
     * runtime in the system resources. Ids that do have public constants, the type arrays and the
     * edit text style, are stored directly and need no lookup.
     */
    public static class FrameworkResource
    {
        /**
         * Zero in these fields means unresolved. ensureFrameworkResourceReady fills them before
         * any getter returns them, and a name that can't be found leaves 0.
         */
        private static int fast_scroll_alphabet = 0;
        private static int eventTypeAnniversary = 0;
        private static int month_day_year = 0;
        private static int num_days_ago = 0;
        private static int in_num_days = 0;
        private static int phoneTypes = android.R.array.phoneTypes;
        private static int emailAddressTypes = android.R.array.emailAddressTypes;
        private static int postalAddressTypes = android.R.array.postalAddressTypes;
        private static int organizationTypes = android.R.array.organizationTypes;
        private static int alertTitle = 0;
        private static int editTextStyle = android.R.attr.editTextStyle;
        /**
         * Becomes true only when the index array was found. The by-name fallback leaves it false,
         * so that fallback reruns on every getter call that invokes the readiness check.
         */
        private static boolean isFrameworkResourceReady = false;

        /**
         * Prefers one typed array in the system resources whose entries hold the needed ids at
         * fixed positions 0, 1, 2, 20, 21 and 24. Without that array each id is looked up by its
         * own name, and any missing name stays 0, which is why the getters document 0 as not
         * found.
         */
        private static void ensureFrameworkResourceReady()
        {
            if (!isFrameworkResourceReady)
            {
                Resources r = Resources.getSystem();
                // getIdentifier returns 0 when the array does not exist in the platform package,
                // which selects the by-name branch.
                int arrayID = r.getIdentifier("zzzhtc_htccontacts_res_array", "array", "android");
                if (arrayID == 0)
                {
                    // fallback to looking up each resource by name if array is not ready.
                    fast_scroll_alphabet = r.getIdentifier("fast_scroll_alphabet", "string", "android");
                    eventTypeAnniversary = r.getIdentifier("eventTypeAnniversary", "string", "android");
                    month_day_year = r.getIdentifier("month_day_year", "string", "android");
                    alertTitle = r.getIdentifier("alertTitle", "id", "android");
                    num_days_ago = r.getIdentifier("num_days_ago", "plurals", "android");
                    in_num_days = r.getIdentifier("in_num_days", "plurals", "android");
                    Log.w(TAG, "zhtc_htccontacts_res_array not ready");
                }
                else
                {
                    // getResourceId returns the default 0 when an index is past the end or the
                    // entry is not a resource reference, so a shorter array yields 0 for the later
                    // ids instead of throwing. The TypedArray is recycled right after reading, as
                    // that class requires.
                    TypedArray array = r.obtainTypedArray(arrayID);
                    fast_scroll_alphabet = array.getResourceId(0, 0);
                    eventTypeAnniversary = array.getResourceId(1, 0);
                    month_day_year = array.getResourceId(2, 0);
                    num_days_ago = array.getResourceId(20, 0);
                    in_num_days = array.getResourceId(21, 0);
                    alertTitle = array.getResourceId(24, 0);
                    array.recycle();
                    isFrameworkResourceReady = true;
                }
            }
        }

        /**
         * Framework string com.android.internal:string/fast_scroll_alphabet
         * 
         * @return resource id. 0 means no found.
         */
        public static int getFastScrollAlphabetString()
        {
            ensureFrameworkResourceReady();
            return fast_scroll_alphabet;
        }

        /**
         * Low internal storage text.
         * 
         * @return resource id.
         */
         public static int getLowInternalStorageViewTextString()
         {
             // Returns an id from the app's own resources; the readiness call still runs,
             // resolving the platform ids on first use.
             ensureFrameworkResourceReady();
             return R.string.low_internal_storage_view_text;
         }

        /**
         * The styleable getters delegate to AndroidUndocumentedAPIs and do not use or change the
         * lookup state above.
         */
        public static int[] getContactsDataKindStyleable()
        {
            return AndroidUndocumentedAPIs.AndrdoidResourceUtils.getContactsDataKindStyleable();
        }

        public static int getContactsDataKindMimeTypeStyleable()
        {
            return AndroidUndocumentedAPIs.AndrdoidResourceUtils.getContactsDataKindMimeTypeStyleable();
        }

        public static int getContactsDataKindSummaryColumnStyleable()
        {
            return AndroidUndocumentedAPIs.AndrdoidResourceUtils.getContactsDataKindSummaryColumnStyleable();
        }

        public static int getContactsDataKindDetailColumnStyleable()
        {
            return AndroidUndocumentedAPIs.AndrdoidResourceUtils.getContactsDataKindDetailColumnStyleable();
        }

        public static int getContactsDataKindDetailSocialSummaryStyleable()
        {
            return AndroidUndocumentedAPIs.AndrdoidResourceUtils.getContactsDataKindDetailSocialSummaryStyleable();
        }

        public static int getContactsDataKindAllNameStyleable()
        {
            return AndroidUndocumentedAPIs.AndrdoidResourceUtils.getContactsDataKindAllNameStyleable();
        }

        /**
         * @return resource id. 0 means no found.
         */
        public static int getEventTypeAnniversaryString()
        {
            ensureFrameworkResourceReady();
            return eventTypeAnniversary;
        }

        /**
         * @return resource id.
         */
        public static int getEventTypeBirthdayString()
        {
            ensureFrameworkResourceReady();
            return R.string.nn_birthday;
        }

        /**
         * @return resource id. 0 means no found.
         */
        public static int getmonthDayYearString()
        {
            ensureFrameworkResourceReady();
            return month_day_year;
        }

        /**
         * @return resource id. 0 means no found.
         */
        public static int getNumDayAgoPlurals()
        {
            ensureFrameworkResourceReady();
            return num_days_ago;
        }

        /**
         * @return resource id. 0 means no found.
         */
        public static int getInNumDaysPlurals()
        {
            ensureFrameworkResourceReady();
            return in_num_days;
        }

        /**
         * @return android.R.array.phoneTypes
         */
        public static int getPhoneTypesArray()
        {
            // Public platform array ids need no runtime lookup, so these getters skip
            // ensureFrameworkResourceReady.
            return phoneTypes;
        }

        /**
         * @return android.R.array.emailAddressTypes
         */
        public static int getEmailAddressTypesArray()
        {
            return emailAddressTypes;
        }

        /**
         * @return android.R.array.postalAddressTypes
         */
        public static int getPostalAddressTypesArray()
        {
            return postalAddressTypes;
        }

        /**
         * @return android.R.array.organizationTypes
         */
        public static int getOrganizationTypesArray()
        {
            return organizationTypes;
        }

        /**
         * @return android.R.attr.editTextStyle
         */
        public static int getEditTextStyle()
        {
            return editTextStyle;
        }

        /**
         * @return resource id. 0 means no found.
         */
        public static int getAlertTitleId()
        {
            ensureFrameworkResourceReady();
            return alertTitle;
        }
    }

    /**
     * [HTC Account Icon]
     */
    public static class HtcAccountIcon
    {
        // HTC Account.
        private static final int HtcPhoneTypeIcon = R.drawable.icon_launcher_phone;
        /**
         * Account-type icon ids. getSIMIconBySlot follows DefaultIcon's slot rule but returns
         * launcher-style SIM icons.
         */
        private static final int HtcDefaultSIMIcon = R.drawable.icon_launcher_sim_toolkit;
        private static final int HtcDefaultSlot1SIMIcon = R.drawable.icon_launcher_sim_1;
        private static final int HtcDefaultSlot2SIMIcon = R.drawable.icon_launcher_sim_2;

        public static int getPhoneTypeIconRes()
        {
            return HtcPhoneTypeIcon;
        }

        public static int getDefaultSimIconRes()
        {
            return HtcDefaultSIMIcon;
        }

        public static int getSIMIconBySlot(int slot)
        {
            // Slots 0 and 1 map to the slot icons only on a dual-SIM device; every other case,
            // including single-SIM devices, returns the generic SIM icon.
            if (Constants.isDualSimDevice())
            {
                if (slot == 0)
                {
                    return HtcDefaultSlot1SIMIcon;
                }
                else if (slot == 1)
                {
                    return HtcDefaultSlot2SIMIcon;
                }
            }
            return HtcDefaultSIMIcon;
        }
    }

    /**
     * [Dimension Value]
     */
    public static class dimenValue
    {

        /**
         * Read once at class initialization from the shared context. getDimension returns pixels
         * as a float and the cast truncates, so 96.7 becomes 96.
         */
        private static int mLowResolutionPhotoBound = (int) mContext.getResources().getDimension(R.dimen.low_resolution_photo_bound);

        public static int getLowResolutionPhotoBound()
        {
            if (DEBUG) Log.i(TAG, "mLowResolutionPhotoBound: " + mLowResolutionPhotoBound);
            // Non-positive values are reported as 0, so callers can test for 0 to mean no bound.
            return (mLowResolutionPhotoBound > 0) ? mLowResolutionPhotoBound : 0;
        }
    }

    /**
     * [Specific theme color] - color type keys for {@link ResourcesUtils#getThemeColor(ContextThemeWrapper, int)}
     */
    public static class peopleThemeInfo
    {
        /**
         * Keys 1 to 6 select a theme color in getThemeColor. They must stay distinct, because that
         * method tests them in order and the first match wins.
         */
        private static int CATEGOTY_COLOR = 1;
        private static int MULTIPLE_COLOR = 2;
        private static int LISTITEM_BG_BOTTOM_COLOR = 3;
        private static int LISTITEM_BG_CENTER_COLOR = 4;
        private static int TEXT_SELECTION_COLOR = 5;
        private static int LIGHT_CATEGOTY_COLOR = 6;

        public static int getCategoryThemeColor()
        {
            return CATEGOTY_COLOR;
        }

        public static int getMultiplyThemeColor()
        {
            return MULTIPLE_COLOR;
        }

        public static int getListItemBGBottomThemeColor()
        {
            return LISTITEM_BG_BOTTOM_COLOR;
        }

        public static int getListItemBGCenterThemeColor()
        {
            return LISTITEM_BG_CENTER_COLOR;
        }
        
        public static int getTextSelectionThemeColor()
        {
            return TEXT_SELECTION_COLOR;
        }
        
        public static int getLightCategoryColorThemeColor()
        {
            return LIGHT_CATEGOTY_COLOR;
        }
    }

    /**
     * Builds SIM-related strings with the card type word replaced for dual-SIM, UIM and sub-SIM
     * devices.
     */
    public static class CustomizationString
    {
        private static int sim = R.string.contact_type_sim;
        private static int sim_ext = R.string.contact_type_sim_ext;
        private static int sim_2 = R.string.contact_type_subsim;
        private static int uim = R.string.contact_type_uim;
        private static int simuim = R.string.contact_type_sim_uim;

        // Dual sim.
        private static int uim_card = R.string.uim_card;
        private static int sim_card_2 = R.string.subsim_card;
        private static int sim_card_ext = R.string.sim_card_ext;

        /**
         * Resolved once at class initialization from the shared context, so they reflect the
         * locale active then. A later locale change does not update the text that getDualSimString
         * searches for.
         */
        private static final String simCardString = mContext.getString(R.string.sim_card);
        private static final String simString = mContext.getString(R.string.contact_type_sim);

        /**
         * Loads the base string, picks replacement string ids from phoneType, and returns the base
         * string unchanged when no case matches.
         */
        private static String getDualSimString(int resId, int phoneType)
        {
            String mergeString = mContext.getString(resId);
            int replaceRes = -1;
            int replaceCardRes = -1;
            // phoneType 2 selects the UIM wording and the other literal value the second-SIM
            // wording. Value 1 selects the extended SIM wording only on a sub-SIM device. For
            // example, 1 on a device that is not sub-SIM matches nothing.
            if (phoneType == 2)
            {
                replaceRes = uim;
                replaceCardRes = uim_card;
            }
            else if (phoneType == 1052945)
            {
                replaceRes = sim_2;
                replaceCardRes = sim_card_2;
            }
            else if (phoneType == 1 && Constants.isSubSimDevice())
            {
                replaceRes = sim_ext;
                replaceCardRes = sim_card_ext;
            }
            // Every branch sets both replacement ids together, so this test only checks that some
            // branch matched.
            if (replaceRes != -1 && replaceCardRes != -1)
            {
                String replaceString = mContext.getString(replaceRes);
                String replaceCardString = mContext.getString(replaceCardRes);
                if (mergeString != null)
                {
                    // The card phrase takes priority: if the base string contains the sim_card
                    // text, only that phrase is replaced. Otherwise each occurrence of the plain
                    // SIM contact-type text is replaced, because String.replace swaps all matches.
                    if (mergeString.contains(simCardString))
                    {
                        mergeString = mergeString.replace(simCardString, replaceCardString);
                    }
                    else {
                        mergeString = mergeString.replace(simString, replaceString);
                    }
                }
            }
            return mergeString;
        }

        private static String getString(int resId)
        {
            // Non-dual-SIM path: loads the string and hands it to the String overload, which swaps
            // the literal word SIM for the ICC card type word.
            String mergeString = mContext.getString(resId);
            return getString(mergeString);
        }

        /** @deprecated */
        @Deprecated
        public static String getString(int resId, boolean isSecondSim)
        {
            // A second SIM uses Constants.getSecondSIMPhoneType. Otherwise phone type 1 is passed,
            // which only changes the text on a sub-SIM device. Non-dual-SIM devices take the
            // single-device path.
            return Constants.isDualSimDevice() ? getDualSimString(resId, isSecondSim ? Constants
                    .getSecondSIMPhoneType() : 1)
                    : getString(resId);
        }

        public static String getString(int resId, int phoneType)
        {
            return Constants.isDualSimDevice() ? getDualSimString(resId, phoneType) : getString(resId);
        }

        private static String getString(String orgString)
        {
            // Replaces every case-sensitive occurrence of the literal "SIM" with the ICC card type
            // word. For example, "Copy to SIM" becomes "Copy to " followed by that word, while a
            // lower-case "sim" is left alone.
            return orgString.replace("SIM", mContext.getString(getICCCardTypeResourceId()));
        }
        
        public static String getStringForAllSIMUIMContacts(int resId)
        {
            // On a UIM-SIM device each literal "SIM" becomes "UIM/SIM", so "SIM contacts" reads
            // "UIM/SIM contacts". Other devices get the string unchanged.
            return Constants.isUimSimDevice() ? mContext.getString(resId).replace("SIM", "UIM/SIM") : mContext.getString(resId);
        }

        /**
         * Returns the ICC card type resource ID. Default is SIM
         * @return
         */
        public static int getICCCardTypeResourceId()
        {
            int resId = R.string.contact_type_sim;
            // Card type 1 selects the UIM word and 2 the combined SIM and UIM word. Every other
            // value keeps the SIM contact-type string set just above.
            switch (FeatureUtil.ICCCardType.getICCCardType())
            {
                case 1:
                    resId = uim;
                    break;
                case 2:
                    resId = simuim;
                    break;
                default:
                    break;
            }
            return resId;
        }
    }

    public static class getVIPString
    {

        /**
         * Each method chooses between a base string id and its _ct variant using the FeatureUtil
         * VIP-group check at call time, so the result follows the current flag value.
         */
        public static int res_menu_do_not_disturb_exception()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.menu_do_not_disturb_exception_ct : R.string.menu_do_not_disturb_exception;

        }

        public static int res_content_do_not_disturb_exception()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.content_do_not_disturb_exception_ct
                    : R.string.content_do_not_disturb_exception;
        }

        public static int res_title_bypass_contact()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.title_bypass_contact_ct : R.string.title_bypass_contact;
        }

        public static int res_separator_bypass_contact()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.separator_bypass_contact_ct
                    : R.string.separator_bypass_contact;
        }

        public static int res_content_bypass_contact_discription()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.content_bypass_contact_discription_ct
                    : R.string.content_bypass_contact_discription;
        }

        public static int res_dialog_msg_delete_one_vip()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.dialog_msg_delete_one_vip_ct
                    : R.string.dialog_msg_delete_one_vip;
        }

        public static int res_htc_ListItemAddVIPContact()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.htc_ListItemAddVIPContact_ct
                    : R.string.htc_ListItemAddVIPContact;

        }

        public static int res_htc_ListItemDeleteVIPContact()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.htc_ListItemDeleteVIPContact_ct
                    : R.string.htc_ListItemDeleteVIPContact;
        }

        public static int res_htc_toast_add_to_viplist_success()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.htc_toast_add_to_viplist_success_ct
                    : R.string.htc_toast_add_to_viplist_success;
        }

        public static int res_htc_delete_vip_description()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.htc_delete_vip_description_ct
                    : R.string.htc_delete_vip_description;

        }

        public static int res_htc_toast_add_to_viplist_due_to_same_number()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.htc_toast_add_to_viplist_due_to_same_number_ct
                    : R.string.htc_toast_add_to_viplist_due_to_same_number;

        }

        public static int res_htc_toast_decide_caller_bypassed()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.htc_toast_decide_caller_bypassed_ct
                    : R.string.htc_toast_decide_caller_bypassed;
        }

        public static int res_htc_toast_decide_caller_bypassed_and_copy()
        {
            return FeatureUtil.isCTProjectEnableVIPGroup() ? R.string.htc_toast_decide_caller_bypassed_and_copy_ct
                    : R.string.htc_toast_decide_caller_bypassed_and_copy;
        }
    }

    /**
     * Returns the string of the given resource, upper-cased when the locale is an all-caps locale.
     * 
     * @return null when the context, its resources or the string can't be read.
     */
    public static String getIfInAllCapsLocale(Context context, int resourceId)
    {
        String returnVaule = null;
        // A null context or null resources yield null without reading. Any exception from reading
        // the string, such as an unknown id, is logged and swallowed, so the result is also null.
        if (context == null)
        {
            Log.w(TAG, "Can't get resource by null Context");
        }
        else
        {
            Resources resources = context.getResources();
            if (resources == null)
            {
                Log.w(TAG, "Can't get resource");
            }
            else
            {
                try
                {
                    returnVaule = resources.getString(resourceId);
                    // Passes the loaded text to the String overload, which consults the
                    // process-wide cached all-caps flag.
                    returnVaule = getIfInAllCapsLocale(context, returnVaule);
                }
                catch (Exception e)
                {
                    Log.w(TAG, "Get resource String Error on isInAllCapsLocale:" + e);
                }
            }
        }
        return returnVaule;
    }

    /**
     * Returns the given string, upper-cased when the locale is an all-caps locale.
     */
    public static String getIfInAllCapsLocale(Context context, String resourceString)
    {
        // The flag is read before the null checks. When the string or the context is null, the
        // input is returned unchanged, so a null string gives null. toUpperCase without a Locale
        // follows the default locale's rules.
        boolean canTurnToUpper = isInAllCapsLocale(context);
        if (resourceString != null && context != null)
        {
            resourceString = canTurnToUpper ? resourceString.toUpperCase() : resourceString;
        }
        return resourceString;
    }

    private static boolean isInAllCapsLocale(Context context)
    {
        return isInAllCapsLocale(context, false);
    }

    /**
     * The result is cached; pass changeLocale to read it again.
     */
    public static boolean isInAllCapsLocale(Context context, boolean changeLocale)
    {
        // The first context to arrive sets the cached value for the whole process. Later calls
        // ignore their context unless changeLocale is true; pass true after a locale change to
        // refresh it.
        if (mNowBoolean == null || changeLocale)
        {
            mNowBoolean = HtcResUtil.isInAllCapsLocale(context);
        }
        return mNowBoolean;
    }

    /**
     * Private/Hidden We will tell user it is a Private Number When in a phone call.<br>
     * We will tell user it is a Private Number When Call History UI.
     * 
     * @return Resource String id of "Private".
     */
    public static int getPrivateNumberStringSource()
    {
        // The alternate wording needs both feature checks to be true; otherwise the standard
        // private-number string id is returned.
        return FeatureUtil.isSupportVoiceParty() && FeatureUtil.isKDDI() ? R.string.htccontacts_kddi_private_call
                : R.string.private_num;
    }

    /**
     * Unavailable <br>
     * We will tell user it is an Unknown Number When in a phone call.<br>
     * We will tell user it is an Unknown Number When Call History UI.
     * 
     * @return Return Resource String id of "Unavailable".
     */
    public static int getUnknowContactsStringSource()
    {
        // Same feature pair as getPrivateNumberStringSource, choosing between the alternate and
        // the standard unknown-contact string ids.
        return FeatureUtil.isSupportVoiceParty() && FeatureUtil.isKDDI() ? R.string.htccontacts_kddi_unknow_call
                : R.string.unknown_contacts;
    }

    /**
     * Get theme for PeopleApp.
     * @param contextTheme    Context to read resource.
     * @param peopleThemeColor    Color type
     * @return  Color int ARGB.
     */
    public static int getThemeColor(ContextThemeWrapper contextTheme, int peopleThemeColor)
    {
        // Fixed ARGB fallback returned only when contextTheme is null. With a non-null context
        // every path, including unknown keys, reads a color from the theme.
        int color = -16742709;
        if (contextTheme != null)
        {

            // Keys are compared with the peopleThemeInfo getters one by one, and each matched key
            // reads its own ThemeColor attribute through HtcCommonUtil.getCommonThemeColor.
            if (peopleThemeColor == peopleThemeInfo.getMultiplyThemeColor())
            {
                color = HtcCommonUtil.getCommonThemeColor(contextTheme, R.styleable.ThemeColor_multiply_color);
            }
            else if (peopleThemeColor == peopleThemeInfo.getListItemBGBottomThemeColor())
            {
                color = HtcCommonUtil.getCommonThemeColor(contextTheme,
                        R.styleable.ThemeColor_list_item_bg_bottom_color);
            }
            else if (peopleThemeColor == peopleThemeInfo.getCategoryThemeColor())
            {
                color = HtcCommonUtil.getCommonThemeColor(contextTheme, R.styleable.ThemeColor_category_color);
            }
            else if (peopleThemeColor == peopleThemeInfo.getListItemBGCenterThemeColor())
            {
                color = HtcCommonUtil.getCommonThemeColor(contextTheme, R.styleable.ThemeColor_list_item_bg_center_color);
            }
            else if (peopleThemeColor == peopleThemeInfo.getTextSelectionThemeColor())
            {
                color = HtcCommonUtil.getCommonThemeColor(contextTheme, R.styleable.ThemeColor_text_selection_color);
            }
            else if (peopleThemeColor == peopleThemeInfo.getLightCategoryColorThemeColor())
            {
                color = HtcCommonUtil.getCommonThemeColor(contextTheme, R.styleable.ThemeColor_light_category_color);
            }
            else
            {
                // Unknown keys fall back to the category color, the same result as passing the
                // category key.
                color = HtcCommonUtil.getCommonThemeColor(contextTheme, R.styleable.ThemeColor_category_color);
            }
        }
        return color;
    }

    /**
     * Get People themed window background<br>
     * also can refer to use {@link #getActionBarColorDrawble()}
     * @param contextThemeWrapper Context Theme Wrapper 
     * @return People themed window background
     */
    public static LayerDrawable getPeopleThemeBackground(ContextThemeWrapper contextThemeWrapper)
    {
        // Lazily built on the first call. If building fails because of a null wrapper or a missing
        // layer, the field stays null, null is returned, and the next call tries again.
        if (mPeopleThemedBackground == null)
        {
            setPeopleThemeAppBgDrawable(contextThemeWrapper);
        }
        return mPeopleThemedBackground;
    }

    /**
     * Set People themed window background: status bar layer, action bar layer and
     * {@link Background#getAppBackground()} below them.
     * 
     * @param contextThemeWrapper Context Theme Wrapper 
     */
    public static void setPeopleThemeAppBgDrawable(ContextThemeWrapper contextThemeWrapper)
    {
        if (contextThemeWrapper != null)
        {
            // Layer order is status bar color, action bar color, then app background.
            // LayerDrawable draws index 0 first, so each later layer is drawn over the earlier
            // ones where they overlap.
            Drawable statusbarLayer = getStatusBarColorDrawble();
            Drawable actionbarLayer = getActionBarColorDrawble();
            Drawable windowbkgLayer = null;
            if (contextThemeWrapper.getResources() != null)
            {
                windowbkgLayer = contextThemeWrapper.getResources().getDrawable(Background.getAppBackground());
            }
    
            // All three layers must exist; if any is null no LayerDrawable is built, and
            // mPeopleThemedBackground keeps its previous value.
            if (statusbarLayer != null && actionbarLayer != null && windowbkgLayer != null)
            {
                Drawable[] allLayer = new Drawable[] { statusbarLayer, actionbarLayer, windowbkgLayer };
                mPeopleThemedBackground = new LayerDrawable(allLayer);
                // Insets push each lower band down. With a 63 px status bar and a 147 px action
                // bar, layer 1 starts 63 px from the top and layer 2 starts 210 px down, so the
                // status color shows in the first 63 px and the action bar color in the next 147
                // px.
                int statusbarHeight = AndroidUndocumentedAPIs.InternalResouceUtils.getDimenStatusBarHeight(contextThemeWrapper);
                // The action bar height is read once and cached in mActionBarHeight, which also
                // feeds the gravity choice in getActionBarTextureDrawble.
                int actionbarHeight = getActionBarHeight(contextThemeWrapper);
                mPeopleThemedBackground.setLayerInset(1, 0, statusbarHeight, 0, 0);
                mPeopleThemedBackground.setLayerInset(2, 0, statusbarHeight + actionbarHeight, 0, 0);
        
                // Only the top two layers get ids, matching the ids the switch methods pass to
                // setDrawableByLayerId. The layer insets set above stay in place when those
                // drawables are swapped.
                mPeopleThemedBackground.setId(0, STATUS_BAR_BKG_ID);
                mPeopleThemedBackground.setId(1, ACTION_BAR_BKG_ID);
            }
        }
    }

    /**
     * Switch window (People themed) background: 
     * won't show texture in wide screen and display solid theme color on status bar's area and action bar's area.<br>
     * also can refer to use {@link #getActionBarColorDrawble()}
     * @param contextThemeWrapper Context Theme Wrapper
     * @param orientation Android layout setting 
     */
    public static void switchWindowBkg(ContextThemeWrapper contextThemeWrapper, int orientation)
    {
        // Status bar layer first, then action bar layer. Both read the same cached LayerDrawable,
        // so the first call may build it, with insets taken from this wrapper.
        switchStatusBarWindowBkg(contextThemeWrapper, orientation);
        switchActionBarWindowBkg(contextThemeWrapper, orientation);

    }

    /**
     * Switch status bar window (People themed) background: 
     * won't show texture in wide screen and display solid theme color on status bar's area.<br>
     * also can refer to use {@link #getStatusBarColorDrawble()}
     * @param contextThemeWrapper Context Theme Wrapper
     * @param orientation Android layout setting 
     */
    private static void switchStatusBarWindowBkg(ContextThemeWrapper contextThemeWrapper, int orientation)
    {
        // getPeopleThemeBackground builds the layered background on first use, so a null wrapper
        // or a missing layer at that point leaves nothing to switch and the method returns
        // quietly.
        LayerDrawable windowBkg = getPeopleThemeBackground(contextThemeWrapper);
        if (windowBkg != null)
        {
            // A texture is used only outside landscape and when allowedThemeTexture approves the
            // window size and density; landscape always gets the solid color. A missing texture
            // also falls back to the solid color, so this layer is replaced on every call.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE && allowedThemeTexture(contextThemeWrapper))
            {
                Drawable d = getStatusBarTextureDrawble();
                if (d != null)
                {
                    // setDrawableByLayerId replaces the drawable of the layer carrying that id and
                    // keeps the layer's insets, so the status bar band stays above the action bar
                    // band.
                    windowBkg.setDrawableByLayerId(STATUS_BAR_BKG_ID, d);
                }
                else
                {
                    windowBkg.setDrawableByLayerId(STATUS_BAR_BKG_ID, getStatusBarColorDrawble());
                }
            }
            else
            {
                windowBkg.setDrawableByLayerId(STATUS_BAR_BKG_ID, getStatusBarColorDrawble());
            }

        }

    }

    /**
     * Switch action bar window (People themed) background: 
     * won't show texture in wide screen and display solid theme color on action bar's area.<br>
     * also can refer to use {@link #getActionBarColorDrawble()}
     * @param contextThemeWrapper Context Theme Wrapper
     * @param orientation Android layout setting 
     */
    private static void switchActionBarWindowBkg(ContextThemeWrapper contextThemeWrapper, int orientation)
    {
        LayerDrawable windowBkg = getPeopleThemeBackground(contextThemeWrapper);
        if (windowBkg != null)
        {
            // Same decision as the status bar version, but using the header texture and the action
            // bar layer id.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE && allowedThemeTexture(contextThemeWrapper))
            {
                Drawable d = getActionBarTextureDrawble();
                if (d != null)
                {
                    windowBkg.setDrawableByLayerId(ACTION_BAR_BKG_ID, d);
                }
                else
                {
                    windowBkg.setDrawableByLayerId(ACTION_BAR_BKG_ID, getActionBarColorDrawble());
                }
            }
            else
            {
                windowBkg.setDrawableByLayerId(ACTION_BAR_BKG_ID, getActionBarColorDrawble());
            }
        }
    }

    /**
     * Get People themed status bar texture drawable, a new copy of the common theme window texture.
     */
    private static Drawable getStatusBarTextureDrawble()
    {
        Drawable newDrawable = null;
        // Reads the window background texture from the common theme through the shared context.
        // Without a constant state no copy can be made and null is returned, which every caller
        // treats as no texture.
        Drawable d = HtcCommonUtil.getCommonThemeTexture(mContext, R.styleable.CommonTexture_android_windowBackground);
        if (d != null && d.getConstantState() != null)
        {
            // newDrawable creates a separate Drawable object from the constant state. TOP with
            // FILL_HORIZONTAL gravity stretches the bitmap across the width and anchors it at the
            // top instead of scaling it into the bounds.
            newDrawable = d.getConstantState().newDrawable();
            if (newDrawable != null && newDrawable instanceof BitmapDrawable)
            {
                ((BitmapDrawable)newDrawable).setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            }
            Log.v(mThemeTag, "WindowTextureDrawble: " + newDrawable);
        }
        else
        {
            Log.v(mThemeTag, "WindowTextureDrawble: " + null);
        }

        return newDrawable;
    }

    /**
     * Get People themed action bar texture drawable, a new copy of the common theme header texture.
     */
    private static Drawable getActionBarTextureDrawble()
    {
        Drawable newDrawable = null;
        Drawable d = HtcCommonUtil.getCommonThemeTexture(mContext, R.styleable.CommonTexture_android_headerBackground);
        if (d != null && d.getConstantState() != null)
        {
            newDrawable = d.getConstantState().newDrawable();
            if (newDrawable != null && newDrawable instanceof BitmapDrawable)
            {
                // TOP gravity is applied only when the bitmap is taller than mActionBarHeight, so
                // the texture aligns with the bar's top edge. Until getActionBarHeight has run
                // that height is 0, and any bitmap with a positive height gets TOP gravity.
                if (newDrawable.getIntrinsicHeight() > mActionBarHeight)
                {
                    ((BitmapDrawable)newDrawable).setGravity(Gravity.TOP);
                }
            }
            Log.v(mThemeTag, "ActionBarTextureDrawble: " + newDrawable);
        }
        else
        {
            Log.v(mThemeTag, "ActionBarTextureDrawble: " + null);
        }

        return newDrawable;
    }
    public static ColorDrawable getStatusBarColorDrawble()
    {
        if (mStatusBarColorDrawable == null)
        {
            // Built once from the theme's multiply color and reused until cleanThemeCache. The
            // action bar color below reads the same theme attribute, so both bands share one
            // color.
            int themedBackgroundColor = HtcCommonUtil.getCommonThemeColor(mContext, R.styleable.ThemeColor_multiply_color);
            mStatusBarColorDrawable = new ColorDrawable(themedBackgroundColor);
            Log.v(mThemeTag, "mStatusBarColorDrawable: " + mStatusBarColorDrawable + ", mStatusBarColor: " + themedBackgroundColor);
        }
        return mStatusBarColorDrawable;
    }

    public static ColorDrawable getActionBarColorDrawble()
    {
        // Recreated on every call when hiding the action bar is supported.
        if (mActionBarColorDrawable == null || FeatureUtil.isSupportActionBarHide())
        {
            // When action bar hiding is supported, a new ColorDrawable is created on every call,
            // so each caller gets its own instance. Otherwise the first instance is reused until
            // cleanThemeCache resets it.
            int themedBackgroundColor = HtcCommonUtil.getCommonThemeColor(mContext, R.styleable.ThemeColor_multiply_color);
            mActionBarColorDrawable = new ColorDrawable(themedBackgroundColor);
            Log.v(mThemeTag, "mActionBarColorDrawable: " + mActionBarColorDrawable + ", mActionBarColor: " + themedBackgroundColor);
        }
        return mActionBarColorDrawable;
    }

    /**
     * Switch Action Bar state (base on theme) background: 
     * won't show texture in wide screen and display solid theme color on action bar's area.<br>
     * also can refer to use {@link #getActionBarColorDrawble()}
     * @param actionBarExt ActionBarExt from Android Activity or Fragment 
     * @param orientation Android layout setting
     * @param context Android context to get resources
     */
    public static void switchActionBarBackground(ActionBarExt actionBarExt, int orientation, Context context)
    {
        if (actionBarExt != null)
        {
            ActionBarContainer searchContainer = null;
            // Outside landscape, with an allowed window, the header texture goes to both the
            // action bar and its search container as one shared Drawable instance. Otherwise, or
            // when no texture exists, both get the solid color.
            if (orientation != Configuration.ORIENTATION_LANDSCAPE && allowedThemeTexture(context))
            {
                Drawable d = getActionBarTextureDrawble();
                searchContainer = actionBarExt.getSearchContainer();
                if (d != null)
                {
                    actionBarExt.setBackgroundDrawable(d);
                    if (searchContainer != null)
                    {
                        searchContainer.setBackground(d);
                    }
                }
                else
                {
                    actionBarExt.setBackgroundDrawable(getActionBarColorDrawble());
                    if (searchContainer != null)
                    {
                        searchContainer.setBackground(getActionBarColorDrawble());
                    }
                }
            }
            else
            {
                actionBarExt.setBackgroundDrawable(getActionBarColorDrawble());
                searchContainer = actionBarExt.getSearchContainer();
                if (searchContainer != null)
                {
                    searchContainer.setBackground(getActionBarColorDrawble());
                }
            }
        }
    }

    /**
     * Switch Search Bar state (base on theme) background: 
     * display solid theme color on search bar's area in landscape.<br>
     * also can refer to use {@link #getActionBarColorDrawble()}
     * @param actionBarExt ActionBarExt from Android Activity or Fragment 
     * @param orientation Android layout setting
     */
    public static void switchActionBarSearchBackground(ActionBarExt actionBarExt, int orientation)
    {
        if (actionBarExt != null)
        {
            ActionBarContainer searchContainer = actionBarExt.getSearchContainer();
            if (searchContainer != null)
            {
                // Only the orientation decides here; allowedThemeTexture is not consulted, so a
                // split window that is not in landscape still gets the texture when one exists.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    searchContainer.setBackground(getActionBarColorDrawble());
                }
                else
                {
                    Drawable d = getActionBarTextureDrawble();
                    if (d != null)
                    {
                        searchContainer.setBackground(d);
                    }
                    else
                    {
                        searchContainer.setBackground(getActionBarColorDrawble());
                    }
                }
            }
        }
    }

    /**
     * Switch ActionMode (like action menu when select item) background: 
     * won't show texture in wide screen and display solid theme color on ActionMode's area.<br>
     * also can refer to use {@link #getActionBarColorDrawble()}
     * @param contextThemeWrapper Context Theme Wrapper
     * @param actionMode ActionMode
     * @param orientation Android layout setting
     */
    public static void switchActionModeBackground(ContextThemeWrapper contextThemeWrapper,
            ActionMode actionMode, int orientation)
    {
        // Both arguments must be non-null, or nothing happens. The chosen drawable goes to
        // ActionBarUtil.setActionModeBackground with the same texture-or-color rule as the action
        // bar.
        if (contextThemeWrapper != null && actionMode != null)
        {

            if (orientation != Configuration.ORIENTATION_LANDSCAPE
                    && allowedThemeTexture(contextThemeWrapper))
            {
                Drawable d = getActionBarTextureDrawble();
                if (d != null)
                {
                    ActionBarUtil.setActionModeBackground(contextThemeWrapper,
                            actionMode, d);
                }
                else
                {
                    ActionBarUtil.setActionModeBackground(contextThemeWrapper,
                            actionMode, getActionBarColorDrawble());
                }
            }
            else
            {
                ActionBarUtil.setActionModeBackground(contextThemeWrapper,
                        actionMode, getActionBarColorDrawble());
            }
        }
    }

    /**
     * Hides the action bar in the smallest multi-window mode and shows it otherwise.<br>
     * 
     * @param newConfig: Newest Configuration.
     * @param activity: Host Activity.
     */
    public static void hideOrShowActionBar(Configuration newConfig, Activity activity)
    {
        // activity must be non-null. Hiding needs both an active multi-window mode and a window
        // height within roughly a third of the display, as measured by
        // isInSmallestMultiWindowMode.
        if (isInSmallestMultiWindowMode(newConfig, activity))
        {
            if (activity.getActionBar() != null)
            {
                activity.getActionBar().hide();
            }
        }
        else
        {
            if (activity.getActionBar() != null)
            {
                activity.getActionBar().show();
            }
        }
    }

    /**
     * Switch actionbar in multiwindow, at the same time switch container state<br>
     * 
     * @param mActionBarExt
     * @param fragment
     */
    public static void swichActionbarInMultiWindow(ActionBarExt mActionBarExt, Fragment fragment)
    {
        // set search actionbar's container invisible
        mActionBarExt.getSearchContainer().setVisibility(View.GONE);
        // set mActionBarView visible
        View mActionbarView = getActionBarView(fragment.getActivity(),
                (ViewGroup)mActionBarExt.getSearchContainer().getParent());
        // The action bar view is looked up by the platform id under the search container's parent,
        // so it is found only when both share that view tree. The ActionBarExt, its search
        // container and the fragment are dereferenced without checks. A null view skips only the
        // visibility change; the state toggle and the hide still run.
        if (mActionbarView != null)
        {
            mActionbarView.setVisibility(View.VISIBLE);
        }
        // swich actionbar container state
        swichActionBarContainerState(mActionBarExt);
        // hide actionbar
        hideActionBar(fragment);
    }

    /**
     * Show actionbar
     * 
     * @param fragment
     */
    public static void showActionBar(Fragment fragment)
    {
        if (fragment != null && fragment.getActivity() != null)
        {
            // Nothing happens when the fragment is not attached to an activity or the activity has
            // no action bar.
            ActionBar mAb = fragment.getActivity().getActionBar();
            if (mAb != null)
            {
                mAb.show();
            }
        }
    }

    /**
     * Hide actionbar
     * 
     * @param fragment
     */
    public static void hideActionBar(Fragment fragment)
    {
        if (fragment != null && fragment.getActivity() != null)
        {
            ActionBar mAb = fragment.getActivity().getActionBar();
            if (mAb != null)
            {
                mAb.hide();
            }
        }
    }

    /**
     * Toggles the action bar's container state between 0 and 1 through reflection.
     * 
     * @param mActionBarExt
     */
    public static void swichActionBarContainerState(ActionBarExt mActionBarExt)
    {
        String ContainerStateString = "mContainerState";
        try
        {
            // Reads a private field named mContainerState by reflection. getDeclaredField searches
            // only the fields declared by the object's own runtime class, not its superclasses. A
            // missing field or denied access is printed and ignored, so the call then changes
            // nothing.
            Field containerState = mActionBarExt.getClass().getDeclaredField(ContainerStateString);
            if (containerState != null)
            {
                containerState.setAccessible(true);
                // Values 0 and 1 are swapped; any other value is left as it is.
                if (containerState.getInt(mActionBarExt) == 0)
                {
                    containerState.setInt(mActionBarExt, 1);
                }
                else if (containerState.getInt(mActionBarExt) == 1)
                {
                    containerState.setInt(mActionBarExt, 0);
                }
                containerState.getInt(mActionBarExt);
            }

        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Get actionBarView
     * 
     * @param context
     * @param parent
     * @return
     */
    public static View getActionBarView(Context context, ViewGroup parent)
    {
        View actionbar = null;
        if (context != null && context.getResources() != null && parent != null)
        {
            // The platform action bar id is resolved by name at runtime. A result of 0 means it is
            // absent, and null is returned without searching.
            int actionbarId = context.getResources().getIdentifier("action_bar", "id", "android");
            if (actionbarId > 0)
            {
                actionbar = parent.findViewById(actionbarId);
            }
        }
        return actionbar;
    }

    /**
     * check whether isInSmallestMultiWindowMode, comparing the screen height with a third of the real display height<br>
     * 
     * @param context
     * @return
     */
    public static boolean isInSmallestMultiWindowMode(Context context)
    {
        boolean flag = false;
        if (context != null && context.getResources() != null
                && context.getResources().getConfiguration() != null)
        {
            // Compares the window height from the configuration with the real display height, in
            // pixels divided by density and rounded. At 2560 px and density 3.5 that is 731 dp;
            // 731 / 3 is 243 in integer math, so a window of 263 dp or less counts (263 - 20 = 243
            // <= 243.5) and 264 does not. This overload does not check that multi-window mode is
            // active.
            Configuration newConfig = context.getResources().getConfiguration();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            int heightDp = 0;
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics reports the whole display, including the areas used by system bars,
            // so the comparison is against the full screen rather than the usable area.
            wm.getDefaultDisplay().getRealMetrics(dm);
            int heightPx = dm.heightPixels;
            heightDp = (int)(heightPx / dm.density + 0.5f);

            // Margin subtracted from the screen height before comparing
            final int bottom_diff = 20;
            Log.v(TAG, "heightDp:" + heightDp + " newConfig.screenHeightDp:"
                    + newConfig.screenHeightDp);
            // The 20 dp margin is subtracted from the window height, making a slightly taller
            // window still count as smallest.
            if ((newConfig.screenHeightDp - bottom_diff <= heightDp / 3 + 0.5f))
            {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * check whether isInSmallestMultiWindowMode, comparing the screen height with a third of the real display height<br>
     * 
     * @param newConfig
     * @param activity
     * @return
     */
    public static boolean isInSmallestMultiWindowMode(Configuration newConfig, Activity activity)
    {
        boolean smallestMultiWindow = false;
        boolean isScreenSmallMultiWindow = false;
        if (activity != null && newConfig != null)
        {
            // Same measurement as the Context overload, but using the caller's new configuration
            // instead of the context's current one.
            WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
            int heightDp = 0;
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            int heightPx = dm.heightPixels;
            heightDp = (int)(heightPx / dm.density + 0.5f);

            // Margin subtracted from the screen height before comparing
            final int bottom_diff = 20;
            Log.v(TAG, "heightDp:" + heightDp + " newConfig.screenHeightDp:"
                    + newConfig.screenHeightDp);
            if ((newConfig.screenHeightDp - bottom_diff <= heightDp / 3 + 0.5f))
            {
                isScreenSmallMultiWindow = true;
            }

            // A small window outside multi-window mode returns false; both conditions must hold.
            if (activity.isInMultiWindowMode() && isScreenSmallMultiWindow)
            {
                smallestMultiWindow = true;
            }
        }
        return smallestMultiWindow;
    }

    /**
     * This function need be invoked when switch theme.
     */
    public static void cleanThemeCache()
    {
        // Status bar drawable.
        mStatusBarColorDrawable = null;
        // Action bar drawable.
        mActionBarColorDrawable = null;
        // Contact default Avatar cache.
        DefaultIcon.cacheContactAvatar = null;
        // Group default Avatar cache.
        SpecificIcon.cacheGroupContactAvatar = null;
        // CallConGroup default Avatar cache.
        SpecificIcon.mCacheConCallGroupAvatar = null;
    }

    /**
     * Clean People themed window background
     */
    public static void cleanPeopleThemedBackgroundCache()
    {
        // Only the layered background is dropped. The color drawables it contains are cleared
        // separately by cleanThemeCache, and both calls are needed for a rebuild to pick up new
        // theme colors.
        mPeopleThemedBackground = null;
    }
   
    private static int getActionBarHeight(ContextThemeWrapper contextThemeWrapper)
    {
        // The height is read from the Translucent styleable's actionBarSize attribute and kept
        // once positive. If the theme yields 0, the read is retried on later calls. A null wrapper
        // returns whatever is cached, possibly 0.
        if (mActionBarHeight <= 0 && contextThemeWrapper != null)
        {
            TypedArray a = contextThemeWrapper.obtainStyledAttributes(R.styleable.Translucent);
            if (a != null)
            {
                mActionBarHeight = a.getDimensionPixelSize(R.styleable.Translucent_android_actionBarSize, 0);
                a.recycle();
            }
        }
        Log.v(TAG, "mActionBarHeight: " + mActionBarHeight);
        return mActionBarHeight;
    }

    /**
     * Warms up the cached drawable resources and avatars.
     */
    public static void cacheDrawableResId()
    {
        // Calls getters only for their side effects: filling the id caches and loading the themed
        // avatar drawables from the current theme. Calling it after cleanThemeCache reloads the
        // avatars for the new theme.
        Background.getAppBackground();
        Background.getAppDarkBackground();
        Background.getGrayListItemBackground();
        Background.getListItemDividerBackground();

        DefaultIcon.getContactAvatar();

        ShortcutIcon.getPeopleButton();

        SpecificIcon.getGroupContactAvatar();
        SpecificIcon.getConCallGroupAvatarDrawable();
        
        QuickContactAsset.getpopupCenterAsset();
        QuickContactAsset.getPopupBottomAsset();
    }

    /**
     * Getting talkback strings, such as the check/uncheck strings in association class;
     * 
     * @param stringID
     * @return the string, or an empty string when it can't be read.
     */
    public static String getTalkBackString(int stringID)
    {
        String talkback = "";
        try
        {
            // Any failure, errors included through the Throwable catch, is swallowed and the empty
            // string is returned, so callers cannot tell a missing string from an empty one.
            talkback = mContext.getString(stringID);
        }
        catch (Exception e)
        {
            // DO nothing.
        }
        catch (Throwable e)
        {
            // DO nothing.
        }
        return talkback;
    }

    public static Bitmap getVzWCloudIconFromCloudApp(Context context)
    {
        Bitmap cloudIconBitmap = null;
        try
        {
            // Loads another package's launcher icon by package name. A missing package raises
            // PackageManager.NameNotFoundException, and an icon that is not a BitmapDrawable fails
            // the cast; both are caught, leaving null.
            Drawable cloudIcon = context.getPackageManager().getApplicationIcon("com.vcast.mediamanager");
            if (cloudIcon != null)
            {
                cloudIconBitmap = ((BitmapDrawable)cloudIcon).getBitmap();
            }
        }
        catch (Exception e)
        {

        }
        return cloudIconBitmap;
    }

    public static boolean allowedThemeTexture(Context context) {
        boolean isFullWindow = true;
        boolean isScreenZoom = false;
        // Null or non-Activity contexts always allow the texture. For an Activity, the texture is
        // allowed only when the window covers at least two thirds of the real display in both
        // directions and the display is not zoomed.
        if (context != null && context instanceof Activity && context.getResources()!= null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                // With no window manager, the full-window default of true is returned before the
                // zoom check runs.
                return isFullWindow;
            }
            // DENSITY_DEVICE_STABLE is the density the device reports without a user display-size
            // change. Any other current density counts as zoomed and disables the texture.
            if (context.getResources().getDisplayMetrics().densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
                isScreenZoom = true;
            }
            Configuration config = context.getResources().getConfiguration();

            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            int heightPx = dm.heightPixels;
            int widthPx = dm.widthPixels;
            int heightDp = (int) (heightPx / dm.density + 0.5f);
            // Example: a 1080 x 1920 px display at density 3 is 360 x 640 dp, so the thresholds
            // are 240 and 426 dp in integer math. A window 300 dp tall fails the height test and
            // gets the solid color.
            int widthDp = (int) (widthPx / dm.density + 0.5f);
            // Full window when the window covers at least 2/3 of the display in both directions
            if ((heightDp * 2 / 3 > config.screenHeightDp) || (widthDp * 2 /3 > config.screenWidthDp)) {
                isFullWindow = false;
            }
            if (DEBUG) {
                Log.v(mThemeTag, "---heightDp:" + heightDp + " screenHeightDp:" + config.screenHeightDp + " widthDp:" + widthDp + " screenWidthDp:" + config.screenWidthDp);
                Log.v(mThemeTag, "---screenZoom:" + isScreenZoom + ",isFullWindow:" + isFullWindow);
            }
            // The texture needs both conditions: a full window and no display zoom.
            return (isFullWindow && (!isScreenZoom));
        } else {
            return true;
        }

    }
}
