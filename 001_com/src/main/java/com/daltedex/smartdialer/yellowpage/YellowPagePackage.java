package com.daltedex.smartdialer.yellowpage;

import java.io.Serializable;

/**
 * One city pack on the server's package list: its main pack and its update, each with url, size
 * and version. The list is cached on disk by serialisation (package_list*.cache).
 */
public class YellowPagePackage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String cityId;
    public String cityName;
    public String mainUrl;
    public int mainSize;
    public int mainVersion;
    public String updateUrl;
    public int updateSize;
    public int updateVersion;

    public YellowPagePackage(String cityId, String cityName, String mainUrl, int mainSize, int mainVersion,
            String updateUrl, int updateSize, int updateVersion) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.mainUrl = mainUrl;
        this.mainSize = mainSize;
        this.mainVersion = mainVersion;
        this.updateUrl = updateUrl;
        this.updateSize = updateSize;
        this.updateVersion = updateVersion;
    }
}
