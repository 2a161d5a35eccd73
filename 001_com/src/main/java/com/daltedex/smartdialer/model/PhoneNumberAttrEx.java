package com.daltedex.smartdialer.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Number attributes kept beside the engine's: the data file phone_attr_ex in the data path, one
 * "prefix,attribute" line each. The longest prefix of a number that the file holds gives its
 * attribute.
 */
public class PhoneNumberAttrEx {

    public static final String FILE_NAME = "phone_attr_ex";

    private final Map<String, String> mAttrs = new HashMap<String, String>();
    private int mMaxPrefix;

    public PhoneNumberAttrEx(Context context, String dataPath) {
        File file = new File(dataPath, FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                if (comma > 0) {
                    String prefix = line.substring(0, comma).trim();
                    mAttrs.put(prefix, line.substring(comma + 1).trim());
                    mMaxPrefix = Math.max(mMaxPrefix, prefix.length());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getPhoneAttributeEx(String normalized) {
        if (normalized == null) {
            return null;
        }
        for (int len = Math.min(mMaxPrefix, normalized.length()); len > 0; len--) {
            String attr = mAttrs.get(normalized.substring(0, len));
            if (attr != null) {
                return attr;
            }
        }
        return null;
    }
}
