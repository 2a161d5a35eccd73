/*
 * Names the columns of SIM phonebook rows and fixes their order for cursor access.
 */
package com.htc.contactslib.provider;

/**
 * Column definitions of the ICC provider.
 */
public class IccContract {

    /**
     * The phonebook is a container for contacts on the SIM card.
     */
    public interface IccPhonebook {

        public static final String NAME = "name";

        public static final String NUMBER = "number";

        public static final String HIDDEN = "hidden";

        public static final String RECORD_NUMBER = "recordNumber";
        public static final String NUMBER1 = "number1";
        public static final String NUMBER2 = "number2";
        public static final String EMAILS = "emails";

        /**
         * This order defines the cursor column positions, and the COLUMN_ index constants below
         * must keep matching it; for example, RECORD_NUMBER sits at position 3, so reordering one
         * list requires changing the other.
         */
        public static final String[] COLUMN_NAMES = new String[]{
            NAME,
            NUMBER,
            HIDDEN,
            RECORD_NUMBER,
            NUMBER1,
            NUMBER2,
            EMAILS,
        };
        /**
         * Indices 0 to 6 pair one-to-one with the entries of COLUMN_NAMES.
         */
        public static final int COLUMN_NAME = 0;
        public static final int COLUMN_NUMBER = 1;
        public static final int COLUMN_HIDDEN = 2;
        public static final int COLUMN_RECORD_NUMBER = 3;
        public static final int COLUMN_NUMBER1 = 4;
        public static final int COLUMN_NUMBER2 = 5;
        public static final int COLUMN_EMAILS = 6;
    }
}
