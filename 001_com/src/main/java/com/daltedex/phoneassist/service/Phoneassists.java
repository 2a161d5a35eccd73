package com.daltedex.phoneassist.service;

import com.daltedex.phoneassist.service.feature.PresentFeature;
import com.daltedex.phoneassist.service.toast.PresentToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A parsed promotion config: its features (each with its toasts) and its global strategy.
 */
public class Phoneassists {

    private final List<PresentFeature> mFeatures = new ArrayList<PresentFeature>();
    private GlobalStrategy mGlobalStrategy;

    public void addFeature(PresentFeature feature) {
        mFeatures.add(feature);
    }

    public List<PresentFeature> getFeatures() {
        return mFeatures;
    }

    /** Every toast of every feature, in feature order; null when the config has none. */
    public List<PresentToast> getToasts() {
        List<PresentToast> toasts = new ArrayList<PresentToast>();
        for (PresentFeature feature : mFeatures) {
            toasts.addAll(feature.getToasts());
        }
        return toasts.isEmpty() ? null : toasts;
    }

    public GlobalStrategy getGlobalStrategy() {
        return mGlobalStrategy;
    }

    public void setGlobalStrategy(GlobalStrategy strategy) {
        mGlobalStrategy = strategy;
    }

    /** Highest priority first. */
    public void sort() {
        Collections.sort(mFeatures, new Comparator<PresentFeature>() {
            @Override
            public int compare(PresentFeature a, PresentFeature b) {
                return b.priority - a.priority;
            }
        });
    }

    public void dumpInfo() {
        for (PresentFeature feature : mFeatures) {
            feature.dump();
        }
    }
}
