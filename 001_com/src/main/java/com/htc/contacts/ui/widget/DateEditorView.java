/*
 * Edits a single date value of a contact data row. setValues binds the row, reads the first field
 * of the data kind, parses its RFC 3339 style text into a Calendar and shows it formatted on the
 * data button. Tapping the button opens a DatePickerDialog whose result comes back through a
 * weakly held listener to setDate. setDate writes a date-only string back into the entry, adds a
 * millisecond value for two account types, and re-runs setValues to refresh the display. A label
 * button picks among valid EditTypes, optionally with a custom label, and a delete button marks
 * the entry deleted and removes the view.
 */
package com.htc.contacts.ui.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.contacts.model.AccountType.EditField;
import com.htc.contacts.model.AccountType.EditType;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.Editor;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.EntityModifier;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcIconButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Custom view for an entry in the {@link EditorGroup}. Choose Data view.
 * 
 */
public class DateEditorView extends RelativeLayout implements Editor, View.OnClickListener, EditorElement {
	
    protected static final boolean SECURITY_DEBUG = false;
    private final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final int RES_LABEL_ITEM = 100;
    protected static final int INPUT_TYPE_CUSTOM = EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS;
    protected static final int RES_FIELD = R.layout.specific_item_editor_field;
    protected static String TAG = "DateEditorView";
    protected boolean mHideOptional = true;
    private static final int YEAR_BEGIN = 1902;
    private static final int YEAR_END = 2099;
    
    protected LayoutInflater mInflater;
    protected EditorListener mListener;
    protected EntityDelta.ValuesDelta mEntry;
    protected DataKind mKind;
    /** Currently selected {@link EditType} */
    protected EditType mType;
    /** Label view to handle changing types */
    protected TextView mLabel;
    /** Close button for the field */
    protected HtcIconButton mClose;

    /** Button for data picking */
    protected TextView mButton;
    private int DATA_PICK_HINT = R.string.ContactEntryDatePickHint;

    private Calendar mCalendar = null;
    protected EntityDelta mState;
    
    protected String mDate;
    
    /** Type waiting for a custom label */
    private EditType mPendingType;

    /**
     * Date parts kept between picker openings; setDate stores the picker's zero-based month here,
     * which is why toString adds one, e.g. year 2020, month 0, day 5 prints 2020/1/5.
     */
    private static class HtcEventData {
		public int year;
		public int month;
		public int day;
		public long millonSecond;
    	@Override
		public String toString() {
    		return "[(" + millonSecond + ") " + year + "/" + (month + 1) + "/" + day + "]";
    	}
	}

    public DateEditorView(Context context) {
        super(context);
    }

    public DateEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
    
    /**
     * Looks up the child views after inflation and routes all three clicks to onClick; the layout
     * must contain edit_label, edit_delete and data or these calls throw.
     */
    @Override
    protected void onFinishInflate() {
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        mLabel = (TextView)findViewById(R.id.edit_label);
        
    	mLabel.setOnClickListener(this);
        mClose = (HtcIconButton)findViewById(R.id.edit_delete);
        mClose.setIconResource(ResourcesUtils.ButtonIcon.getDeleteIcon());
        mClose.setTextSize(0f);
        mClose.setOnClickListener(this);
        mButton = (TextView)findViewById(R.id.data);
        mButton.setOnClickListener(this);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setEditorListener(EditorListener listener) {
        mListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    public void setDeletable(boolean deletable) {
        // INVISIBLE rather than GONE keeps the button's space in the layout, so rows do not shift
        // when deletability changes.
        mClose.setVisibility(deletable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Prepare the given button to be shown along with the selected {@link EditType}.
     */
    private void rebuildLabel() {
        // A missing type shows a fixed placeholder string; otherwise a non-null text stored in the
        // type's custom column takes precedence over the type's label resource.
        if (mType == null) {
            mLabel.setText(R.string.unknown_contacts);
        } else {
            if (mType.customColumn != null) {
                // Show custom label if requested
                final String customText = mEntry.getAsString(mType.customColumn);
                if (customText != null) {
                    mLabel.setText(customText);
                    return;
                }
            }
            mLabel.setText(mType.labelRes);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onFieldChanged(String column, String value) {
        // Writes straight into the entry delta; setDate uses this for both the date and the
        // millisecond column, and the button only changes when setValues runs again.
        mEntry.put(column, value);
    }

    /**
     * Refreshes the displayed values from {@link #mKind}, {@link #mEntry} and
     * {@link #mState}.
     */
    private void rebuildValues() {
        setValues(mKind, mEntry, mState);
    }

    /**
     * {@inheritDoc}
     */
    public void setValues(DataKind kind, ValuesDelta entry, EntityDelta state) {
    	setValues(kind,entry,state,false);
    }
    
    public void setValues(DataKind kind, ValuesDelta entry, EntityDelta state, boolean drawAnimation) {
        mKind = kind;
        mEntry = entry;
        mState = state;
        
        // The fields are stored before this check, so label and delete actions still see the entry
        // even when the view is hidden.
        if (!entry.isVisible()) {
            // Hide ourselves entirely if deleted
            setVisibility(View.GONE);
            return;
        } else {
            // Make sure we're visible
            setVisibility(View.VISIBLE);
        }
        
        // Prepare label button
        final boolean hasType = EntityModifier.hasEditTypes(kind);
        mLabel.setVisibility(hasType ? View.VISIBLE : View.GONE);
        if (hasType) {
            // mType is only refreshed when the kind has edit types; otherwise it keeps whatever
            // value it held before.
            mType = EntityModifier.getCurrentType(entry, kind);
            rebuildLabel();
        }

        //prepare input date field, the date is kept in the first field
        Iterator<EditField> fields = kind.fieldList.iterator();
        if (fields.hasNext()) {
            EditField field = fields.next();
            String column = field.column;
            // Only the first field of the kind is read. parseData returns null just when this text
            // is null, so a present but unparseable string still yields a Calendar, left at the
            // current time, that is displayed.
            mDate = entry.getAsString(column);
            mCalendar = parseData(mDate);
            if(DEBUG) Log.v(TAG, "mCalendar: " + mCalendar);
            if(mCalendar !=null){
            	String dispaly = getShowDateString(mCalendar);
            	mButton.setText(dispaly);
            }
            else{
            	ContentValues cv = entry.getAfter();
            	boolean hasAfter = cv!=null&&cv.size()>0;
            	if(mDate!=null) {
            		if (!hasAfter) {
            			mHtcEventData = obtainHtcEventData(entry, state); 
            		}
            		mCalendar = parseData(mDate);
                	String dispaly = getShowDateString(mCalendar);
            		mButton.setText(dispaly);
            	}else{
            		// A null date shows the pick hint instead of a formatted date.
            		mButton.setText(DATA_PICK_HINT);
            	}
            	
            }
            if(DEBUG) Log.v(TAG, "setValue: " + mDate);
        }
        // Read-only state disables the button here, and nothing in this class enables it again, so
        // a reused view stays disabled.
        if(state.isReadyOnly()){
        	mButton.setEnabled(false);
        }
        //init the content description when set values
        if(mKind != null){
        	// Only event kinds get a spoken description for the delete button.
        	String type = mKind.mimeType;
        	if(Event.CONTENT_ITEM_TYPE.equals(type)){
        		mClose.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_delete_event));
        	}
        }
    }

    /**
     * Prepare dialog for entering a custom label.
     */
    private Dialog createCustomDialog() {
    	final HtcAutoCompleteTextView customType = new HtcAutoCompleteTextView(getContext());
        
        customType.setInputType(INPUT_TYPE_CUSTOM);
        customType.requestFocus();
        final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getContext());
        builder.setTitle(R.string.customLabelPickerTitle);
        builder.setView(customType);
        builder.setPositiveButton(R.string.va_ok,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final String customText = customType.getText().toString().trim();
                // The typed text is trimmed; blank input, like Cancel, leaves mType, the entry and
                // mPendingType unchanged.
                if (!TextUtils.isEmpty(customText)) {
                    // Try saving this as the new custom label
                    mType = mPendingType;
                    mPendingType = null;
                    mEntry.put(mKind.typeColumn, mType.rawValue);
                    mEntry.put(mType.customColumn, customText);
                    rebuildLabel();
                }
            }
        });
        builder.setNegativeButton(R.string.va_cancel, null);
        return builder.create();
    }

    /**
     * Prepare dialog for picking a new {@link Editor} label. This dialog is
     * limited to the valid types as determined by
     * {@link EntityModifier#getValidTypes(EntityDelta, DataKind, EditType)}.
     */
    public Dialog createLabelDialog() {
        // Build list of valid types, including the current value
        final List<EditType> validTypes = EntityModifier.getValidTypes(mState,
                mKind, mType);

        
        final Context androidContext = new ContextThemeWrapper(getContext(),
				android.R.style.Theme_Light);
		mInflater.cloneInContext(androidContext);
        
        // Each row is an HtcListItemBuilder showing the type's label as primary text with the
        // second line hidden; a recycled row is reused as is.
        final ListAdapter typeAdapter = new ArrayAdapter<EditType>(getContext(),
                RES_LABEL_ITEM, validTypes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if(convertView == null) {
                	convertView = new HtcListItemBuilder(getContext(), RES_LABEL_ITEM);
                }
                HtcListItem2LineTextIcon view = null;
                if(convertView != null) {
                	view = ((HtcListItemBuilder) convertView).get2LineText();
                }
                if(view != null) {
			        final EditType type = getItem(position);
			        view.setPrimaryText(type.labelRes);
			        view.setSecondaryTextVisibility(View.GONE);
				}
                return convertView;
            }
        };

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Handle selection through saving clicked EditType
                if (validTypes.get(which).customColumn != null) {
                    // Create dialog for eventual custom label
                    mPendingType = validTypes.get(which);
                    createCustomDialog().show();
                } else {
                    // Otherwise the pick takes effect at once and only the type column is written.
                    mType = validTypes.get(which);
                    mEntry.put(mKind.typeColumn, mType.rawValue);
                    rebuildLabel();
                }
            }
        };

        final HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getContext());
        builder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builder.setTitle(R.string.selectLabel);
        // Item 0 is shown as checked regardless of which type is current.
        builder.setSingleChoiceItems(typeAdapter, 0, clickListener);
        return builder.create();
    }

    public void onClick(View view) {
    	int id = view.getId();
    	if (id == R.id.edit_label) {
    		//show label configuration window
    		createLabelDialog().show();
    	} else if (id == R.id.data) {
    		dataAction();
    	} else if (id == R.id.edit_delete) {
    		// Keep around in model, but mark as deleted
    		mEntry.markDeleted();
    		ViewGroup p = (ViewGroup) getParent();
    		p.removeView(this);
    		if(mListener!=null){
    			mListener.onDeleted(this);
    		}
    	}
    }
    
    /**
     * Returns null only for a null string. Any other input gets a Calendar from getInstance, which
     * parseEventUsingCalendar overwrites on success and leaves at the current moment on failure.
     */
    private Calendar parseData(String date) { 
        Calendar  calendar = null;
        if(date != null) {
            calendar = Calendar.getInstance();
            parseEventUsingCalendar(date,calendar);
        }
        return calendar;
    }
    
    private String getShowDateString(Calendar date){
    	// Formats from the calendar's millisecond instant, so its time zone and time of day affect
    	// the result.
    	String dispalyDate = ContactsUtils.getDateCompleteString(getContext(), date.getTimeInMillis());
        return dispalyDate;
    }
    
    /**
     * set(year, month, day) changes only the date fields, so the hour, minute and second of the
     * call's moment remain; the zone is the one Time reports as current.
     */
    private Calendar obtainCalendar(int year, int month, int day, EntityDelta state) {
    	// state is not used
    	TimeZone timezone = TimeZone.getTimeZone(Time.getCurrentTimezone());
    	Calendar cal = Calendar.getInstance(timezone);
    	cal.set(year, month, day); 
    	return cal;
    }
    
    private String generateFormat3339DateString(Calendar cal, int year, int month, int day, EntityDelta state, boolean isIncludungTimezone) {
    	// state is not used
    	String result = null;
    	
    	TimeZone timezone = TimeZone.getTimeZone(Time.getCurrentTimezone());
    	long cal_millisecond = cal.getTimeInMillis();
		// The offset is taken at the calendar's instant, so daylight saving on that date is
		// included.
		int gmtoff = timezone.getOffset(cal_millisecond); // accounting for DaylightSaving already
    	
    	Time time = new Time(timezone.getID());
    	// With false the all-day form of format3339 prints only the date, e.g. 2020, 0, 5 gives
    	// 2020-01-05; true instead gives the full timestamp with the offset set above.
    	time.set(day, month, year); // date-only
    	time.gmtoff = gmtoff / 1000;
    	if(isIncludungTimezone) {
    		result = time.format3339(false);
    	}else {
    		result = time.format3339(true);
    	}
    	return result;
    }
    
	private void dataAction() {
		// Show a date picker for the current value
		
		Calendar cal = parseData(mDate);
		// The picker is seeded from 1970-01-01, then from the stored date, then from mHtcEventData
		// when present, so the last picked date takes precedence over the stored text.
		int year = 1970;
		int month = Calendar.JANUARY;// months start with 0
		int day = 1;
		if( cal != null) {
            year = cal.get( Calendar.YEAR);
            month = cal.get( Calendar.MONTH);
			day = cal.get( Calendar.DAY_OF_MONTH);
        }
		if(mHtcEventData != null){
			year = mHtcEventData.year;
			month = mHtcEventData.month;
			day = mHtcEventData.day;
		}
    	
        // Any open picker is dismissed first so at most one is tracked in mDatePickerDialog.
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.dismiss();
        }
        // A failure while constructing the dialog is swallowed and simply leaves no dialog shown.
        try {
        	mDatePickerDialog = createDatePickerDialog(year, month, day);
        } catch (Exception e) {
        	mDatePickerDialog = null;
        }
        if (mDatePickerDialog != null) {
        	mDatePickerDialog.show();
        }
	}
	
	/**
	 * Element type 0; DropdownEditorView reports 1 by default.
	 */
	public int getElementType() {
		return 0;
	}

	/**
	 * Set by setDate on each pick and read by dataAction, where it overrides the stored date.
	 */
	private HtcEventData mHtcEventData;
	
	/**
	 * Holds the editor weakly so an open dialog does not keep the view alive; if the view has been
	 * collected, the picked date is dropped.
	 */
	private static class EditorDateSetListener implements
			DatePickerDialog.OnDateSetListener {
		WeakReference<DateEditorView> ref;

		public EditorDateSetListener(DateEditorView editor) {
			ref = new WeakReference<DateEditorView>(editor);
		}
		public void onDateSet(DatePicker view, int year, int month, int day) {
			DateEditorView editor = ref.get();
			if (editor != null) {
				// Uses the state bound by the last setValues call, so the account check in setDate
				// sees that state.
				editor.setDate(year, month, day, editor.mState);
			}
		}		
	}

	private DatePickerDialog mDatePickerDialog;
	
	@Override
	public void setEditorDispaly(EditorItemDisplay displayer) {
	}
    
    private DatePickerDialog createDatePickerDialog(int year, int month, int day) {    	
    	
		// The theme wrapper gives the picker the platform's Material light dialog theme
		// independent of the host theme.
		DatePickerDialog datePickerDialog = new DatePickerDialog(new ContextThemeWrapper(getContext(), android.R.style.Theme_Material_Light_Dialog),					
				new EditorDateSetListener(this), year, month, day);
		
        return datePickerDialog;
	}

	void setDate(int year, int month, int day, EntityDelta state){
		if ( mHtcEventData == null) {
			mHtcEventData = new HtcEventData();
		}
		mHtcEventData.year = year;
		mHtcEventData.month = month;
		mHtcEventData.day = day;
		
		// needMS marks the accounts that also receive the date as milliseconds.
		boolean needMS = false;
		Calendar cal = obtainCalendar(year, month, day, state);
		ValuesDelta values = state.getValues();
		
		if(mCalendar==null){
			mCalendar = Calendar.getInstance();
		}
		// clear() zeroes every field, so after set(year, month, day) the calendar holds local
		// midnight in the default zone, e.g. picking 2020, 0, 5 yields the instant of 2020-01-05
		// 00:00 local time.
		mCalendar.clear();
		mCalendar.setTimeZone(TimeZone.getDefault());
		mCalendar.set(year, month, day);
		String type = values.getAsString(RawContacts.ACCOUNT_TYPE);
		String dateFormat3339 = null;
		if(type != null && (type.equals("com.htc.android.mail.eas") || type.equals("com.htc.android.pcsc"))){
			needMS = true;
			dateFormat3339 = generateFormat3339DateString(cal, year, month, day, state, false);
		} else {
			dateFormat3339 = generateFormat3339DateString(cal, year, month, day, state, false);
		}
		// the date is kept in the first field
		Iterator<EditField> fields = mKind.fieldList.iterator();
		if (fields.hasNext()) {
			String column = fields.next().column;
			onFieldChanged(column, dateFormat3339);
		}
		if(needMS){
			// also store the date in milliseconds
			long millions = mCalendar.getTimeInMillis();
			// The millisecond value comes from mCalendar, not from cal, so it is midnight in the
			// default zone rather than the current time of day.
			onFieldChanged("data12", new Long(millions).toString());
		}
		// Re-binding re-reads the entry, so the button shows the newly written date.
		rebuildValues();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismissing here keeps a picker from outliving the window the view was attached to.
		if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
			mDatePickerDialog.dismiss();
		}
	}
	
	@Override
	public void requestFocusEditableView() {
		if (mButton != null) {
			mButton.requestFocus();
		}
	}
	
	@Override
	public void setEditorMonitor(EditorMonitor monitor) {
	}
	
	private HtcEventData obtainHtcEventData(ValuesDelta entry, EntityDelta state) {
		// An entry whose _id is absent gets the default -1 and has no linked row, so null is
		// returned.
		int contactsDeltaId = entry.getAsInteger("_id", new Integer(-1));
		if (contactsDeltaId == -1) {
			return null;
		}
		
		HtcEventData updatedHtcEventData = null;
		
		// Scans the state's rows of a second event mime type for the first whose data3 matches
		// this entry's id; no match leaves null.
		ArrayList<ValuesDelta> htcEventValuesDeltaList = state.getMimeEntries("vnd.android.cursor.item/htc_event_v2");
		if(htcEventValuesDeltaList != null) {
			for (ValuesDelta htcEventValuesDelta : htcEventValuesDeltaList) {
				if (htcEventValuesDelta != null) {
					Long contactsReferId = htcEventValuesDelta.getAsLong("data3");
					if (contactsReferId == null) continue;
					
					// The Long is unboxed and compared numerically with the int, not by reference.
					if (contactsReferId == contactsDeltaId) {
						updatedHtcEventData = new HtcEventData();
						// Year, month and day come from data12, data13 and data14, each -1 when
						// absent; the milliseconds come from data4, 0 when absent.
						updatedHtcEventData.year = htcEventValuesDelta.getAsInteger("data12", new Integer(-1));
						updatedHtcEventData.month = htcEventValuesDelta.getAsInteger("data13", new Integer(-1));
						updatedHtcEventData.day = htcEventValuesDelta.getAsInteger("data14", new Integer(-1));
						
						Long millonSecond = htcEventValuesDelta.getAsLong("data4");
						updatedHtcEventData.millonSecond = millonSecond == null? 0 : millonSecond.longValue();
						
						return updatedHtcEventData;
					}
				}
			}
		} 	
		return updatedHtcEventData;
	}

	/**
	 * Returns true only for a year-month-day string. Any parse error is logged and leaves the
	 * calendar as it was, returning false.
	 */
	public static final boolean parseEventUsingCalendar(String timeInRfc3339, Calendar calendar) {
		boolean isFullDate = false;
		
	    try {
            if (TextUtils.isEmpty(timeInRfc3339)) {
            	throw new IllegalArgumentException("Illegal RFC3339 format");
            }
            
	        // the first-period process
	        int indexOfT = timeInRfc3339.indexOf("T");
	        // Everything from the first T on is dropped, so 2020-01-05T10:00:00Z parses as its
	        // date part; a T at index 0 is not treated as a separator.
	        String processStr = indexOfT > 0? timeInRfc3339.substring(0, indexOfT) : timeInRfc3339;

	        String[] splitStr = processStr.split("-");
	        if (splitStr.length == 3) { // date with year
	        	// 1990-05-17 splits into three parts and sets 17 May 1990 at 12:00:00.000, the
	        	// month converted to zero-based.
	        	calendar.set(Integer.parseInt(splitStr[0]), 
	        			   Integer.parseInt(splitStr[1]) - 1, 
	        			   Integer.parseInt(splitStr[2]),
	        			   12, 0, 0);
	        	calendar.set(Calendar.MILLISECOND, 0);
	        	isFullDate = true;
	        } else if (splitStr.length == 4) { // date without year, a placeholder year is used
	        	// A yearless form such as --05-17 splits into "", "", "05", "17", so month and day
	        	// come from indexes 2 and 3, 1972 stands in for the year, and isFullDate stays
	        	// false.
	        	int year = 1972;
	        	int month = Integer.parseInt(splitStr[2]);
	        	int day = Integer.parseInt(splitStr[3]);
	        	int hour = 12;
	        	int minute = 0;
	        	int second =0;
	        	
	        	calendar.set(year, month -1, day, hour, minute, second);
	        	calendar.set(Calendar.MILLISECOND, 0);
	        }
	    } catch (Exception e) {
	        Log.w(TAG, "parseEventUsingCalendar", e);
	    }
	    
	    return isFullDate;
	}
}
