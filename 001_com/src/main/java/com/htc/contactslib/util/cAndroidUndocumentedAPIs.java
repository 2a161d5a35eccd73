/*
 * String constants for contacts provider column names, grouped by table in nested classes that
 * cannot be instantiated; the RawContacts group defines none.
 */
package com.htc.contactslib.util;

public class cAndroidUndocumentedAPIs {

	private cAndroidUndocumentedAPIs() {
	}

	public static class ContactsContractUtils {
		public static final class RawContacts {
			private RawContacts() {
			}
		}

		public static class Contacts {
			private Contacts() {

			}

			public static final String NAME_RAW_CONTACT_ID = "name_raw_contact_id";
		}

		public static final class Data {
			private Data() {

			}

			public static final String RES_PACKAGE = "res_package";
		}
	}
}
