package com.htc.lib3.android.os;

import android.content.Context;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HtcPMCpuCtrl is designed for power manager to control CPU. 
 * 
 * <p>It temporarily lifts the CPU frequency or the minimum number of CPU cores
 * through the power manager, reached via reflection.</p>
 * 
 * <p>It is strongly recommended to release the control immediately
 * once the data processing is completed before the timeout expires,
 * for example by calling {@link #release()} in onPause() or onStop().</p>
 * 
 * <p>The control is bounded by the timeout passed to {@link #acquire(long)}, so it is released
 * even if {@link #release()} is never called. Longer operations have to acquire again before
 * the previous timeout expires, otherwise the CPU is unlocked in between.</p> 
 */

public class HtcPMCpuCtrl {
	
	private static final String POWER_MANAGER = "android.os.PowerManager";
	/*
	 * Maximum timeout accepted by acquire(), in milliseconds.
	 */
	private static final int MAX_TIME = 1000*60*10;

	/*
	 * The following fields are reflected from android.os.PowerManager
	 */
	private static Class sHtcPM = null;
	/**
	 * Each of these is null until init() finds it. The public accessors test that before reading.
	 */
	private static Field sCPU_MIN_FREQ = null;
	private static Field sCPU_MIN_NUM = null;
	private static Field sCPU_FREQ_LOWEST = null;
	private static Field sCPU_FREQ_LOW = null;
	private static Field sCPU_FREQ_MEDIUM = null;
	private static Field sCPU_FREQ_HIGH = null;
	private static Field sCPU_FREQ_HIGHEST = null;
	private static Field sCPU_NUM_DUAL = null;
	/**
	 * These method handles are resolved lazily on first use and then shared by all instances. They
	 * are looked up on the runtime class of the first object that needed them.
	 */
	private static Method sMethod_newHtcCpuCtrl = null;
	private static Method sMethod_acquire_long = null;
	private static Method sMethod_release = null;
	private static Method sMethod_isHeld = null;
	
	/**
	 * Holds the five frequency level constants read in init(). isValidFlags matches a level
	 * against this array instead of calling the accessors.
	 */
	private static int [] flagsArray = new int[5];
	
	private Object mHtcCpuCtrl;

	static {
		init();
	}
	
	private static void init() {

		try {
			
			// Reflection runs only when the HDK base version is positive; otherwise every
			// reflected field stays null and each accessor below throws HDKException.
			if (HDKLib0Util.getHDKBaseVersion() > 0) {

				sHtcPM = Class.forName(POWER_MANAGER);
	
				sCPU_MIN_FREQ = sHtcPM.getDeclaredField("CPU_MIN_FREQ");
	
				sCPU_MIN_NUM = sHtcPM.getDeclaredField("CPU_MIN_NUM");
	
				sCPU_FREQ_LOWEST = sHtcPM.getDeclaredField("CPU_FREQ_LOWEST");
	
				sCPU_FREQ_LOW = sHtcPM.getDeclaredField("CPU_FREQ_LOW");
	
				sCPU_FREQ_MEDIUM = sHtcPM.getDeclaredField("CPU_FREQ_MEDIUM");
	
				sCPU_FREQ_HIGH = sHtcPM.getDeclaredField("CPU_FREQ_HIGH");
	
				sCPU_FREQ_HIGHEST = sHtcPM.getDeclaredField("CPU_FREQ_HIGHEST");
	
				sCPU_NUM_DUAL = sHtcPM.getDeclaredField("CPU_NUM_DUAL");
				
				// The field is static, so the object passed to getInt is ignored. The slots are
				// filled in ascending order, lowest to highest, for isValidFlags.
				flagsArray[0] = sCPU_FREQ_LOWEST.getInt(sHtcPM);
				flagsArray[1] = sCPU_FREQ_LOW.getInt(sHtcPM);
				flagsArray[2] = sCPU_FREQ_MEDIUM.getInt(sHtcPM);
				flagsArray[3] = sCPU_FREQ_HIGH.getInt(sHtcPM);
				flagsArray[4] = sCPU_FREQ_HIGHEST.getInt(sHtcPM);
			}
		} catch (NoSuchFieldException e) {
			// Failures are only logged so class loading still succeeds. Fields looked up before
			// the failing one keep their values, and the rest stay null.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The CPU mimimum frequency control flag.
	 * 
	 * @return  The CPU mimimum frequency control flag.
	 * 
	 * @throws HDKLib0Util.HDKException
	 */
	public static int FLAG_CPU_MIN_FREQ() throws HDKLib0Util.HDKException {
		// This also covers init() having been skipped or having failed before this field was
		// reached.
		if (sCPU_MIN_FREQ == null || sHtcPM == null)
			throw new HDKLib0Util.HDKException();

		try {
			return sCPU_MIN_FREQ.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		}
	}

	/**
	 * The CPU mimimum number control flag.
	 * 
	 * @return The CPU mimimum number control flag.
	 * 
	 * @throws HDKLib0Util.HDKException
	 */
	public static int FLAG_CPU_MIN_NUM() throws HDKLib0Util.HDKException {
		if (sCPU_MIN_NUM == null || sHtcPM == null)
			throw new HDKLib0Util.HDKException();

		try {
			return sCPU_MIN_NUM.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		}
	}

	/**
	 * The lowest frequency of CPU.
	 * 
	 * @return The lowest frequency of CPU.
	 * 
	 * @throws HDKLib0Util.HDKException
	 */
	public static int CPU_FREQ_LOWEST() throws HDKLib0Util.HDKException {
		if (sCPU_FREQ_LOWEST == null || sHtcPM == null)
			throw new HDKLib0Util.HDKException();

		try {
			return sCPU_FREQ_LOWEST.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		}
	}

	/**
	 * The second lowest frequency of CPU.
	 * 
	 * @return The second lowest frequency of CPU.
	 * 
	 * @throws HDKLib0Util.HDKException
	 */
	public static int CPU_FREQ_LOW() throws HDKLib0Util.HDKException {
		if (sCPU_FREQ_LOW == null || sHtcPM == null)
			throw new HDKLib0Util.HDKException();

		try {
			return sCPU_FREQ_LOW.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		}
	}

	/**
	 * Medium frequency of CPU.
	 * 
	 * @return Medium frequency of CPU.
	 * 
	 * @throws HDKLib0Util.HDKException
	 */
	public static int CPU_FREQ_MEDIUM() throws HDKLib0Util.HDKException {
		if (sCPU_FREQ_MEDIUM == null || sHtcPM == null)
			throw new HDKLib0Util.HDKException();
		try {
			return sCPU_FREQ_MEDIUM.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		}
	}

	/**
	 * High frequency of CPU.
	 * 
	 * @return High frequency of CPU.
	 * 
	 * @throws HDKLib0Util.HDKException
	 */
	public static int CPU_FREQ_HIGH() throws HDKLib0Util.HDKException {
		if (sCPU_FREQ_HIGH == null || sHtcPM == null)
			throw new HDKLib0Util.HDKException();

		try {
			return sCPU_FREQ_HIGH.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		}
	}

	/**
	 * Highest frequency of CPU.
	 * 
	 * @return Highest frequency of CPU.
	 * 
	 * @throws HDKLib0Util.HDKException
	 */
	public static int CPU_FREQ_HIGHEST() throws HDKLib0Util.HDKException {
		if (sCPU_FREQ_HIGHEST == null || sHtcPM == null)
			throw new HDKLib0Util.HDKException();
		try {
			return sCPU_FREQ_HIGHEST.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		}
	}

	/**
	 * Dual core
	 * 
	 * @return control flag for minimum dual core.
	 * 
	 * @throws HDKLib0Util.HDKException
	 */
	public static int CPU_NUM_DUAL() throws HDKLib0Util.HDKException {
		if (sCPU_NUM_DUAL == null || sHtcPM == null)
			throw new HDKLib0Util.HDKException();
		try {
			return sCPU_NUM_DUAL.getInt(sHtcPM);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		}
	}

	/**
	 * 
	 * Constructor to create an HtcPMCpuCtrl instance.
	 * 
	 * @param context 				 							The Context used to reach the power manager.
	 * @param flag 												One of the CPU control options:
	 * 																HtcPMCpuCtrl.FLAG_CPU_MIN_FREQ()
	 * 																HtcPMCpuCtrl.FLAG_CPU_MIN_NUM()
	 * @param level												One of the CPU control level options:
	 * 																HtcPMCpuCtrl.CPU_FREQ_LOWEST()
	 * 																HtcPMCpuCtrl.CPU_FREQ_LOW()
	 * 																HtcPMCpuCtrl.CPU_FREQ_MEDIUM()
	 * 																HtcPMCpuCtrl.CPU_FREQ_HIGH()
	 * 																HtcPMCpuCtrl.CPU_FREQ_HIGHEST()
	 * 																HtcPMCpuCtrl.CPU_NUM_DUAL()
	 * @param tag 												A string identifying the CPU control.
	 * 
	 * @throws HDKException if the device doesn't have HTC's HDK, or some internal errors happened in reflecting HDK 
	 * @throws IllegalArgumentException if the specified flag/level is illegal
	 */
	public HtcPMCpuCtrl(Context context, int flag, int level, String tag) throws HDKLib0Util.HDKException, IllegalArgumentException {		
		// The service is used only through reflection, so its declared type does not matter here.
		Object htcPM = context.getSystemService(Context.POWER_SERVICE);
		boolean flagLevelMatch = false;
		
		// The flag is tested as a bit mask. The frequency bit is checked first, so a flag carrying
		// both bits is validated as a frequency request.
		if ((HtcPMCpuCtrl.FLAG_CPU_MIN_FREQ() & flag) == HtcPMCpuCtrl.FLAG_CPU_MIN_FREQ()) {  
			// A frequency request accepts any of the five levels read in init().
			flagLevelMatch =isValidFlags(level);
		} else if ((HtcPMCpuCtrl.FLAG_CPU_MIN_NUM() & flag) == HtcPMCpuCtrl.FLAG_CPU_MIN_NUM()) {
			// A core-count request accepts only the dual-core level.
			flagLevelMatch = (level == HtcPMCpuCtrl.CPU_NUM_DUAL());
		}
		
		// A flag that matches neither control bit leaves this false and is rejected before any
		// reflective call.
		if(!flagLevelMatch) {			
			throw new IllegalArgumentException();
		}
		
		// The order must match the reflected signature (int, int, String). The ints are boxed here
		// and unboxed by invoke.
		Object[] parameters = {flag, level, tag};
		
		try {
			// The lookup uses the runtime class of the power service, so later instances reuse the
			// same Method.
			if (sMethod_newHtcCpuCtrl == null)
				sMethod_newHtcCpuCtrl = htcPM.getClass().getMethod("newHtcCpuCtrl", int.class, int.class, String.class);
			
			// Exceptions thrown inside the power manager arrive as InvocationTargetException and
			// are rethrown as HDKException.
			mHtcCpuCtrl = sMethod_newHtcCpuCtrl.invoke(htcPM, parameters);

		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
		} catch (NoSuchMethodException e) {
			throw new HDKLib0Util.HDKException();
		}

		// to make sure mHtcCpuCtrl is not null
		if (mHtcCpuCtrl == null) {
			throw new HDKLib0Util.HDKException();
		}
	}
	
	/**
	 * Returns true only when level equals one of the five frequency constants, and stops at the
	 * first match.
	 */
	private boolean isValidFlags(int level) {
		boolean flagLevelMatch =false;
		for(int validLevel : flagsArray) {
			if(level == validLevel) {			
				flagLevelMatch =true;
				break;
			}
		}
		return flagLevelMatch;
	}

	/**
	 * It notifies power manager to lift up frequency of CPU for a short period of time. 
	 * 
	 * @param timeout the timeout time specified for lifting CPU
	 * 
	 * @throws HDKLib0Util.HDKException if the device doesn't have a HTC's HDK provided or some internal errors happened in reflecting HDK.
	 * @throws IllegalArgumentException if the timeout time is greater than MAX_TIME.
	 */
	public void acquire(long timeout) throws HDKLib0Util.HDKException, IllegalArgumentException {			
		// This fails only if construction did not complete; a constructed instance always has a
		// non-null control object.
		if (mHtcCpuCtrl == null)
			throw new HDKLib0Util.HDKException();

		// MAX_TIME is 1000*60*10 = 600000 ms, which is ten minutes. A timeout equal to it is
		// accepted, and only larger values are rejected.
		if(timeout > MAX_TIME) {			
			throw new IllegalArgumentException("timout should be smaller than 60 seconds.");
		}
		
		try {
			// Resolved on the class of the control object returned by newHtcCpuCtrl and cached for
			// every instance.
			if (sMethod_acquire_long == null)
				sMethod_acquire_long = mHtcCpuCtrl.getClass().getMethod("acquire", long.class);
			
			// The long timeout is boxed to Long and passed through unchanged; this method checks
			// no lower bound.
			sMethod_acquire_long.invoke(mHtcCpuCtrl, timeout);

		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
		} catch (NoSuchMethodException e) {
			throw new HDKLib0Util.HDKException();
		}

	}

	/**
	 * Recommend to call release() manually after all CPU-limited operations completed before the timer is expired.
	 * 
	 * @throws HDKLib0Util.HDKException if the device is not running an HTC's ROM or some internal errors happened in reflecting HDK.
	 */
	public void release() throws HDKLib0Util.HDKException {
			
		if (mHtcCpuCtrl == null)
			throw new HDKLib0Util.HDKException();

		try {
			// Same lazy lookup as acquire, keyed on the control object's class.
			if (sMethod_release == null)
				sMethod_release = mHtcCpuCtrl.getClass().getMethod("release");
			
			// Releasing early ends the CPU boost before the acquire timeout would.
			sMethod_release.invoke(mHtcCpuCtrl);

		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
		} catch (NoSuchMethodException e) {
			throw new HDKLib0Util.HDKException();
		}
	}
	
	/**
	 * Check if the timer be held.
	 * 
	 * @return true if the timer is not expired yet, or false if the timer is already expired.
	 * 
	 * @throws HDKLib0Util.HDKException if the device is not running an HTC's ROM or some internal errors happened in reflecting HDK.
	 */
	public boolean isHeld() throws HDKLib0Util.HDKException {
			
		if (mHtcCpuCtrl == null)
			throw new HDKLib0Util.HDKException();

		Boolean isHeld = null;
		
		try {
			// Same lazy lookup as acquire, keyed on the control object's class.
			if (sMethod_isHeld == null)
				sMethod_isHeld = mHtcCpuCtrl.getClass().getMethod("isHeld");
			
			// The reflected method returns a boolean, which invoke boxes to Boolean.
			isHeld = (Boolean)sMethod_isHeld.invoke(mHtcCpuCtrl);
			
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
		} catch (NoSuchMethodException e) {
			throw new HDKLib0Util.HDKException();
		}
		
		return (isHeld != null) ? isHeld.booleanValue() : null;
	}
}
