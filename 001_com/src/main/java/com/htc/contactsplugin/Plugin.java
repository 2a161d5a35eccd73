package com.htc.contactsplugin;

import android.content.ComponentName;

/** A plug-in registered for a feature: its id, description, and the adapter class in its package. */
public class Plugin {
    private final int mId;
    private final String mDescription;
    private final ComponentName mComponentName;

    public Plugin(int id, String description, ComponentName componentName) {
        mId = id;
        mDescription = description;
        mComponentName = componentName;
    }

    public int getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }
}
