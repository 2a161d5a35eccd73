/*
 * Holds one immutable caller-ID lookup result: name, classification, mark count, VIP data, an
 * optional system survey and display slots. Each public constructor fixes a source and a freshness
 * period, then hands off to the single private constructor. That constructor stamps the current
 * time when given a timestamp of 0. Online results stay fresh for one week and offline results
 * never expire, which isExpired checks against the stored timestamp.
 */
package com.daltedex.smartdialer.yellowpage.callerid;

public class YellowPageCallerIdResult {
	public enum Source {
		EMPTY, OFFLINE, ONLINE, CUSTOMIZED
	}

	public static final long PERIOD_ONE_HOURE = 3600000;  //(ms)
	public static final long PERIOD_ONE_WEEK = 604800000; //(ms)
	/**
	 * Marks a result that never expires, because isExpired skips the elapsed-time check when
	 * period equals this value.
	 */
	public static final long PERIOD_FOREVER = -1;           //(ms)

	public final String name;  
	public final String classify;
	public final int markedCount;
	public final long timestamp;
	public final long period;
	/**
	 * Stores the Source ordinal rather than the enum, so isEmpty and every caller depend on the
	 * declaration order of the Source constants.
	 */
	public final int source; 
	private final long mVipId;
	public final String vipMsg;
	public final String vipUrl;
	public final boolean verified;
	/**
	 * Only the seven-argument online constructor sets survey. Slots are set only by the two online
	 * constructors, so both fields are null for the other constructors.
	 */
	public final Survey survey;
	public final Slot[] slots;

	public static class Survey {
		public String systemClassify;
		public String systemName;

		public Survey(String classify, String name) {
			systemClassify = classify;
			systemName = name;
		}
	}

	public static class Slot {
		public String type;
		public String title;
		public String subTitle;
		public String phone;
		public double latitude;
		public double longitude;
		public String content;
		public String icon;
		public String internalLink;
		public String externalLink;
		public String packageName;

		public Slot(String type, String title, String subtitle, String phone, String content, String icon, String intlink, String extlink, String pkgname, double latitude, double longitude) {
			this.type = type;
			this.title = title;
			this.subTitle = subtitle;
			this.phone = phone;
			this.latitude = latitude;
			this.longitude = longitude;
			this.content = content;
			this.icon = icon;
			this.internalLink = intlink;
			this.externalLink = extlink;
			this.packageName = pkgname;
		}
	}

	/**
	 * Construction of online result.
	 */
	public YellowPageCallerIdResult(String name, String classify,
			int markedCount, boolean verified, Slot[] slots) {
		this(name, classify, markedCount, 0, PERIOD_ONE_WEEK, Source.ONLINE.ordinal(), 0, null, null, verified, null, slots);
	}

	public YellowPageCallerIdResult(String name, String classify,
			int markedCount, boolean verified, String classifyFromSystem,
			String nameFromSystem, Slot[] slots) {
		this(name, classify, markedCount, 0, PERIOD_ONE_WEEK, Source.ONLINE.ordinal(), 0, null, null, verified, new Survey(classifyFromSystem, nameFromSystem), slots);
	}

	public YellowPageCallerIdResult(String name, String classify, int markedCount, long timestamp, long period, int source, long vipId, String vipMsg, String vipUrl, boolean verified) {
		this(name, classify, markedCount, timestamp, period, source, vipId, vipMsg, vipUrl, verified, null, null);
	}

	private YellowPageCallerIdResult(String name, String classify, int markedCount, long timestamp, long period, int source, long vipId, String vipMsg, String vipUrl, boolean verified, Survey survey, Slot[] slots) {
		this.name = name;
		this.classify = classify;
		this.markedCount = markedCount;
		// A timestamp of 0 means now, so online results, which always pass 0, start their one-week
		// period at creation.
		this.timestamp = timestamp == 0 ? System.currentTimeMillis() : timestamp;
		this.period = period;
		this.source = source;
		mVipId = vipId;
		this.vipMsg = vipMsg;
		this.vipUrl = vipUrl;
		this.verified = verified;
		this.survey = survey;
		this.slots = slots;
	}

	/**
	 * Construction of offline result.
	 */
	public YellowPageCallerIdResult(String name, String classify, long timestamp) {
		this(name, classify, 0, timestamp, PERIOD_FOREVER, Source.OFFLINE.ordinal(), 0, null, null, false, null, null);
	}

	public YellowPageCallerIdResult(String name, String classify, long timestamp, long vipId, String vipMsg, String vipUrl) {
		this(name, classify, 0, timestamp, PERIOD_FOREVER, Source.OFFLINE.ordinal(), vipId, vipMsg, vipUrl, false, null, null);
	}

	/**
	 * The caller chooses both source and period, so passing Source.EMPTY.ordinal() is how a result
	 * for which isEmpty returns true can be built.
	 */
	public YellowPageCallerIdResult(String name, String classify, long timestamp, long period, int source) {
		this(name, classify, 0, timestamp, period, source, 0, null, null, false, null, null);
	}

	public final long getPhotoId() {
		// The photo id is the VIP id itself, so it is 0 for non-VIP results.
		return getVIPId();
	}

	public final long getVIPId() {
		return mVipId;
	}
	
	public final boolean isVIP() {
		// Any nonzero id counts as VIP, and because both online constructors pass 0, online
		// results are never VIP.
		return getVIPId() != 0; 
	}

	public boolean isEmpty() {
		return Source.EMPTY.ordinal() == source;
	}

	public boolean isExpired() {
		// The check uses >=, so a result stamped at 1000 with a one-hour period counts as expired
		// from 3601000 onward.
		return period != PERIOD_FOREVER &&
				System.currentTimeMillis() - timestamp >= period;
	}	
}
