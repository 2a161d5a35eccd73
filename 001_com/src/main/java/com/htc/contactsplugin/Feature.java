/*
 * Mutable holder for a published feature's id, version, name and type, with plain getters and
 * setters; the two-argument constructor leaves id and version at 0.
 */
package com.htc.contactsplugin;

/**
 * Contains published data
 */
public class Feature {

    private int mId;
    private int mVersion;
    private String mName;
    private String mType;

    public Feature(String name, String type) {
        // Delegates to the full constructor, so id and version are both 0 here.
        this(0, 0, name, type);
    }

    public Feature(int id, int version, String name, String type) {
        this.mId = id;
        this.mVersion = version;
        this.mName = name;
        this.mType = type;
    }

    public int getId() {
        return mId;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
