/*
 * Builds the visual keyboard view for a dialed number and dials whatever the user picks from it.
 * Each call derives a lookup key from the number and the located city. It fetches the menu name,
 * layout and intro flag from VisualKeyboardUtil's loaded data, and wires key clicks either to menu
 * navigation or to a final dial through the caller's IDialCallback. Meanwhile a background thread
 * queries caller-id details, fills the static coupon list and posts message 1 so the keyboard
 * reveals its discount view.
 */
package com.daltedex.smartdialer.visualkeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.IDialCallback;
import com.daltedex.smartdialer_oem_module.sdk.element.CallerIdDetailEx;
import com.daltedex.smartdialer_oem_module.sdk.element.ExtraService;

import java.util.ArrayList;

public class VisualKeyboardManager {

    private Context mContext;
    /**
     * Coupon services found by the latest caller-id query. It is static so getDiscountInfo works
     * without an instance, and each new manager replaces it with an empty list.
     */
    private static ArrayList<ExtraService> sDiscount;
    /**
     * Handler of the most recently built keyboard; every getVisualKeyboardView call replaces it.
     */
    private static Handler sHandler;

    /**
     * VisualKeyboardUtil.loadFile only reads the data while the ENABLE_VISUAL_KEYBOARD preference
     * is on, and skips it once an earlier load has opened the file.
     */
    public VisualKeyboardManager(Context activity, String dataPath) {
        mContext = activity;
        sDiscount = new ArrayList<ExtraService>();
        VisualKeyboardUtil.loadFile(mContext, dataPath);
    }
    
    /**
     * Copies the list into a new array, so callers get a snapshot. It returns null after
     * deinitialize, and an empty array until a query has stored services.
     */
    public static ExtraService[] getDiscountInfo() {
        if (sDiscount == null) {
            return null;
        }
        final int size = sDiscount.size();
        final ExtraService[] services = new ExtraService[size];
        for (int i = 0; i < size; i++) {
            services[i] = sDiscount.get(i);
        }
        return services;
    }

    public void deinitialize() {
        // After this getDiscountInfo returns null; a query thread still running keeps using the
        // list and handler it was started with.
        sDiscount = null;
        sHandler = null;
    }

    public View getVisualKeyboardView(final String phoneNumber, final IDialCallback callback) {
        String city = VisualKeyboardUtil.locate();
        String operator = "default";
        String cityPostfix = mContext.getString(mContext.getResources().getIdentifier("daltedex_visual_keyboard_city_suffix", "string", mContext.getPackageName()));
        // When the located city contains the resource suffix, its last character is cut off before
        // the city goes into the lookup key.
        if (!TextUtils.isEmpty(city) && mContext != null && city.contains(cityPostfix)) {
                city = city.substring(0, city.length() - 1);
        }
        TLog.i("VisualKeyboard", "city:" + city + " operator:" + operator);
        // The operator is always "default" here, but VisualKeyboardDataKey.equals ignores the
        // operator, so only number and city decide a keyed match.
        final VisualKeyboardUtil.VisualKeyboardDataKey key = new VisualKeyboardUtil.VisualKeyboardDataKey(phoneNumber, city, operator);
        final VisualKeyboard visualKeyboard = new VisualKeyboard(mContext, phoneNumber,
                VisualKeyboardUtil.getName(key),
                new VisualKeyboardUtil.VisualKeyboardConfigCursor(VisualKeyboardUtil.getKeyboardLayout(key)),
                VisualKeyboardUtil.getIntroFlag(key));
        visualKeyboard.setOnDiscountInfoListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DiscountInfoActivity.class);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK;
                // the preference can force the flag for Activities too.
                if (!(mContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        });
        // Created without an explicit Looper, so the calling thread must have one; message 1 makes
        // the discount view visible.
        sHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        visualKeyboard.setDiscountViewVisible();
                        break;
                    default:
                        break;
                }
            }
        };
        // Local copies pin this call's handler and list, so a later call or deinitialize replacing
        // the statics does not redirect the running thread.
        final Handler handler = sHandler;
        final ArrayList<ExtraService> discount = sDiscount;
        // The caller-id query runs off the calling thread; its result reaches the keyboard only
        // through handler message 1.
        new Thread(){

            @Override
            public void run() {
                if (DalteDexPhoneService.isInitialized()) {
                    String[] phoneNumbers = new String[1];
                    phoneNumbers[0] = phoneNumber;
                    CallerIdDetailEx[] modes = DalteDexPhoneService.getInstance().queryCallerIdDetailEx(phoneNumbers);
                    if (modes != null && modes.length > 0) {
                        ExtraService[] services = modes[0].getDynamicServices();
                        if (services != null && services.length > 0) {
                            // The list is cleared only when the query returned services, so an
                            // empty result keeps earlier coupons; message 1 is sent even if no
                            // service is a coupon.
                            discount.clear();
                            for (ExtraService service : services) {
                                if (service != null && service.getType().equals("coupon")) {
                                    discount.add(service);
                                }
                            }
                            // handler was assigned before start(), so it always belongs to
                            // this keyboard.
                            handler.sendEmptyMessage(1);
                        }
                    }
                }    
            }
            
        }.start();

        visualKeyboard.setOnKeyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String number = (String) v.getTag();
                // Checks run in this order: submenu, back to previous, back to main menu; only a
                // leaf key dials.
                if (visualKeyboard.hasSubMenu(number)) {
                    visualKeyboard.showSubMenu(number);
                } else if (visualKeyboard.shouldBackToPrevious(number)) {
                    visualKeyboard.backToPrevious();
                } else if (visualKeyboard.shouldBackToMainMenu(number)) {
                    visualKeyboard.backToMainMenu();
                } else {
                    String targetNumber = visualKeyboard.getRedirectNumber(number);
                    if (TextUtils.isEmpty(targetNumber)) {
                        targetNumber = phoneNumber;
                    }
                    // Example: with instruction "2", key "3" and a manufacturer string not
                    // containing the SAMSUNG constant, number "12345" is dialed as "12345,,,23".
                    // Commas are dial-string pauses, five on matching devices. A key with its own
                    // redirect number dials that number alone.
                    String instruction = visualKeyboard.getInstruction() + number;
                    final String control = Build.MANUFACTURER.contains(VisualKeyboardUtil.SAMSUNG) ? ",,,,," : ",,,";
                    final String phone = targetNumber.equals(phoneNumber) ? (phoneNumber + control + instruction) : targetNumber;
                    visualKeyboard.dismiss();
                    // Records the outgoing call and its original number in shared statics before
                    // the dial string goes to the callback.
                    VisualKeyboardUtil.callOut = true;
                    VisualKeyboardUtil.callOutNumber = phoneNumber;
                    callback.onDial(phone);
                }
            }
        });
        visualKeyboard.setDirectlyCallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visualKeyboard.dismiss();
                callback.onDial(phoneNumber);
            }
        });
        visualKeyboard.setShowing(true);
        return visualKeyboard.getView();
    }

    /**
     * Derives the city and key exactly as getVisualKeyboardView does. True means the preference is
     * on and a keyed or per-number default record exists for this number.
     */
    public boolean hasVisualKeyboardView(String phoneNumber) {
        String city = VisualKeyboardUtil.locate();
        String operator = "default";
        String cityPostfix = mContext.getString(mContext.getResources().getIdentifier("daltedex_visual_keyboard_city_suffix", "string", mContext.getPackageName()));
        if (!TextUtils.isEmpty(city) && mContext != null && city.contains(cityPostfix)) {
                city = city.substring(0, city.length() - 1);
        }
        TLog.i("VisualKeyboard", "city:" + city + " operator:" + operator);
        final VisualKeyboardUtil.VisualKeyboardDataKey key = new VisualKeyboardUtil.VisualKeyboardDataKey(phoneNumber, city, operator);
        return VisualKeyboardUtil.shouldShowVisualKeyboard(key);
    }
}
