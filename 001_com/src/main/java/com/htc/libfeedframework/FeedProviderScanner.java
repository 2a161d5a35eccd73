/*
 * Finds feed components installed on the device and turns each one's XML meta-data into
 * FeedProviderMeta records. scanFeedProviders asks the package manager for receivers and services
 * that answer the feed-provider intent, then passes each match to load. load opens the component's
 * meta-data parser and hands it to loadStyles and parseStyle, which read the attributes; load then
 * disables records that come from non-system packages signed differently from the host. The scan
 * filters the merged list by the caller's ignore list, required packages, hidden packages and the
 * provider type that FeedProviderContext reports. s_AppPackageName is set at the start of each
 * scan and read by isSameSignature, so load depends on a scan having started first.
 */
package com.htc.libfeedframework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.libfeedframework.IFeedHost.BaseFeedHost.Type;
import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.Profiler;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has only static members and nested holders, and is never instantiated here.
 */
class FeedProviderScanner {
	private static final String LOG_TAG = FeedProviderScanner.class.getSimpleName();	
	
	/**
	 * MetaData
	 */
	static final class MetaData {
		static final String NAME_CAT = "com.htc.android.rosie.widget.category";	
		/**
		 * Meta-data key that load uses to open each component's XML resource.
		 */
		static final String NAME = "com.htc.feed.provider";
		/**
		 * Required name of the first start tag; loadStyles throws if the document opens with
		 * anything else.
		 */
		static final String XML_ROOT = "prism-feed";
		static final String XML_META = "meta";
		/**
		 * Read by parseStyle but deliberately ignored, so m_nId keeps its default.
		 */
		static final String XML_META_ATTR_ID = "id";
		static final String XML_META_ATTR_NAME = "name";
		static final String XML_META_ATTR_LABEL = "label";
		static final String XML_META_ATTR_ICON = "icon";
		/**
		 * Integer bitmask that parseStyle ANDs with the host type's ordinal to decide whether a
		 * provider is kept.
		 */
		static final String XML_META_ATTR_CONFIGURE = "configure";
		static final String XML_META_ATTR_REQUIRED_PACKAGENAME = "requiredpackagename";
		/**
		 * Parsed as an integer: zero disables the provider; any other number, or a non-numeric
		 * value, leaves it enabled.
		 */
		static final String XML_META_ATTR_DEFAULT_ENABLE = "enable";
		static final String XML_META_ATTR_ORDER = "order";
		static final String XML_META_ATTR_SHOW_IN_SERVICE = "showinservice";
		static final String XML_META_ATTR_ICON_TYPE = "icontype";
		static final String XML_META_ATTR_ICON_PACKAGE = "iconpackage";
		static final String XML_META_ATTR_ICON_RESOURCE = "iconresource";
		static final String XML_META_ATTR_ACCOUNT = "account";
		static final String XML_META_ATTR_CONFIG_INTENT = "configintent";
		static final String XML_META_ATTR_DESCRIPTION = "description";
		
		private MetaData() {}
	}		
	
	/**
	 * FeedProviderMeta
	 */
	static final class FeedProviderMeta {
		/**
		 * Stays 0 in this scanner because the id attribute is skipped; toString prints it.
		 */
		int m_nId;
		/**
		 * Resource id inside the provider's package, or 0 when unresolved; parseProviderIcon uses
		 * it only when it is greater than 0.
		 */
		int m_nIconId;
		/**
		 * Identity of the provider; the scan matches it against the ignore list with equals.
		 */
		ComponentName m_ComponentName;
		String m_strLabel;		
		String m_strDescription;

		/**
		 * When set, the scan drops the entry if this package is not installed or matches a hidden
		 * package name.
		 */
		String m_strRequiredPackageName;

		/**
		 * Constructor
		 */
		FeedProviderMeta() {
			// Defaults give an enabled, shown provider whose icon type None means the component
			// package's application icon.
			m_nId = 0;
			m_ComponentName = null;
			m_strLabel = null;			
			m_strDescription = null;
			m_strRequiredPackageName = null;
			m_nIconId = 0;
			this.m_bEnabled = true;
			this.m_bSystemApp = false;
			this.m_bFeedService = false;
			this.m_bShown = true;
			this.m_nOrder = 0;
			this.m_bShowInService = false;
			this.m_IconPackageInfo = null;
			this.m_IconResourceInfo = null;
			this.m_Account = null;
			this.m_IconType = FeedProviderEntry.IconType.None;
			this.mConfigIntent = null;
		}
		
		/**
		 * Left at 0 by this scanner; toString prints them.
		 */
		long m_lLatestSyncId;
		long m_lLatestSyncTimeStampMilliSecond;
		
		// --------------------------------------------------------------------
		boolean m_bEnabled;
		/**
		 * Set by load: true for system apps or packages whose signature matches the host's.
		 */
		boolean m_bSystemApp;
		/**
		 * Set by the scan from FeedProviderContext's classification of the component.
		 */
		boolean m_bFeedService;
		boolean m_bShown;
		int m_nOrder;
		boolean m_bShowInService;
		/**
		 * Either a package name or "package@activity"; parseProviderIcon splits it on '@' for the
		 * application and activity icon types.
		 */
		String m_IconPackageInfo;
		String m_IconResourceInfo;
		String m_Account;
		FeedProviderEntry.IconType m_IconType;
		
		Intent mConfigIntent;
		
		/*
		 * builds the provider icon according to its icon type
		 */
		static FeedImageData parseProviderIcon(FeedProviderMeta feedProviderMeta) {
			
			// Stays null when the selected icon type lacks the field it needs, so callers must
			// handle a null result.
			FeedImageData imageData = null;
			// Separator inside m_IconPackageInfo; for example, "a.b@.Main" splits into package
			// "a.b" and activity ".Main".
			String packageNameDiv = "@";
			
			switch(feedProviderMeta.m_IconType) {
			case None:
				
				// With no explicit type, the provider's own package supplies the application icon;
				// every factory call here passes the same first argument, 200.
				imageData = FeedImageData.createApplicationIconImageData(200, feedProviderMeta.m_ComponentName.getPackageName());
				break;
			
			case ResourceId:
				
				if(feedProviderMeta.m_IconPackageInfo != null)
				{
					// A zero id means parseIconResId could not resolve the icon, so no image is
					// built.
					if(feedProviderMeta.m_nIconId > 0)
					{
						Logger.d(LOG_TAG, "create ResourceIcon, res:" + feedProviderMeta.m_IconPackageInfo + "#" + feedProviderMeta.m_nIconId);

						imageData = FeedImageData.createPackageResourceImageData(200, 
								feedProviderMeta.m_IconPackageInfo, feedProviderMeta.m_nIconId);
					}
					
				}
				
				break;
			
			case ResourceUri:
				// The stored string is parsed as a Uri only when the iconresource attribute was
				// given.
				if(feedProviderMeta.m_IconResourceInfo != null)
				{
				
					Logger.d(LOG_TAG, "create ResourceIcon, res:" + feedProviderMeta.m_IconResourceInfo);
					imageData = FeedImageData.createImageDataFromUri(200, 
							Uri.parse(feedProviderMeta.m_IconResourceInfo));
				}
				
				break;
			
			case ApplicationIcon:
				if(feedProviderMeta.m_IconPackageInfo != null)
				{
					// Takes the text before the first '@', so "a.b" and "a.b@.Main" both give
					// "a.b"; an empty result yields no image.
					String packageName = feedProviderMeta.m_IconPackageInfo.split(packageNameDiv)[0];
					Logger.d(LOG_TAG, "create ApplicationIcon, packageName:" + packageName);
					
					if(packageName.length() != 0)
						imageData = FeedImageData.createApplicationIconImageData(200 , packageName);
					
				}
				
				break;
			
			case ActivityIcon:
				if(feedProviderMeta.m_IconPackageInfo != null)
				{
					String packageName = feedProviderMeta.m_IconPackageInfo.split(packageNameDiv)[0];
					// The activity part comes after the '@', and both parts must be non-empty
					// before an image is built.
					String[] iconPackageInfo = feedProviderMeta.m_IconPackageInfo.split(packageNameDiv);
					String activityName = iconPackageInfo.length > 1 ? iconPackageInfo[1] : "";
					
					Logger.d(LOG_TAG, "create ActivityIcon, packageName:" + packageName + " activityName:" + activityName);
					if(packageName.length() != 0 && activityName.length() != 0)
					{	
						Logger.d(LOG_TAG, "create ActivityIcon");
						imageData = FeedImageData.createActivityIconImageData(200, packageName, activityName);
						
					}
				}
				
				break;
			
			case AccountIcon:
				// Only the account string from the account attribute is used; the package fields
				// are ignored for this type.
				if(feedProviderMeta.m_Account != null)
				{
					Logger.d(LOG_TAG, "create AccountIcon: " + feedProviderMeta.m_Account);
					imageData = FeedImageData.createAccountIconImageData(200, feedProviderMeta.m_Account);
					
				}
				
				break;
			
			default:
				Logger.w(LOG_TAG, "unknown InconType:" + feedProviderMeta.m_IconType);
				break;
			}
				
			return imageData;
		}
		
		@Override
		@Deprecated
		public String toString() {
			// Prints id, flags, sync values, order, icon type, label, component and config intent
			// in that fixed order.
			return String.format("{%d,%b,%b,%b,%b,%d,%d,%d,%b,\"%s\",\"%s\",\"%s\",\"%s\"}", m_nId, m_bEnabled, m_bSystemApp, m_bFeedService, m_bShown,
					m_lLatestSyncId, m_lLatestSyncTimeStampMilliSecond, m_nOrder, m_bShowInService, m_IconType, m_strLabel, this.m_ComponentName,
					this.mConfigIntent);
		}
		
		
	}

	/**
	 * Host package name, captured at each scan and compared with provider packages by
	 * isSameSignature.
	 */
	private static String s_AppPackageName;

	/**
	 * @param context
	 * @param hostType
	 * @param strPkgName
	 * @param strHiddenPackageNameList
	 * @param ignoredProviderList
	 */
	static List<FeedProviderMeta> scanFeedProviders(final Context context, final Type hostType, final String strPkgName, 
			final List<String> strHiddenPackageNameList, final List<ComponentName> ignoredProviderList) {		
		// Opens a profiling span that kpiEnd closes just before the method returns.
		Profiler.kpiBegin("%s.scanFeedProviders(%s)", LOG_TAG, strPkgName);
		
		// Must be assigned before load runs, because load's signature check compares against it.
		s_AppPackageName = context.getPackageName();
		final PackageManager pm = context.getPackageManager();
		List<FeedProviderMeta> totalFeedProviderMetaList = new ArrayList<FeedProviderMeta>();
		final Intent intent = new Intent("com.htc.feed.intent.FEED_PROVIDER");

		// A null strPkgName scans every installed package; a name limits the query to that
		// package.
		if (null != strPkgName) {
			intent.setPackage(strPkgName);
		}		
		// GET_META_DATA is needed so loadXmlMetaData can find the feed XML; receiver results carry
		// activityInfo and service results carry serviceInfo.
		List<ResolveInfo> broadcastReceiverList = pm.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
		//feedservice is declared in service tag
		List<ResolveInfo> serviceList = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
		// Merges both kinds so they pass through the same load and filter steps.
		broadcastReceiverList.addAll(serviceList);
		final int nNum = (null == broadcastReceiverList) ? 0 : broadcastReceiverList.size();
		Logger.i(LOG_TAG, "ResolveInfo size: %d", nNum);
		for (int i= 0; i< nNum; ++i) {
			final ResolveInfo ri = broadcastReceiverList.get(i);
			// load returns null when the component has no feed meta-data, no application info, or
			// its XML fails to parse; such components add nothing.
			final List<FeedProviderMeta> feedProviderMetaList = load(pm, ri, hostType);
			if (null != feedProviderMetaList) {
				totalFeedProviderMetaList.addAll(feedProviderMetaList);
			}
		}
		// walk backwards so entries can be removed while iterating
		for (int i= totalFeedProviderMetaList.size()-1; i>=0; --i) {
			final FeedProviderMeta feedProviderMeta = totalFeedProviderMetaList.get(i);
			// A null ignore list skips this check, and null entries inside the list are passed
			// over.
			if(null != ignoredProviderList) {
				boolean bIgnored = false;
				for(ComponentName cn : ignoredProviderList) {
					if(cn != null && cn.equals(feedProviderMeta.m_ComponentName)) {
						bIgnored = true;
						break;
					}
				}
				if(bIgnored) {
					Logger.i(LOG_TAG, "ignore provider %s", feedProviderMeta.m_ComponentName);
					totalFeedProviderMetaList.remove(i);
					continue;
				}				
			}
			// getPackageInfo throws NameNotFoundException when the package is not installed, and
			// that removes the entry.
			if(!TextUtils.isEmpty(feedProviderMeta.m_strRequiredPackageName)) {
				try {
					pm.getPackageInfo(feedProviderMeta.m_strRequiredPackageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					Logger.i(LOG_TAG, "required package not found %s", feedProviderMeta.m_strRequiredPackageName);
					totalFeedProviderMetaList.remove(i);
					continue;
				}
				// Hidden names are checked only for entries that declare a required package, and
				// the comparison ignores case.
				if (null != strHiddenPackageNameList) {
					boolean bHidden = false;
					for (String strHiddenPackageName : strHiddenPackageNameList) {
						if (0 == feedProviderMeta.m_strRequiredPackageName.compareToIgnoreCase(strHiddenPackageName)) {
							Logger.i(LOG_TAG, "ignore hidemask package %s", feedProviderMeta.m_strRequiredPackageName);
							totalFeedProviderMetaList.remove(i);
							bHidden = true;
							break;
						}
					}
					if (bHidden) {
						continue;
					}
				}
			}
			// Only components that FeedProviderContext classifies as a feed provider or feed
			// service survive; each survivor's m_bFeedService flag is set from the classification.
			FeedProviderContext.ProviderType providerType = FeedProviderContext.getProviderType(feedProviderMeta.m_ComponentName, context);
			if (FeedProviderContext.ProviderType.FEEDPROVIDER.equals(providerType)) {
				feedProviderMeta.m_bFeedService = false;
			} else if (FeedProviderContext.ProviderType.FEEDSERVICE.equals(providerType)) {
				feedProviderMeta.m_bFeedService = true;
			} else {
				Logger.i(LOG_TAG, "invalid component: %s", feedProviderMeta);
				totalFeedProviderMetaList.remove(i);
			}
		}
		
		// Logs the surviving records through FeedProviderMeta.toString.
		Logger.i(LOG_TAG, "match host.type: %s", totalFeedProviderMetaList);
		Profiler.kpiEnd();
		return totalFeedProviderMetaList;
	}
	
	/**
	 * @param pm
	 * @param name
	 * @param resolveInfo
	 * @return
	 */
	private static XmlResourceParser loadXmlMetaData(final PackageManager pm, final String name,
			final  ResolveInfo resolveInfo) {
		// Receivers fill activityInfo and services fill serviceInfo, so whichever one is non-null
		// supplies the meta-data.
		return (resolveInfo.activityInfo != null ? resolveInfo.activityInfo : resolveInfo.serviceInfo).loadXmlMetaData(pm, name);
	}
	
	/**
	 * @param resolveInfo
	 * @return
	 */
	private static ApplicationInfo getApplicationInfo(ResolveInfo resolveInfo) {
		ComponentInfo ci = (resolveInfo.activityInfo != null ? resolveInfo.activityInfo : resolveInfo.serviceInfo);
		// Returns null when the ResolveInfo holds neither kind of component info.
		return (null != ci ? ci.applicationInfo : null);  
	}
	

	
	/**
	 * @param pm
	 * @param resolveInfo
	 * @param hostType
	 * @Return list of FeedProviderMeta
	 */
	@SuppressWarnings("resource")
	final static List<FeedProviderMeta> load(final PackageManager pm, final  ResolveInfo resolveInfo, final Type hostType) {
		ArrayList<FeedProviderMeta> providers = null;

		// Returns null when the component declares no meta-data under MetaData.NAME.
		final XmlResourceParser parser = loadXmlMetaData(pm, MetaData.NAME, resolveInfo);
		if (null != parser) {
			final ApplicationInfo applicationInfo = getApplicationInfo(resolveInfo);
			if (null != applicationInfo) {
				final String strPackageName = applicationInfo.packageName;
				try {
					final Resources res = pm.getResourcesForApplication(applicationInfo);
					// If loadStyles throws, providers stays null, and the catch blocks below only
					// log the error.
					providers = loadStyles(strPackageName, res, parser, hostType);
					for (FeedProviderMeta feedProviderMeta : providers) {
						// A provider counts as a system app if its package has the system flag or
						// is signed like the host package.
						final boolean bSystemApp = isSystemApp(resolveInfo) 
							|| isSameSignature(pm, resolveInfo);  
						feedProviderMeta.m_bSystemApp = bSystemApp;
						
						// Non-system providers always start disabled, whatever their enable
						// attribute says; a missing label falls back to the application label,
						// then to the package name.
						if(!bSystemApp){
							feedProviderMeta.m_bEnabled = false;
							
							if (TextUtils.isEmpty(feedProviderMeta.m_strLabel)) {
								CharSequence csLabel = applicationInfo.loadLabel(pm);
								if (!TextUtils.isEmpty(csLabel)) {
									feedProviderMeta.m_strLabel = csLabel.toString();
								}
							}
							if(TextUtils.isEmpty(feedProviderMeta.m_strLabel)) {
								feedProviderMeta.m_strLabel = applicationInfo.packageName;
							}
							
						}
					}
				} catch (PackageManager.NameNotFoundException nnfe) {
					Logger.w(LOG_TAG, nnfe, nnfe.getMessage());
				} catch (XmlPullParserException xppe) {
					Logger.w(LOG_TAG, xppe, xppe.getMessage());
				} catch (IOException ioe) {
					Logger.w(LOG_TAG, ioe, ioe.getMessage());
				} finally {
					// Closes the parser on every path once application info is found, including
					// after parse errors.
					parser.close();
				}
			} else {
				Logger.w(LOG_TAG, "applicationInfo null from %s", resolveInfo);
			}
		} else {
			Logger.d(LOG_TAG, "parser null from %s", resolveInfo); 
		}
		return providers;
	}
	
	/**
	 * @param res
	 * @param parser
	 * @return
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static ArrayList<FeedProviderMeta> loadStyles(final String strPackageName, Resources res, XmlResourceParser parser, final Type hostType)
			throws XmlPullParserException, IOException {
		ArrayList<FeedProviderMeta> feedProviderMetaList = new ArrayList<FeedProviderMeta>();

		int type;
		// Skips the prolog and any leading text until the first start tag or the end of the
		// document.
		do {
			type = parser.next();
		} while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG);
		
		String strNode = parser.getName();
		// A wrong root throws XmlPullParserException, which load catches and logs, so the whole
		// component is skipped.
		if (!strNode.equals(MetaData.XML_ROOT)) {
			String err = "XML parser: Expect " + MetaData.XML_ROOT + "; Actual " + strNode;
			Logger.e(LOG_TAG, err);
			throw new XmlPullParserException(err);
		}
		
		// Every "meta" start tag is parsed wherever it is nested; other tags are skipped.
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				strNode = parser.getName();
				if (MetaData.XML_META.equals(strNode)) {
					FeedProviderMeta meta = parseStyle(strPackageName, parser, res, hostType);
					// parseStyle returns null for providers that do not match the host type or
					// have no usable component name.
					if (null != meta) {
						feedProviderMetaList.add(meta);
					}
				}
			}
		}
		
		return feedProviderMetaList;
	}
	
	/**
	 * @param res
	 * @param parser
	 * @return
	 */
	private static FeedProviderMeta parseStyle(final String strPackageName, XmlPullParser parser, Resources res, Type hostType) {
		FeedProviderMeta feedProviderMeta = null;

		String strComp = null;
		String strLabel = null;
		String strDescription = null;
		
		String strRequiredPackageName = null;
		// Defaults apply when an attribute is absent: enabled, order 0, not shown in service, icon
		// type None.
		boolean bDefaultEnable = true;
		int nIconId = 0;
		int nOrder = 0;
		boolean bShowInService = false;
		int nCount = parser.getAttributeCount();
		// Without a configure attribute, the DISABLED ordinal is the mask tested against the host
		// type.
		int nType = Type.DISABLED.ordinal();
		String IconPackageInfo = null;
		String IconResourceInfo = null;
		FeedProviderEntry.IconType iconType = FeedProviderEntry.IconType.None;
		String account = null;
		Intent configIntent = null;
		
		for (int i = 0; i < nCount; i++) {
			String name = parser.getAttributeName(i);
			if (MetaData.XML_META_ATTR_ID.equals(name)) {
				// id is ignored
			}else if (MetaData.XML_META_ATTR_NAME.equals(name)) {
				strComp = parser.getAttributeValue(i);
			} else if (MetaData.XML_META_ATTR_LABEL.equals(name)) {
				strLabel = parser.getAttributeValue(i);
				// Resolves "@string/name" or "@id" references into text from the provider
				// package's resources.
				strLabel = parseLabel(res, strPackageName, strLabel);
			} else if (MetaData.XML_META_ATTR_ICON.equals(name)) {
				final String strIcon = parser.getAttributeValue(i);
				nIconId = parseIconResId(res, strPackageName, strIcon);
				// The icon attribute also sets the icon package to the provider's own package;
				// attributes are handled in document order, so whichever of icon and iconpackage
				// comes last decides this value.
				IconPackageInfo = strPackageName;
			} else if (MetaData.XML_META_ATTR_CONFIGURE.equals(name)) {
				try {
					// A non-numeric value falls back to the DISABLED ordinal.
					nType = Integer.parseInt(parser.getAttributeValue(i));
				} catch (NumberFormatException nfe) {
					nType = Type.DISABLED.ordinal();
				}
			} else if(MetaData.XML_META_ATTR_REQUIRED_PACKAGENAME.equals(name)) {
				try {
					strRequiredPackageName = parser.getAttributeValue(i);
				} catch (Exception e) {}
			} else if (MetaData.XML_META_ATTR_ORDER.equals(name)) {
				try {
					// A non-numeric order falls back to 0.
					nOrder = Integer.parseInt(parser.getAttributeValue(i));
				} catch (NumberFormatException nfe) {
					nOrder = 0;
				}
			} else if (MetaData.XML_META_ATTR_SHOW_IN_SERVICE.equals(name)) {
				try {
					// parseBoolean yields true only for "true" in any letter case; every other
					// value gives false.
					bShowInService = Boolean.parseBoolean(parser.getAttributeValue(i));
				} catch (Exception e) {}
			} else if (MetaData.XML_META_ATTR_DESCRIPTION.equals(name)) {
				try {
					strDescription = parser.getAttributeValue(i);
					// Resolved the same way as the label.
					strDescription = parseLabel(res, strPackageName, strDescription);
				} catch (Exception e) {}
			} else if (MetaData.XML_META_ATTR_ICON_TYPE.equals(name)) {
				try {
					String type = parser.getAttributeValue(i);
					// valueOf needs the exact constant name, letter case included; an unknown or
					// missing name falls back to None.
					iconType = FeedProviderEntry.IconType.valueOf(type);
				} catch (IllegalArgumentException e) {
					iconType = FeedProviderEntry.IconType.None;
				} catch (NullPointerException e) {
					iconType = FeedProviderEntry.IconType.None;
				}
			} else if (MetaData.XML_META_ATTR_ICON_PACKAGE.equals(name)) {
				try {
					IconPackageInfo = parser.getAttributeValue(i);
				} catch (NumberFormatException nfe) {
					IconPackageInfo = null;
				}
			} else if (MetaData.XML_META_ATTR_ICON_RESOURCE.equals(name)) {
				try {
					IconResourceInfo = parser.getAttributeValue(i);
				} catch (NumberFormatException nfe) {
					IconResourceInfo = null;
				}
			} else if (MetaData.XML_META_ATTR_ACCOUNT.equals(name)) {
				try {
					account = parser.getAttributeValue(i);
				} catch (NumberFormatException nfe) {
					account = null;
				}
			} else if(MetaData.XML_META_ATTR_DEFAULT_ENABLE.equals(name)) {
				bDefaultEnable = true;
				try {
					// For example, "0" disables, "1" or "5" enables, and "yes" throws, leaving the
					// default of true.
					int nEnable = Integer.parseInt(parser.getAttributeValue(i));
					bDefaultEnable = ((0 == nEnable) ? false : true);
				} catch (NumberFormatException nfe) {
				}  
			} else if (MetaData.XML_META_ATTR_CONFIG_INTENT.equals(name)) {
				try {
					// The attribute is parsed as an intent URI; bad syntax leaves configIntent
					// null.
					configIntent = Intent.parseUri(parser.getAttributeValue(i), Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
				}
			}
		}
		// skip providers not configured for this host type
		if ((nType & hostType.ordinal()) == 0)	{
			// For example, configure "3" with host ordinal 2 gives 3 & 2 = 2 and the provider is
			// kept; with host ordinal 4, 3 & 4 = 0 and it is skipped. A host whose ordinal is 0
			// skips every provider.
			return null;
		}
		
		ComponentName componentNmae = null;
		if (null != strComp) {
			// A leading dot is relative to the provider package: ".Feed" in package "p" becomes
			// "p.Feed".
			if (strComp.startsWith(".")) {
				componentNmae = new ComponentName(strPackageName, strPackageName + strComp);
			} else {
				// Any other name is used as the full class name, so "x.Feed" gives component ("p",
				// "x.Feed").
				componentNmae = ComponentName.unflattenFromString(strPackageName +"/"+ strComp);
			}
		}		
		if (null != componentNmae) {
			feedProviderMeta = new FeedProviderMeta();
			
			feedProviderMeta.m_ComponentName = componentNmae;			
			feedProviderMeta.m_strLabel = strLabel;
			feedProviderMeta.m_nIconId = nIconId;
			feedProviderMeta.m_strDescription = strDescription;
			feedProviderMeta.m_strRequiredPackageName = strRequiredPackageName;
			feedProviderMeta.m_bEnabled = bDefaultEnable;
			feedProviderMeta.m_nOrder = nOrder;
			feedProviderMeta.m_bShowInService = bShowInService;
			feedProviderMeta.m_IconPackageInfo = IconPackageInfo;
			feedProviderMeta.m_IconResourceInfo = IconResourceInfo;
			feedProviderMeta.m_Account = account;
			
			feedProviderMeta.mConfigIntent = configIntent;
			
			feedProviderMeta.m_IconType = iconType;
		}
		else {
			// A missing name attribute leaves no component, and the meta entry is dropped.
			Logger.w(LOG_TAG, "parseStyle: component name is null! %s", strComp);
		}
		return feedProviderMeta;
	}
	
	/**
	 * check same signature
	 * @param pm
	 * @param resolveInfo resolveinfo
	 * @return
	 */
	private static boolean isSameSignature(PackageManager pm, ResolveInfo resolveInfo) {
		ComponentInfo componentInfo = (null == resolveInfo.activityInfo ? resolveInfo.serviceInfo : resolveInfo.activityInfo); 
		// Matches only when the provider package is signed the same as the host package recorded
		// by the last scan.
		return (pm.checkSignatures(s_AppPackageName, componentInfo.packageName) == PackageManager.SIGNATURE_MATCH);
	}

	
	/**
	 * check system app
	 * @param resolveInfo resolveinfo
	 * @return
	 */
	private static boolean isSystemApp(ResolveInfo resolveInfo) {
		ComponentInfo componentInfo = (null == resolveInfo.activityInfo ? resolveInfo.serviceInfo : resolveInfo.activityInfo); 
		// Tests FLAG_SYSTEM on the application that owns the component.
		return 0 != (componentInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM);
	}

	
	/**
	 * @param resources
	 * @param strPackageName
	 * @param strLabel
	 * @return
	 */
	private static String parseLabel(final Resources resources, final String strPackageName, String strLabel) {
		int nLabelRes = 0;
		if (!TextUtils.isEmpty(strLabel)) {
			// "@string/name" is looked up by name in the provider package, "@123" is taken as a
			// numeric id, and other text is returned unchanged.
			final String strIdKey = "@string/";
			if (strLabel.startsWith(strIdKey)) {
				final String strIdName = strLabel.substring(strIdKey.length());
				if (!TextUtils.isEmpty(strIdName)) {					
					// getIdentifier returns 0 when the name is unknown, so "@string/missing" is
					// returned as the literal text.
					nLabelRes = resources.getIdentifier(strIdName, "string", strPackageName);
				}
			} else if (strLabel.startsWith("@")) {
				try {
					nLabelRes = Integer.valueOf(strLabel.substring(1));
				} catch (NumberFormatException nfe) {
					nLabelRes = 0;
				}
			}
			
			if (0 != nLabelRes) {
				try {
					strLabel = resources.getString(nLabelRes);
				} catch (Resources.NotFoundException nfe) {
					// An id that does not resolve to a string makes the label null.
					strLabel = null;
				}
			}
		}
		return strLabel;
	}
	
	/**
	 * @param resources
	 * @param strPackageName
	 * @param strLabel
	 * @return
	 */
	private static int parseIconResId(final Resources resources, final String strPackageName, String strLabel) {
		int nLabelRes = 0;
		if (!TextUtils.isEmpty(strLabel)) {
			// Follows the same scheme as parseLabel but for drawables, and returns 0 for plain
			// text, unknown names or non-numeric ids.
			final String strIdKey = "@drawable/";
			if (strLabel.startsWith(strIdKey)) {
				final String strIdName = strLabel.substring(strIdKey.length());
				if (!TextUtils.isEmpty(strIdName)) {					
					nLabelRes = resources.getIdentifier(strIdName, "drawable", strPackageName);
				}
			} else if (strLabel.startsWith("@")) {
				try {
					nLabelRes = Integer.valueOf(strLabel.substring(1));
				} catch (NumberFormatException nfe) {
					
				}
			}
		}
		return nLabelRes;
	}
	
}
