package com.daltedex.smartdialer_oem_module.sdk.element;

import android.content.Context;

import com.daltedex.smartdialer.utils.PrefUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The map from a city's name to its id (used in page addresses), read from the data file
 * city_list: one "name id" line each, from the data path or, with ENABLE_ASSETS, the assets.
 */
public class CityCacheUtil {

    public static final String CITY_LIST_NAME = "city_list";

    public static HashMap<String, String> cityIdMap = new HashMap<String, String>();

    public static void initialize(Context context, String dataPath) {
        cityIdMap = new HashMap<String, String>();
        InputStream in = null;
        try {
            File file = new File(dataPath, CITY_LIST_NAME);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else if (PrefUtil.getKeyBoolean("ENABLE_ASSETS")) {
                in = context.getAssets().open(CITY_LIST_NAME);
            }
            if (in == null) {
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                if (parts.length == 2) {
                    cityIdMap.put(parts[0], parts[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deinitialize() {
        cityIdMap = new HashMap<String, String>();
    }
}
