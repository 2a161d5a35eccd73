/*
 * Promotion feature that matches only when the promoted package is installed above
 * packageOldVersion and the host package name matches one of the semicolon-separated patterns from
 * the app attribute.
 */
package com.daltedex.phoneassist.service.feature;

import android.content.pm.PackageInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.phoneassist.service.PhoneassistSystem;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xmlpull.v1.XmlPullParser;

public class SensitiveAppUsageFeature extends AppPromoteFeature
{
	private static final String SEPERATOR = ";";

	public String[] sensitivePackageNames;

	public SensitiveAppUsageFeature(XmlPullParser parser)
	{
		super(parser);

		String sensitiveApps = parser.getAttributeValue(null, "app");
		if (sensitiveApps == null) {
			// Thrown when app is absent; the factory turns this into a null feature.
			throw new IllegalArgumentException("app");
		}
		
		sensitivePackageNames = sensitiveApps.split(SEPERATOR);
	}

	@Override
	public boolean matchSpecial(String action)
	{
		// This packageName is the inherited field; the local declared below does not exist yet.
		PackageInfo pkgInfo = PhoneassistSystem.getInstance().getPackageInfo(packageName);
		if (pkgInfo == null)
			return false;
		else if (pkgInfo.versionCode <= this.packageOldVersion)
			return false;

		String packageName = null;

		try
		{
			// A RemoteException leaves the name null, so the emptiness check returns false.
			packageName = PhoneassistSystem.getInstance().getNativeAppInfo().getHostPackageName();
		}
		catch (RemoteException ignored)
		{
			ignored.printStackTrace();
		}

		if (TextUtils.isEmpty(packageName))
		{
			return false;
		}

		// Each entry is a regular expression matched against the host package name
		for (String pkg : sensitivePackageNames)
		{

			try
			{
				if (Pattern.matches(pkg, packageName))
				{
					return true;
				}
			}
			catch (PatternSyntaxException e)
			{
				// An invalid pattern is skipped.
				continue;
			}
		}

		return false;
	}
}
