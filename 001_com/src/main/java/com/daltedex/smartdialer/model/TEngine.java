/*
 * Loads a native library picked by CPU architecture, starts it, and feeds it a phone-number
 * attribute image, then serves as a process-wide singleton for dialer queries, formatting,
 * caller-id and yellow-page work. Most public methods wrap their native call in a command object
 * and run it through executeCmd. executeCmd runs one command at a time under a single lock and
 * refuses commands that don't fit two static flags. init must succeed before getInst returns an
 * instance. createYellowPage must run before query, caller-id and scope commands will execute.
 * Option, roaming, shop and ensureAttr calls go to native code directly, without the lock.
 */
package com.daltedex.smartdialer.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.daltedex.smartdialer.model.provider.ISearchResult;
import com.daltedex.smartdialer.utils.HardwareUtils;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer.yellowpage.ShopDetail;
import com.daltedex.smartdialer.yellowpage.ShopSortResultItem;
import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TEngine {

	public static final int SIM_DEFAULT = 0;
	public static final int SIM_SLOT_1 = 1;
	public static final int SIM_SLOT_2 = 2;
	public static final String IMG_NAME = "PhoneNumberAttr.img";
	/**
	 * Volatile so the double-checked locking in init never hands another thread a partly built
	 * instance.
	 */
	private static volatile TEngine sInst;
	/**
	 * Static flag read and written only inside executeCmd under mLock. The method isInitialized()
	 * does not read it; that method checks sInst instead.
	 */
	private static boolean isInitialized = false;
	/**
	 * Set by a create-yellow-page command and cleared by a close command. Query, scope and
	 * caller-id commands are skipped while it is false.
	 */
	private static boolean isDataInitialized = false;

	private static final int OPTION_COUNTRY = 0;
	private static final int OPTION_AREACODE = 1;
	private static final int OPTION_OPERATOR = 2;
	private static final int OPTION_OPERATORNAME = 3;

	public static final int SEARCH_DIAL = 1;
	public static final int SEARCH_YELLOW_PAGE = 2;
	public static final int SEARCH_CONTACT = 3;
	public static final int SEARCH_SHOP_ID = 5;
	public static final int SEARCH_SHOP_CHILDREN = 6;
	public static final int SEARCH_YELLOW_PAGE_EXTEND = 7;
	public static final int SEARCH_CLASSIFY = 8;
	
	/**
	 * One lock shared by every command sent through executeCmd, so native calls made that way
	 * never overlap between threads.
	 */
	private ReentrantLock mLock = new ReentrantLock();
	
	private TEngine(Context context, String soPath, String attrpath) throws UnsatisfiedLinkError, Exception {
		// Only the exact string "x64" selects the libraries with the _x64 suffix; any other
		// architecture loads the plain module.
		if(HardwareUtils.getCpuArchitecture().equals("x64")){
			if(soPath==null){
				System.loadLibrary("smartdialer_oem_module_x64");
			}else{							
				String fullFilePath=null;
				// Joins the directory and file name with exactly one slash. For example,
				// "/data/lib" and "/data/lib/" both become
				// "/data/lib/libsmartdialer_oem_module_x64.so".
				if(soPath.endsWith("/")){
					fullFilePath=soPath+"libsmartdialer_oem_module_x64.so";
				}else{
					fullFilePath=soPath+"/libsmartdialer_oem_module_x64.so";
				}
				File file=new File(fullFilePath);
				// A missing file falls back to loading by name from the default library path. If
				// that also fails, the UnsatisfiedLinkError reaches init, which returns false.
				if(file.exists()){
					System.load(fullFilePath);		
				}else{
					System.loadLibrary("smartdialer_oem_module_x64");
				}
			}
		}else{
			if(soPath==null){
				System.loadLibrary("smartdialer_oem_module");
			}else{
				String fullFilePath=null;
				if(soPath.endsWith("/")){
					fullFilePath=soPath+"libsmartdialer_oem_module.so";
				}else{
					fullFilePath=soPath+"/libsmartdialer_oem_module.so";
				}
				File file=new File(fullFilePath);
				if(file.exists()){
					System.load(fullFilePath);
				}else{
					System.loadLibrary("smartdialer_oem_module");
				}
			}
		}
		if(TLog.DBG){
			TLog.e("nick", "TEngine create");
		}
		

		// Must follow the library load because the command calls into it. A failed attribute load
		// below is only logged, and the engine is still created.
		executeCmd(new NativeInitCmd());
		if(!ensureAttr(context, attrpath)){
			Log.e("nick", "ensureAttr false");
		}
	}

	/**
	 * Double-checked locking: only the first caller builds the instance. The method returns false
	 * only when this call's construction threw, and sInst then stays null so a later call can try
	 * again.
	 */
	public static boolean init(Context context, String soPath, String attrpath) {
		if (sInst == null) {
			boolean result = true;
			synchronized (TEngine.class) {
				if (sInst == null) {
					try {
						sInst = new TEngine(context, soPath, attrpath);
					} catch (UnsatisfiedLinkError ex) {
						ex.printStackTrace();
						result = false;
					} catch (Exception e) {
						e.printStackTrace();
						result = false;
					}
				}
			}
			return result;
		}
		return true;
	}

	/**
	 * Static and not run through executeCmd, so it takes no lock. It returns true at once if the
	 * native side reports the attribute data already loaded.
	 */
	public static boolean ensureAttr(Context context, String attrpath) {
		if (!nativeIsAttrInit()) {
			FileInputStream is = null;
			AssetFileDescriptor fd = null;
			try {
				long size = 0;
				// A file named IMG_NAME inside attrpath takes priority. A null or empty attrpath
				// skips straight to the asset fallback.
				if (attrpath != null && !attrpath.isEmpty()) {
					File attr = new File(attrpath, IMG_NAME);
					if (attr.exists()) {
						is = new FileInputStream(attr);
						size = attr.length();
					}
				}
				// fall back to the bundled asset copy of the attribute image
				if (is == null
						&& PrefUtil.getKeyBoolean("ENABLE_ASSETS")) {
					// The asset is looked up under the same base name with a .imy extension,
					// "PhoneNumberAttr.imy".
					String imy = IMG_NAME.replace(".img", ".imy");
					fd = context.getAssets().openFd(imy);
					is = fd.createInputStream();
					size = fd.getLength();
				}
				// Returns false when no source was opened, or when the chosen source is empty
				// (size 0).
				if (is == null || size == 0)
					return false;
				// The native side receives the open descriptor and its length. The streams are
				// closed in the finally block only after this call returns.
				boolean r = nativeInitAttr(new FileInfo(is.getFD(), size));
				if (TLog.DBG) {
					TLog.e("nick", "nativeInitAttr： " + r);
				}
				return r;
			} catch (FileNotFoundException e) {
				Log.e("nick", "PhoneNumberAttr.img not found!");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (fd != null)
						fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached only after a caught exception, so any IO failure reports false.
			return false;
		} else {
			return true;
		}
	}

	public static boolean isInitialized() {
		return sInst != null;
	}

	public static TEngine getInst() {
		return sInst;
	}

	/**
	 * Clearing sInst lets the next init build a fresh instance. Its NativeInitCmd then runs,
	 * because the deinit command has cleared isInitialized.
	 */
	public void deinit() {
		executeCmd(new NativeDeinitCmd());
		sInst = null;
	}

	/**
	 * Every wrapper follows this pattern: build a command, run it under the lock, then read its
	 * result. A command skipped by executeCmd is still read, without having run.
	 */
	public int create(String str, boolean interactive_mode) {
		NativeCreateCmd cmd = new NativeCreateCmd(str, interactive_mode);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	public String getFormatted(int i, int f) {
		NativeGetFormattedCmd cmd = new NativeGetFormattedCmd(i, f);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	public String getAreaCode(int i) {
		NativeGetAreaCodeCmd cmd = new NativeGetAreaCodeCmd(i);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	public String getAttr(int i, int f) {
		NativeGetAttrCmd cmd = new NativeGetAttrCmd(i, f);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	/**
	 * Uses the same command class as create but reads the long result. The X64 getters below pass
	 * that long value back.
	 */
	public long createX64(String str, boolean interactive_mode) {
		NativeCreateCmd cmd = new NativeCreateCmd(str, interactive_mode);
		this.executeCmd(cmd);
		return cmd.getResultX64();
	}
	
	public String getFormattedX64(long i, int f) {
		NativeGetFormattedCmd cmd = new NativeGetFormattedCmd(i, f);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	public String getAreaCodeX64(long i) {
		NativeGetAreaCodeCmd cmd = new NativeGetAreaCodeCmd(i);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	public String getAttrX64(long i, int f) {
		NativeGetAttrCmd cmd = new NativeGetAttrCmd(i, f);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	public static native int nativeCreate(String str, boolean interactive_mode);

	public static native String nativeGetFormatted(int i, int f);

	public static native String nativeGetAreaCode(int i);

	public static native String nativeGetAttr(int i, int f);
	
	public static native long nativeCreateX64(String str, boolean interactive_mode);

	public static native String nativeGetFormattedX64(long i, int f);

	public static native String nativeGetAreaCodeX64(long i);

	public static native String nativeGetAttrX64(long i, int f);
	
	

	public static native void nativeRegisterClass();

	public static native boolean nativeInit();

	public static native boolean nativeInitAttr(FileInfo fi);

	public static native boolean nativeDeinitAttr();

	public static native boolean nativeIsAttrInit();

	public static native boolean nativeDeinit();

	public static native int createYellowPageFile(FileInfo[] fileInfos,
			int fileTypes);
	
	public static native void closeYellowPageFile(
			int createYellowPageFileHandle);
	
	
	public static native boolean nativeInitSMSModel(FileInfo fi);

	/**
	 * Fixes fuzzy matching and province names to true.
	 */
	public List<ISearchResult> queryYellowPage(String line, int max,
			int searchType) {
		return query(line, true, true, max, searchType);
	}
	
	/**
	 * Re-reads the stored network area code and passes it back along with the new operator name,
	 * with an empty country. Runs without mLock.
	 */
	public void setNetworkOperator(String operatorName) {
		nativeSetOption(false, "", getNetworkAreaCode(), operatorName, "", 0);
	}
	
	/**
	 * The SIM-side counterpart of setNetworkOperator, with isSim true.
	 */
	public void setSIMOperator(String operatorName) {
		nativeSetOption(true, "", getSIMAreaCode(), operatorName, "", 0);
	}

    public void setRoamingStatus(boolean isRoaming) {
        nativeSetRoamingStatus(isRoaming, 0);
    }
	
	public static native YellowPageCallerIdResult nativeGetCallerIdResult(String number);
	
	public static native String nativeGetSMSCallerIdResult(String number);
	
	public YellowPageCallerIdResult getCallerIdResult(String number) {
		NativeGetCallerIdResultCmd cmd = new NativeGetCallerIdResultCmd(number);
		this.executeCmd(cmd);
		return cmd.getResult();
	}
	
	public String getSMSCallerIdResult(String number) {
		NativeGetSMSCallerIdResultCmd cmd = new NativeGetSMSCallerIdResultCmd(number);
		this.executeCmd(cmd);
		return cmd.getResult();
	}
	
	/**
	 * Direct native read with literal option and parameter values; it does not go through
	 * executeCmd.
	 */
	public String getNetworkAreaCode() {
		return nativeGetOption(false, 0, 1);
	}

	public String getSIMAreaCode() {
		return nativeGetOption(true, 0, 1);
	}
	
	public List<ISearchResult> query(String line, boolean fuzzy,
			boolean show_province_name, int max, int searchType) {
		NativeQueryCmd cmd = new NativeQueryCmd(line, fuzzy, show_province_name, max, searchType);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	/**
	 * A second call while data is loaded is skipped by executeCmd, so no new file is created and
	 * the flag stays set.
	 */
	public int createYellowPage(FileInfo[] fileInfos, int fileTypes) {
		NativeCreateYellowPageFileCmd cmd = new NativeCreateYellowPageFileCmd(fileInfos, fileTypes);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	/**
	 * Ignored when no yellow-page data is loaded; otherwise it clears isDataInitialized.
	 */
	public void closeYellowPage(
			int createYellowPageFileHandle) {
		NativeCloseYellowPageFileCmd cmd = new NativeCloseYellowPageFileCmd(createYellowPageFileHandle);
		this.executeCmd(cmd);
	}
	
	public boolean initSMSModel(FileInfo fileInfo) {
		NativeInitSMSModelCmd cmd = new NativeInitSMSModelCmd(fileInfo);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	/**
	 * lock() is called inside the try block, so the finally block unlocks on every path where the
	 * lock was taken.
	 */
	public void executeCmd(Cmd cmd) {
		try {
			mLock.lock();
			// commands that need the yellow page data to be loaded
			boolean dataNotAvailable = false;
			if (cmd instanceof NativeQueryCmd 
				|| cmd instanceof NativeSetScopeCmd
				|| cmd instanceof NativeGetCallerIdResultCmd
				|| cmd instanceof NativeGetSMSCallerIdResultCmd) {
				dataNotAvailable = true;
			}
			// Refuses a command when it conflicts with the flags: data commands without loaded
			// data, create when data is already loaded, close when no data is loaded, init twice,
			// or deinit before init. A refused command is only logged in debug builds.
			if ((!isDataInitialized && dataNotAvailable)
				|| (isDataInitialized && cmd instanceof NativeCreateYellowPageFileCmd)
				|| (!isDataInitialized && cmd instanceof NativeCloseYellowPageFileCmd)
				|| (isInitialized && cmd instanceof NativeInitCmd)
				|| (!isInitialized && cmd instanceof NativeDeinitCmd)) {
				if (TLog.DBG) {
					TLog.e("nick", "failed cmd: " + cmd.getId() + " isInitialized: " + isInitialized + " tid:" + Thread.currentThread().getId());
				}
			} else {
				if (TLog.DBG) {
					TLog.e("nick", "execute cmd: " + cmd.getId() + " tid: " + Thread.currentThread().getId());
				}
				cmd.execute();
			}
			
			// The flags are updated even for refused commands. For example, a refused second
			// create leaves isDataInitialized true.
			if (cmd instanceof NativeCreateYellowPageFileCmd) {
				isDataInitialized = true;
			} else if (cmd instanceof NativeCloseYellowPageFileCmd) {
				isDataInitialized = false;
			}
			if (cmd instanceof NativeInitCmd) {
				isInitialized = true;
			} else if (cmd instanceof NativeDeinitCmd) {
				isInitialized = false;
			}
		}
		finally {
			if (TLog.DBG) {
				TLog.e("nick", "execute cmd done: " + cmd.getId() + " tid:" + Thread.currentThread().getId());
			}
			mLock.unlock();
		}
	}
	
	/**
	 * Not in the data-gated set, so it runs whenever the lock is free. NORMAL, SPAM and FRAUD are
	 * declared beside nativeShouldBlockSMS.
	 */
	public int shouldBlockSMS(String number) {
		NativeShouldBlockSMSCmd cmd = new NativeShouldBlockSMSCmd(number);
		this.executeCmd(cmd);
		return cmd.getResult();
	}

	/**
	 * Instance natives for the SIM and network settings, called directly by the setters and
	 * getters above.
	 */
	private native String nativeGetOption(boolean isSim, int option, int para);

	private native boolean nativeSetOption(boolean isSim, String country,
										   String areaCode, String operator, String operatorName, int para);

	private native boolean nativeSetRoamingStatus(boolean roaming, int para);
	
	public static native void nativeQuery(String line, boolean fuzzy,
			boolean show_province_name, int max, ArrayList<ISearchResult> result);
	
	native ShopSortResultItem[] nativeSortShops(long[] shopIds, double lat, double lon);
	
	native ShopDetail nativeGetShopDetail(long hostShopId);
	
	public native long[] nativeQueryNearbyShopIdList(double lat, double lon, int radiusInMeter, int maxReturnCurbr);
	
	/**
	 * Plain holder for an int initialLetter and a long id, returned as an array by
	 * nativeQueryStaticShopIdList.
	 */
	public static class NativeShopId {
		public int initialLetter;
		public long id;
		
		public NativeShopId(int initialLetter, long id) {
			this.initialLetter = initialLetter;
			this.id = id;
		}
	}
	
	public native NativeShopId[] nativeQueryStaticShopIdList(int maxReturnCount);
	
	public native static void setScope(int[] scope);
	
	public static native int nativeGetBuildNumber();
	
	public static final int NORMAL = 0;
	public static final int SPAM = 1;
	public static final int FRAUD = 2;
	public static native int nativeShouldBlockSMS(String number);
	
	/**
	 * Goes through the data-gated scope command, so a scope set before createYellowPage is dropped
	 * with only a debug log.
	 */
	public void setYellowPageScope(int[] scopeIds) {
		executeCmd(new NativeSetScopeCmd(scopeIds));
	}

}
