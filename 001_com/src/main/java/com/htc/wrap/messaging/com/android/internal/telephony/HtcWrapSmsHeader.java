/*
 * Parses SMS user-data headers by calling the hidden SmsHeader.fromByteArray through reflection
 * and copying the result into plain public fields. The four hidden classes are resolved lazily.
 * Every constructor fills four static name-to-Field maps from the public fields of those classes.
 * The nested ConcatRef, PortAddrs and MiscElt wrappers read their values through those maps.
 * fromByteArray is the entry point: it looks up the static method, invokes it and wraps a non-null
 * result, returning null when the class, method or parse result is missing.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class HtcWrapSmsHeader {
	private static String SMS_HEADER = "com.android.internal.telephony.SmsHeader";
	private static String PORT_ADDRS = SMS_HEADER + "$PortAddrs";
	private static String CONCAT_REF = SMS_HEADER + "$ConcatRef";
	private static String MISE_ELT = SMS_HEADER + "$MiscElt";
	
	private static Class<?> sClass                            = null;
	private static Class<?> sClass_PortAddrs                  = null;
	private static Class<?> sClass_ConcatRef                  = null;
	private static Class<?> sClass_MiscElt                    = null;
	
	private static Method sMethod_fromByteArray = null;
	
	/**
	 * Each map caches one hidden class's public fields by name; it is filled on the first
	 * construction that finds it empty and stays empty if that class could not be loaded.
	 */
	private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();
	private static HashMap<String, Field> sFieldsMap_PortAddrs = new HashMap<String, Field>();
	private static HashMap<String, Field> sFieldsMap_ConcatRef = new HashMap<String, Field>();
	private static HashMap<String, Field> sFieldsMap_MiscElt = new HashMap<String, Field>();
	
	/**
	 * The hidden SmsHeader this wrapper copied from; it stays null for headers made with the
	 * public constructor.
	 */
	private Object mSmsHeaderObj = null;
	
	public ConcatRef concatRef;
    public PortAddrs portAddrs;
    /**
     * Never null; it stays empty when the header has no misc elements or the list field could not
     * be read.
     */
    public ArrayList<MiscElt> miscEltList = new ArrayList<MiscElt>();
	
    /**
     * Only resolves classes that are still null, so a class missing on one try is looked up again
     * whenever its getter is next called.
     */
    private static void loadClasses() {
    		if (sClass == null) {
    			sClass = HtcWrapUtils.classForName(SMS_HEADER);
    		}
        
    		if (sClass_PortAddrs == null) {
			sClass_PortAddrs = HtcWrapUtils.classForName(PORT_ADDRS);
		}
    		
    		if (sClass_ConcatRef == null) {
			sClass_ConcatRef = HtcWrapUtils.classForName(CONCAT_REF);
		}
    		
    		if (sClass_MiscElt == null) {
			sClass_MiscElt = HtcWrapUtils.classForName(MISE_ELT);
		}
    }
    
    /**
     * Must run before any wrapper reads a value, because getFieldValue consults only these maps;
     * the public constructor calls it on every construction, and getFields skips maps already
     * filled.
     */
    private static void loadFeidlds() {
    		getFields(getSmsHeaderClass(), sFieldsMap);
    		
    		getFields(getPortAddrsClass(), sFieldsMap_PortAddrs);
    	
    		getFields(getConcatRefClass(), sFieldsMap_ConcatRef);
    	
    		getFields(getMiscEltClass(), sFieldsMap_MiscElt);
    }
    
    
    private static Class<?> getSmsHeaderClass() {
    		if (sClass == null) {
  			loadClasses();
  		}
    		return sClass;
    }
    
    private static Class<?> getPortAddrsClass() {
		if (sClass_PortAddrs == null) {
			loadClasses();
		}
		return sClass_PortAddrs;
    }
    
    private static Class<?> getConcatRefClass() {
		if (sClass_ConcatRef == null) {
			loadClasses();
		}
		return sClass_ConcatRef;
    }
    
    private static Class<?> getMiscEltClass() {
		if (sClass_MiscElt == null) {
			loadClasses();
		}
		return sClass_MiscElt;
    }
    
    private static Method getMethod(String name, Class<?>... parameterTypes) {
    		return (getSmsHeaderClass() == null) ? null :
    				HtcWrapUtils.getMethod(getSmsHeaderClass(), name, parameterTypes);
    }
    
    /**
     * Fills the map only when it is empty, so later calls are cheap and keep the first contents;
     * Class.getFields returns public fields, inherited ones included.
     */
    private static void getFields(Class<?> cls , HashMap<String, Field> fldMap) {
    		if ((cls != null) && (fldMap != null) && fldMap.isEmpty()) {
    			Field[] flds = cls.getFields();
    			if (flds != null) {
    				Field fld = null;
    	    			for (int i = 0, len = flds.length; i < len; i++) {
    	    				fld = flds[i];
    	    				if (fld != null) {
    	    					fldMap.put(fld.getName(), fld);
    	    				}
    	    			}
    			}
    		}
    }
    
    /**
     * Returns null when the name is not in the map or the field reads as null, so callers keep
     * Java defaults (0, false, null) for anything unreadable.
     */
    private static Object getFieldValue(HashMap<String, Field> fldMap, String fldName, Object obj) {
    		
    		Field fld = fldMap.get(fldName);
		Object fvalue = null;
		if (fld != null){
	    		fvalue = HtcWrapUtils.getFieldValue(fld, obj);
	    		if (fvalue != null) {
	    			return fvalue;
	    		}
		}
		return null;
    }
    
    public HtcWrapSmsHeader() {
    	loadFeidlds();
    }
    
    /**
     * Each nested wrapper is built only when its hidden field is non-null; for example, a header
     * without port addressing leaves portAddrs null.
     */
    private HtcWrapSmsHeader(Object obj) {
    		this();
		mSmsHeaderObj = obj;
		Object fvalue = getFieldValue(sFieldsMap, "concatRef", mSmsHeaderObj);
		if (fvalue != null) {
			concatRef = new HtcWrapSmsHeader.ConcatRef(fvalue);
		}
		fvalue = getFieldValue(sFieldsMap, "portAddrs", mSmsHeaderObj);
		if (fvalue != null) {
			portAddrs = new HtcWrapSmsHeader.PortAddrs(fvalue);
		}
		fvalue = getFieldValue(sFieldsMap, "miscEltList", mSmsHeaderObj);
		if (fvalue != null) {
			// Null entries are skipped, so the wrapped list can be shorter than the source list: a
			// source of three items with one null yields two MiscElt objects.
			ArrayList<Object> list = (ArrayList<Object>)fvalue;
			for (int i = 0, len = list.size(); i < len; i++) {
				Object ieObj = list.get(i);
				if (ieObj != null) {
					miscEltList.add(new HtcWrapSmsHeader.MiscElt(ieObj));
				}
			}
		}
    }

	public static class MiscElt {
		public byte[] data;
		public int id;
		private MiscElt(Object obj) {
			if (obj != null) {
				Object fvalue = getFieldValue(sFieldsMap_MiscElt, "id", obj);
				if (fvalue != null) {
					id = ((Integer)fvalue).intValue();
				}
				fvalue = getFieldValue(sFieldsMap_MiscElt, "data", obj);
				if (fvalue != null) {
					data = (byte[])fvalue;
				}
			}
			
		}
	}

	public static class ConcatRef {
		public boolean isEightBits;
		public int msgCount;
		public int refNumber;
		public int seqNumber;
		
		private ConcatRef(Object obj) {
			if (obj != null) {
				// Each field is read on its own; one that cannot be found keeps its default, so a
				// missing refNumber stays 0 while the other fields are still copied.
				Object fvalue = getFieldValue(sFieldsMap_ConcatRef, "refNumber", obj);
				if (fvalue != null) {
					refNumber = ((Integer)fvalue).intValue();
				}
				fvalue = getFieldValue(sFieldsMap_ConcatRef, "seqNumber", obj);
				if (fvalue != null) {
					seqNumber = ((Integer)fvalue).intValue();
				}
				fvalue = getFieldValue(sFieldsMap_ConcatRef, "msgCount", obj);
				if (fvalue != null) {
					msgCount = ((Integer)fvalue).intValue();
				}
				fvalue = getFieldValue(sFieldsMap_ConcatRef, "isEightBits", obj);
				if (fvalue != null) {
					isEightBits = ((Boolean)fvalue).booleanValue();
				}
			}
		}
	}

	
	public static class PortAddrs {
		public boolean areEightBits;
		public int destPort;
		public int origPort;
		private PortAddrs(Object obj) {
			if (obj != null) {
				Object fvalue = getFieldValue(sFieldsMap_PortAddrs, "destPort", obj);
				if (fvalue != null) {
					destPort = ((Integer)fvalue).intValue();
				}
				fvalue = getFieldValue(sFieldsMap_PortAddrs, "origPort", obj);
				if (fvalue != null) {
					origPort = ((Integer)fvalue).intValue();
				}
				fvalue = getFieldValue(sFieldsMap_PortAddrs, "areEightBits", obj);
				if (fvalue != null) {
					areEightBits = ((Boolean)fvalue).booleanValue();
				}
			}
		}
	}
	
	/**
	 * The Method is cached once found; a failed lookup leaves it null and is retried on the next
	 * call, and data goes to the hidden method unchanged.
	 */
	public static HtcWrapSmsHeader fromByteArray(byte[] data) {
		if (sMethod_fromByteArray == null) {
			sMethod_fromByteArray = getMethod("fromByteArray", byte[].class);
		}
		HtcWrapSmsHeader smsHeader = null;
		if (sMethod_fromByteArray != null) {
			Object smsHeaderObj = HtcWrapUtils.invokeMethod(sMethod_fromByteArray, null, new Object[] {data});
			if (smsHeaderObj != null) {
				smsHeader = new HtcWrapSmsHeader(smsHeaderObj);
			}
		}
		return smsHeader;
	}

}
