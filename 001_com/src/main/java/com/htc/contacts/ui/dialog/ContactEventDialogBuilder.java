/*
 * Builds and fills a cancelable alert dialog for a contact event such as a birthday. It shows the
 * contact's name and the formatted event date, followed by action buttons taken from the contact's
 * data rows. buildDialog only creates the dialog shell with a Cancel button, and prepareDialog
 * must then be run on that dialog to set the title, the name and date line, and the buttons. For
 * each raw-contact entity, prepareDialog walks its data rows and adds call and message buttons for
 * a super-primary phone and a mail button for a super-primary email. For birthdays only, it also
 * adds a greeting button for social data kinds. A Bundle kept as the button holder's tag records
 * which mimetypes were already handled, so each mimetype is handled at most once per preparation,
 * and when no button is added the Cancel button is relabelled OK.
 */
package com.htc.contacts.ui.dialog;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.util.ContactsDate;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.MailUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Stateless helper: all state lives in the dialog's views and in the Bundle stored as the button
 * holder's tag.
 */
public class ContactEventDialogBuilder {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final String TAG = "ContactEventDialogBuilder";
    
    /**
     * Event kinds passed as type; in this code only TYPE_BIRTHDAY changes behaviour, by enabling
     * the greeting button for social data kinds.
     */
    public static final int TYPE_BIRTHDAY = 0;
    public static final int TYPE_ANNIVERSARY = 1;
    public static final int TYPE_OTHER = 2; 
    
    /**
     * Inflates the event layout without a parent and wraps it in a cancelable HtcAlertDialog whose
     * only button, the negative one, dismisses it. The returned dialog has no name, date or
     * actions yet; pass it to prepareDialog, which looks those views up by id inside it.
     */
    public static Dialog buildDialog(final Context context, CharSequence title) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.specific_contact_event_dialog_layout, null);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(context)
        .setTitle(title)
        .setCancelable(true)
        .setView(layout)
        .setInverseBackgroundForced(true)
        .setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
        });
        return builder.create();
    }
    
    /**
     * Convenience overload that always uses the short date format, i.e. showWeekDay is true.
     */
    public static void prepareDialog(final Context context, Dialog dialog, final int type, CharSequence title, CharSequence displayName, long eventOccurTime, ArrayList<Entity> data) {
        prepareDialog(context, dialog, type, title, displayName, eventOccurTime, data, true);
    }
    
    /**
     * Prepare for a dialog shows, call this function before Dialog.show() executed
     * 
     * @param context
     *              Dialog' context 
     *            
     * @param dialog
     *             The dialog to show, <b>Note:</b> without prepare by this function, the dialog won't show with contents
     * 
     * @param type
     *              Entity type, TYPE_BIRTHDAY, TYPE_ANNIVERSARY, etc...   
     * 
     * @param title
     *              title text display at Dialog's title area  
     * 
     * @param displayName
     *              the display name (first name and last name ...)
     * 
     * @param eventOccurTime
     *              the event occur time (Birthday, Anniversary ...)    
     * 
     * @param data
     *              the dialog data
     *              
     * @param showWeekDay
     *              if true, use the short date format; otherwise just month and day ("MMM d")  
     */
    public static void prepareDialog(final Context context, Dialog dialog, final int type, CharSequence title, CharSequence displayName, long eventOccurTime, ArrayList<Entity> data, boolean showWeekDay) {
        // Set once any action button is added; if it stays false, the negative button becomes OK
        // at the end.
        boolean containButton = false;
        // A null dialog makes the whole method do nothing.
        if (dialog != null) {            
            
            dialog.setTitle(title);
            
            CharSequence dateFormat = TimeUtils.getDateFormatShort(context);             
            // Month and day only, so any year's March 5 shows as "Mar 5" with no year.
            if(!showWeekDay){
            	dateFormat = "MMM d";
            }
               
            Calendar calendar = Calendar.getInstance();
            // Fields are computed in UTC, so a millisecond value maps to its UTC calendar day
            // whatever the device time zone; for example, 0 formats as "Jan 1" under "MMM d" even
            // on a device west of UTC.
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Parse non-Gregorian calendar events
            boolean checkFormat = ContactsDate.canCreateContactsDate(Long.toString(eventOccurTime)); 
            ContactsDate inDate = null;
            // The event time is also tried as the decimal text of a ContactsDate; the object is
            // built only when that check passes, and only a successful build (mCreateOK) replaces
            // the millisecond reading.
            if(checkFormat)
            {
                 inDate = new ContactsDate(Long.toString(eventOccurTime));
            }
            
            if (null != inDate && inDate.mCreateOK) {
            	// Calendar months are zero-based, so ContactsDate's month is shifted down by one;
            	// only year, month and day are set, leaving the time-of-day fields from
            	// getInstance, which the date format does not show.
            	calendar.set(inDate.getYear(), inDate.getMonth() - 1, inDate.getDays());
            } else {
            	// Fallback: the value is read as epoch milliseconds.
            	calendar.setTimeInMillis(eventOccurTime);
            }

            String sTimeInfo = DateFormat.format(dateFormat, calendar).toString();
        
            // The list item shows the name over the formatted date; a layout without this id
            // simply skips it.
            HtcListItem2LineText mHtcListItem2LineText = (HtcListItem2LineText) dialog.findViewById(R.id.name_birthday);
            if(mHtcListItem2LineText != null) {
            	mHtcListItem2LineText.setPrimaryText(displayName);
            	mHtcListItem2LineText.setSecondaryText(sTimeInfo);
            }
            
            ViewGroup viewHolder = (ViewGroup)dialog.findViewById(R.id.action_item_holder);
            if(viewHolder != null) {
                // The holder's tag Bundle persists across prepareDialog calls on the same dialog;
                // it maps each mimetype already handled to true and is cleared here so a new
                // preparation starts fresh.
                Bundle bundle = (Bundle)viewHolder.getTag();
                if(bundle == null) {
                    bundle = new Bundle();
                    viewHolder.setTag(bundle);
                }
                
                bundle.clear();
                
                // With null data no buttons are added or removed, so containButton stays false and
                // Cancel becomes OK below.
                if (data != null) {        
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // One-element array so addView can advance the insert position shared by all
                    // buttons added in this call.
                    int[] viewIndex = {0};
                    PackageManager pm = context.getPackageManager();
                
                    // Removes the buttons of a previous preparation before new ones are added.
                    while (viewHolder.getChildCount() > 0) {
                        viewHolder.removeAllViews();
                    }
                    
                    // Resolves each row's mimetype to a DataKind, which drives the action and data
                    // strings.
                    AccountTypeManager sources = AccountTypeManager.getInstance(context);
                    for(Entity entity : data) {
                        // The entity values hold the raw contact row: its contact id goes into the
                        // call intent, and account type plus data set select the DataKind.
                        ContentValues entValues = entity.getEntityValues();
                        long contactId = entValues.getAsLong(RawContacts.CONTACT_ID); // contact_id from raw_contact
                        String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                        String dataSet = entValues.getAsString(RawContacts.DATA_SET);
                        
                        for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                            ContentValues entryValues = subValue.values;
        
                            String mimetype = entryValues.getAsString(Data.MIMETYPE);
                            if(mimetype == null) {
                                continue;
                            }
                            
                            // A mimetype already handled for an earlier row or entity is skipped,
                            // so only the first qualifying phone across all raw contacts gets call
                            // and message buttons.
                            if(true == bundle.getBoolean(mimetype, false)) { //mimetype existed 
                                continue;
                            }
                            
                            // Rows whose mimetype has no kind for this account are skipped without
                            // marking the mimetype.
                            final DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                            if(datakind == null) {
                                continue;
                            }
                                               
                            long dataId = entryValues.getAsLong(Data._ID);
                            // Content URI of this data row, used as the send-to target in the
                            // social branch.
                            final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
                            
                            String sLabel;
                            String sData;
                            
                            boolean isSuperPrimary = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY) != 0;
                            
                            if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                // Only the super-primary number gets buttons; skipping here leaves
                                // the mimetype unmarked, so a later super-primary phone in another
                                // row or entity can still qualify.
                                if (!isSuperPrimary) {
                                    continue;
                                }
                                
                                // Default label and number come from the DataKind; the
                                // type-specific label below replaces the label when it can be
                                // built.
                                sLabel = ContactsUtils.buildActionString(context, datakind, entryValues, false);
                                sData = (ContactsUtils.buildDataString(context, datakind, entryValues));
                                if(entryValues.containsKey(Phone.TYPE)) {
                                   try {
                                        int phoneType = entryValues.getAsInteger(Phone.TYPE);
                                        // Custom type: the row's label is placed in the
                                        // call_custom pattern, or the generic custom string when
                                        // that label is empty; any other type maps to its standard
                                        // label resource.
                                        if (phoneType == Phone.TYPE_CUSTOM) {
                                            String customType = null;
                                            if(entryValues.containsKey(Phone.LABEL)) {
                                                String customLabel = entryValues.getAsString(Phone.LABEL);
                                                if (!TextUtils.isEmpty(customLabel)) {
                                                    customType = customLabel;
                                                }
                                            }

                                            if (TextUtils.isEmpty(customType)) {
                                                customType = context.getString(R.string.st_custom);
                                            }

                                            sLabel = String.format(context.getString(R.string.call_custom), customType);
                                        } else {
                                            sLabel = context.getResources().getString(ContactsUtils.getPhoneTypeLabelResource(Integer.valueOf(phoneType)));
                                        }
                                    } catch (Exception e) {
                                        // Any failure leaves the DataKind label in place; it is
                                        // logged only in debug builds.
                                        if (DEBUG) {
                                            Log.w(TAG, "build action string fail");
                                        }
                                    }
                                }
                                
                                // Final copy of the number, captured by both click listeners
                                // below.
                                final String NUMBER = sData;           
                                View v = inflater.inflate(R.layout.specific_event_dialog_button_layout, null);    
                                HtcRimButton button = (HtcRimButton) v.findViewById(R.id.Button);
                                if (button != null) {
                                    button.setText(sLabel);                        
                                    button.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            // Places the call with the privileged call action on a
                                            // dial URI built from the number, passing the contact
                                            // id and display name as extras, then dismisses the
                                            // dialog.
                                            Uri uri = DialUtils.makeDialUri(NUMBER);
                                            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
                                            intent.putExtra("personId", contactId);
                                            intent.putExtra("name", displayName);
                                            ContactsUtils.makePhoneCall(context, intent);

                                            dialog.dismiss();
                                        }
                                    });
                                }
                                // Each button is inserted at the shared index, which then
                                // advances.
                                addView(viewHolder, v, viewIndex);
                                
                                v = inflater.inflate(R.layout.specific_event_dialog_button_layout, null);    
                                HtcRimButton smsButton = (HtcRimButton) v.findViewById(R.id.Button);
                                if (smsButton != null) {
                                    smsButton.setText(R.string.va_new_message);                          
                                    smsButton.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {
                                            // Opens a new message to the same number through the
                                            // sms scheme.
                                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                                    "sms", NUMBER, null));
                                            context.startActivity(intent);
                                            
                                            dialog.dismiss();
                                        }
                                    });
                                }                  
                                addView(viewHolder, v, viewIndex);
                                // Both phone buttons count as actions, so Cancel keeps its label.
                                containButton = true;
                                
                            } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                // Same super-primary rule as for phones: a skipped email row
                                // leaves the mimetype open for a later one.
                                if (!isSuperPrimary) {
                                    continue;
                                }
                                
                                sLabel = ContactsUtils.buildActionString(context, datakind, entryValues, false);
                                sData = (ContactsUtils.buildDataString(context, datakind, entryValues));
                                if(entryValues.containsKey(Email.TYPE)) {
                                    try {
                                        // Only a custom type with a label key changes the label: a
                                        // non-empty label fills email_custom, and an empty one
                                        // falls back to the plain send-mail string; other types
                                        // keep the DataKind label.
                                        if (entryValues.getAsInteger(Email.TYPE) == Email.TYPE_CUSTOM
                                                && entryValues.containsKey(Email.LABEL)) {
                                            String label = entryValues.getAsString(Email.LABEL);
                                            
                                            if (!TextUtils.isEmpty(label)) {
                                                sLabel = context.getResources().getString(R.string.email_custom, label);
                                            } else {
                                                sLabel = context.getResources().getString(R.string.va_send_mail);                           
                                            }
                                        }
                                    } catch (Exception e) {
                                        if (DEBUG) {
                                            Log.w(TAG, "build action string fail");
                                        }
                                    }
                                }
                                
                                // With a display name the address is combined with it by
                                // MailUtils; without one the bare address is used.
                                String emailAddress = TextUtils.isEmpty(displayName) ? sData
                                        : MailUtils.getWellFormedEmailAddress(displayName.toString(), sData);
                                final String EMAIL = emailAddress;
                                
                                View v = inflater.inflate(R.layout.specific_event_dialog_button_layout, null);
                                HtcRimButton button = (HtcRimButton) v.findViewById(R.id.Button);
                                if (button != null) {
                                    button.setText(sLabel);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View view) {         
                                            // The address goes into a mailto URI for
                                            // ACTION_SENDTO, with an extra type_mail flag set to
                                            // true.
                                            String mailTo = String.format("mailto:%s", EMAIL);
                                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo));
                                            intent.putExtra("type_mail", true);
                                            context.startActivity(intent);

                                            dialog.dismiss();
                                        }
                                    });
                                }
                                addView(viewHolder, v, viewIndex);
                                containButton = true;
                                
                            } else {
                                    if(DEBUG) {
                                        Log.i(TAG, "mimetype: " + mimetype + ", datakind.actionBodySocial: " + datakind.actionBodySocial + ", type: " + type);
                                    }
                                    
                                    // Other mimetypes produce a greeting button only for
                                    // birthdays, only when the kind is marked actionBodySocial,
                                    // and only if a package manager is available.
                                    if (datakind.actionBodySocial && pm != null && type == TYPE_BIRTHDAY) {   
                                        // Looks for activities that accept a send-to on this data
                                        // row's URI.
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                        List<ResolveInfo> matches = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY
                                                | PackageManager.GET_META_DATA); //activityInfo.metaData is only filled in with GET_META_DATA

                                        if (matches != null && matches.size() > 0) {
                                            // The first match is used; its label is the app's own
                                            // label unless its meta-data supplies a birthday
                                            // greeting string id.
                                            final ResolveInfo bestResolve = matches.get(0);
                                            final ActivityInfo activityInfo = bestResolve.activityInfo;
                                            CharSequence label = bestResolve.loadLabel(pm);
                                            if (activityInfo != null) {
                                                Bundle metaData = activityInfo.metaData;
                                                if (metaData != null) {
                                                    // When meta-data exists, the label is reloaded from
                                                    // that app's resources with this id, which is 0 when
                                                    // the key is absent.
                                                    int id = metaData.getInt("com.htc.contacts.BirthdayGreetingMessageId", 0);
                                                    if(activityInfo.packageName != null) {
                                                        label = pm.getText(activityInfo.packageName, id, activityInfo.applicationInfo);
                                                    }
                                                }
                                            }
                                            
                                            // Fallback text for the button, built from the
                                            // DataKind.
                                            CharSequence sequence = ContactsUtils.buildActionString(context, datakind, entryValues, false);     
                                            View v = inflater.inflate(R.layout.specific_event_dialog_button_layout, null);    
                                            HtcRimButton button = (HtcRimButton) v.findViewById(R.id.Button);
                                            if (button != null) {   
                                                // A non-empty label from the resolved activity wins;
                                                // otherwise the DataKind action string is shown.
                                                if(!TextUtils.isEmpty(label)) {
                                                    sequence = label;       
                                                }
                                                button.setText(sequence);
                                                button.setOnClickListener(new View.OnClickListener() {
                                                    public void onClick(View view) {
                                                        // Starts the same send-to intent that was resolved
                                                        // above, then dismisses the dialog.
                                                        context.startActivity(intent);

                                                        dialog.dismiss();
                                                    }
                                                });
                                            }
                                            addView(viewHolder, v, viewIndex);
                                            containButton = true;
                                        }
                                    }
                            }
                            
                            // Reached for every row that got past the early skips, so the mimetype
                            // is marked handled even when the social branch found no match or
                            // added nothing.
                            bundle.putBoolean(mimetype, true);
                        }                    
                    }                     
                }
            
                // Reached only when the holder view exists; the relabel also needs the dialog to
                // be an HtcAlertDialog with a negative button.
                if(!containButton && dialog != null) {
                    if(HtcAlertDialog.class.isInstance(dialog)) { //nothing needs to choose, make the single button "Cancel" to "Okay" 
                        HtcAlertDialog alertDialog = (HtcAlertDialog)dialog;
                        Button cancelButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        if(cancelButton != null) {
                            cancelButton.setText(R.string.va_ok);
                        }
            
                    }            
                }
            }
        }
    }
    
    //viewIndex[0]: if a child already sits at the index (e.g. a divider), insert after it and skip two positions
    private static void addView(ViewGroup viewGroup, View view, int[] index) {
        // ViewGroup.getChildAt returns null for an index outside the children, so after the holder
        // is cleared the index normally equals the child count; for example, starting from 0 the
        // first button goes to position 0 and the index becomes 1.
        if(viewGroup != null) {
            boolean hasChild = viewGroup.getChildAt(index[0]) != null;
            if(hasChild) {
                // An existing child keeps its slot; the new view goes right after it and the index
                // moves past both, for example from 1 to 3.
                viewGroup.addView(view, index[0] + 1);
                index[0] += 2;
            } else {
                // No child at the index, so the view takes that slot and the index advances by
                // one.
                viewGroup.addView(view, index[0]);
                index[0]++; //go next
            }
        }
    }
}
