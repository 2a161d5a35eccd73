/*
 * Attaches a trailing view to an HtcListItem with a vertical divider before it. When posible is
 * true, the view is added directly and the item's own divider is enabled. Otherwise, a divider
 * image and the view are wrapped in a horizontal LinearLayout. Either way, the view gets a
 * click-gap delegate.
 */
package com.htc.contacts.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcProperty;

public class NotificationUtility {
    public enum ListType {
        NORMAL_LIST, IGNORE_LIST
    }

    public static void addLeftDividerAndRightView(Context context, HtcListItem builder,
            View rightImage, boolean posible) {

        if (posible) {
            builder.addView(rightImage);
            builder.setVerticalDividerEnabled(true);
        } else {
            ImageView divider = new ImageView(context);
            int d_width = context.getResources().getDimensionPixelOffset(
                    R.dimen.htc_list_item_vertical_divider_width);
            // Divider height is the list item height minus two large margins; for example, with a
            // height of 100 and a margin of 10 it is 80. If the margins use up the whole height, a
            // square of the divider width is used instead.
            int d_height = (Integer) (HtcProperty.getProperty(context, "HtcListItemHeight"))
                    - context.getResources().getDimensionPixelOffset(R.dimen.margin_l) * 2;
            if (d_height <= 0) {
                d_height = d_width;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(d_width, d_height);
            params.gravity = Gravity.CENTER_VERTICAL;
            divider.setLayoutParams(params);
            divider.setBackgroundResource(R.drawable.common_list_divider);

            int leftMargin = context.getResources().getDimensionPixelOffset(
                    R.dimen.quickcontact_namebar_icon_margin_lr);

            // The right padding is the left margin minus the medium margin plus the divider width;
            // for example, 20 − 8 + 2 gives 14.
            int rightMargin = leftMargin
                    - context.getResources().getDimensionPixelOffset(R.dimen.margin_m)
                    + d_width;

            rightImage.setPadding(leftMargin, 0, rightMargin, 0);
            LinearLayout container = new LinearLayout(context);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            container.addView(divider);
            container.addView(rightImage);
            builder.addView(container);
        }

        int imageGap = context.getResources().getDimensionPixelOffset(
                R.dimen.iconbuttion_click_gap);
        HtcListItemBuilder.setDelegate(rightImage, imageGap);
    }

    private static final String PEOPLE_YOU_KNOW_NOTIFICATION_TAG = "PeopleYouKnow";
    private static final String PEOPLE_YOU_KNOW_CHANNEL = "people_you_know";

    /** Tells of new friend suggestions; the notification opens the suggestions screen. */
    public static void notifyNewPeopleYouKnow(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(PEOPLE_YOU_KNOW_CHANNEL,
                context.getString(R.string.people_you_know), NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent("com.htc.contacts.VIEW_NOTIFICATIONS").setPackage(context.getPackageName());
        Notification notification = new Notification.Builder(context, PEOPLE_YOU_KNOW_CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(context.getString(R.string.people_you_know))
                .setContentText(context.getString(R.string.notification_new_people_you_know))
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        manager.notify(PEOPLE_YOU_KNOW_NOTIFICATION_TAG, 0, notification);
    }

    /** Keeps the number of friend suggestions; with none left, their notification goes. */
    public static void updatePeopleYouKnowCount(Context context, int count) {
        context.getSharedPreferences(PEOPLE_YOU_KNOW_NOTIFICATION_TAG, Context.MODE_PRIVATE).edit()
                .putInt("count", count).apply();
        if (count == 0) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(PEOPLE_YOU_KNOW_NOTIFICATION_TAG, 0);
        }
    }
}
