package com.htc.lib1.media.zoe;

/**
 * Records are addressed by index; every accessor may throw IndexOutOfBoundsException when the
 * index or data is out of range.
 */
public  interface  IHtcData  {
        /**
         * @return  the offset of this record
         * @throws IndexOutOfBoundsException
         */
        public  long getOffset(int id) throws IndexOutOfBoundsException;
         
        /**
         * @return   the length of this record
         * @throws IndexOutOfBoundsException
         */
        public  int getLength(int id) throws IndexOutOfBoundsException;
        
        /**
         * @return the total count of the field
         * @throws IndexOutOfBoundsException
         */
         public  int getCounts() throws IndexOutOfBoundsException;
}
