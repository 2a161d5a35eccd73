/*
 * Turns one source string into styled text. setData splits it at the U+FFFB character into a
 * space-separated tag section and the raw content. convert copies the content into a
 * SpannableStringBuilder and applies each tag line as spans. A tag line gives a start offset, an
 * end offset, a type and optional parameters; only the lk1 type is acted on, which adds a
 * foreground color chosen from the URI prefix and a non-underlined URLSpan. setData must run
 * before convert, since convert reads only the two fields it fills.
 */
package com.htc.libmosaicview;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;

import com.htc.libfeedframework.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SocialMarkupParser {

	protected static final String LOG_TAG = SocialMarkupParser.class.getSimpleName();

	//
	//	Draw data pattern is string which split by '\uFFFB'.
	//	. First  part is Dec string
	//	. Second part is content string
	//	Notes:
	//	Current support <lk1>.
	//

private static final String TWITTER_USER = "twitter://user?";
private static final String TWITTER_SEARCH = "twitter://search?";

	private static final String WEB_LINK = "http://";
	private static final String SEC_WEB_LINK = "https://";

	private static final String LOGGIN_TWITTER_USER = "logintwitter://user?";
	private static final String LOGGIN_TWITTER_SEARCH = "logintwitter://search?";

	// <start_position|end_position|type>
	private static final int SIZE_OF_BASE_TOKENS = 3;

	/**
	 * Both splitters are regular expressions passed to String.split; the doubled backslash leaves
	 * the regex engine to read the Unicode escape.
	 */
	private static final String SPLITTER_DEC_END = "\\uFFFB";
	private static final String SPLITTER_SPACE = "\\u0020";
	private static final String NEW_LINE = "\n";
	private static final String START_POSITION = "startPosition";
	private static final String END_POSITION = "endPosition";
	private static final String EMPTY_STRING = "";

	/**
	 * Filled by setData and read by convert; both start empty, so convert on a fresh parser
	 * returns an empty Spanned.
	 */
	private String m_PatternTags = EMPTY_STRING;
	private String m_RawContent = EMPTY_STRING;

	public Spanned convert() {
		return convert(null);
	}

	public Spanned convert(Drawable.Callback cbSpan) {
		SpannableStringBuilder sbdResult = new SpannableStringBuilder();
		sbdResult.append(m_RawContent);

		// Prepare post pattern data which needed to style text.
		ArrayList<ArrayList<String>> pattern_tags = new ArrayList<ArrayList<String>>();

		// Prepare data set which token tags and splits from the post pattern.
		ArrayList<String> pattern = new ArrayList<String>();

		// Split post pattern reference.
		String[] tokenTags = m_PatternTags.split(SPLITTER_SPACE);

		// Group the tokens of each line together.
		for (String token : tokenTags) {
			if (false == TextUtils.isEmpty(token)) {
				// A newline counts only as its own space-delimited token; it closes the current
				// group, so tokens after the last such token are never applied.
				if (!NEW_LINE.equals(token)) {
					pattern.add(token);
				} else {
					pattern_tags.add(pattern);
					pattern = new ArrayList<String>();
				}
			}
		}

		// Apply the format of each line.
		for (ArrayList<String> tokens : pattern_tags) {
			int nSize = tokens.size();
			// Groups shorter than start, end and type are ignored; anything beyond the third token
			// becomes the parameter list, a subList view of the group.
			if (SIZE_OF_BASE_TOKENS <= nSize) {
				int nStartPosition = getInteger(START_POSITION, tokens.get(0));
				int nEndPosition = getInteger(END_POSITION, tokens.get(1));
				String type = tokens.get(2);

				List<String> param = null;
				if (nSize >= (SIZE_OF_BASE_TOKENS + 1)) {
					param = tokens.subList(SIZE_OF_BASE_TOKENS, nSize);
				}

				handleDecFormat(sbdResult, nStartPosition, nEndPosition, type, param);
			}
		}
		return sbdResult;
	}

	private void handleDecFormat(SpannableStringBuilder sbdResult, int nStart, int nEnd, String type, List<String> lstParam) {
		// Rejects negative starts, reversed ranges and ends that lie past the end of the content.
		if (nStart < 0 || nStart > nEnd || sbdResult.length() < nEnd) {
			return;
		}

		if ("lk1".equalsIgnoreCase(type)) {
			if (lstParam != null && lstParam.size() >= 1) {
				String strUri = lstParam.get(0);
				if (null != strUri) {
					// The prefix checks run in order, so an http or https link wins; a URI
					// matching none keeps black.
					int nColor = Color.BLACK;

					if (isWebLink(strUri)) {
						nColor = getHyperLinkColor();
					} else if (isUserNameLink(strUri)) {
						nColor = getUserNameLinkColor();
					} else if (isTagLink(strUri)) {
						nColor = getTagLinkColor();
					}
					doHandleClickableLinkColor(sbdResult, nStart, nEnd, strUri, nColor);

					sbdResult.setSpan(new CustomClickableSpan(strUri), nStart, nEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	private boolean isWebLink(String strUri) {
		return strUri.startsWith(WEB_LINK) || strUri.startsWith(SEC_WEB_LINK);
	}

	private boolean isUserNameLink(String strUri) {
		return strUri.startsWith(TWITTER_USER) || strUri.startsWith(TWITTER_SEARCH);
	}

	private boolean isTagLink(String strUri) {
		return strUri.startsWith(LOGGIN_TWITTER_USER) || strUri.startsWith(LOGGIN_TWITTER_SEARCH);
	}

	private void doHandleClickableLinkColor(SpannableStringBuilder sbdResult, int nStart, int nEnd, String strUri,
			int nResColor) {
		if (nStart >= nEnd) {
			return;
		}

		if (null != strUri) {
			try {
				sbdResult.setSpan(new ForegroundColorSpan(nResColor), nStart, nEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				Log.e(LOG_TAG, "get color from resource fail", e);
			}
		}
	}

	public SocialMarkupParser setData(String strSource) {
		if (TextUtils.isEmpty(strSource)) {
			this.m_PatternTags = EMPTY_STRING;
			this.m_RawContent = EMPTY_STRING;
		} else {
			// With fewer than two parts the previous tag section and content are kept; parts after
			// the second are ignored.
			String[] strs = strSource.split(SPLITTER_DEC_END);
			if (strs.length >= 2) {
				this.m_PatternTags = strs[0];
				this.m_RawContent = strs[1];
			}
		}
		return this;
	}

	/**
	 * Returns 0 for empty or non-numeric text and logs the field name with the bad value, so a
	 * malformed tag starts or ends at offset 0.
	 */
	private static int getInteger(String name, String strValue) {
		int n = 0;
		if (!TextUtils.isEmpty(strValue)) {
			try {
				n = Integer.parseInt(strValue, 10);
			} catch (NumberFormatException e) {
				Logger.w(LOG_TAG, "[NumberFormatException] %s == %s", name, strValue);
			}
		}
		return n;
	}

	/**
	 * Overriding updateDrawState without calling the superclass drops the default link color and
	 * underline, leaving the color to the ForegroundColorSpan.
	 */
	private static class CustomClickableSpan extends URLSpan {
		public CustomClickableSpan(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
	}

	/**
	 * All three link colors default to the same light category color; they are protected so a
	 * subclass can change them.
	 */
	protected int getHyperLinkColor() {
		return FeedGridLayoutHelper.getLightCategoryColor();
	}

	protected int getUserNameLinkColor() {
		return FeedGridLayoutHelper.getLightCategoryColor();
	}

	protected int getTagLinkColor() {
		return FeedGridLayoutHelper.getLightCategoryColor();
	}
}
