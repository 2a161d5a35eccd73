/*
 * One call-log entry, carrying the fields ICoreLoader.uploadCalllog takes one by one plus a
 * location; lists of these feed its list overload.
 */
package com.daltedex.smartdialer.communication;

public interface ICallLogData {

    public String getType();

    public long getDate();

    public long getDuration();

    public String getOtherPhone();

    public String getSimMnc();

    public String getNetworkMnc();

    public String getThisPhone();

    public ILocationInfo getLoc();

    public boolean getRoaming();

    public boolean getContact();

    public long getRingTime();

}
