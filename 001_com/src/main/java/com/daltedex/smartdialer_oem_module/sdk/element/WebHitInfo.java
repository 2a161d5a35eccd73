/*
 * Records a matched field name with begin and end positions; the FIELD_TYPE constants give the
 * field names.
 */
package com.daltedex.smartdialer_oem_module.sdk.element;

public class WebHitInfo
{
	public final String FIELD_TYPE_ADDRESS = "addr";
	public final String FIELD_TYPE_ALIAS = "alias";
	public final String FIELD_TYPE_NAME = "name";
	public final String FIELD_TYPE_SHORT = "short";

	private int mBegin;
	private String mField;
	private int mEnd;

	public WebHitInfo(String field, int begin, int end)
	{
		mField = field;
		mBegin = begin;
		mEnd = end;
	}
}
