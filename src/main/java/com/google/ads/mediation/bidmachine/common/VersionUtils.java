/*
 * Builds Google VersionInfo values from hard-coded dotted version strings. The three-part SDK
 * version maps straight to major, minor and patch. The four-part adapter version folds its last
 * two parts into one micro number. Both rely on splitVersion, which splits on dots and drops
 * trailing empty parts.
 */
package com.google.ads.mediation.bidmachine.common;

import com.google.android.gms.ads.VersionInfo;

import java.util.List;
import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.text.Regex;

/**
 * A class for creating a version object that contains the version of the adapter and SDK.
 */
public final class VersionUtils {

    /**
     * Single shared instance that lets the static methods reach the private splitter.
     */
    public static final VersionUtils instance = new VersionUtils();

    public static final VersionInfo sdkVersion() {
        // "3.4.0" splits to [3, 4, 0] and becomes VersionInfo(3, 4, 0).
        String version = "3.4.0";
        List versions = instance.splitVersion(version);
        int major = Integer.parseInt((String) versions.get(0));
        int minor = Integer.parseInt((String) versions.get(1));
        int patch = Integer.parseInt((String) versions.get(2));
        VersionInfo versionInfo = new VersionInfo(major, minor, patch);
        return versionInfo;
    }

    public static final VersionInfo adapterVersion() {
        String adapterVersionName = "3.4.0.48";
        List versions = instance.splitVersion(adapterVersionName);
        int major = Integer.parseInt((String) versions.get(0));
        int minor = Integer.parseInt((String) versions.get(1));
        int patchId = Integer.parseInt((String) versions.get(2));
        int versionId = Integer.parseInt((String) versions.get(3));
        int v2 = patchId * 100 + versionId;
        VersionInfo versionInfo = new VersionInfo(major, minor, v2);
        return versionInfo;
    }

    /**
     * Kotlin's split with limit 0 keeps trailing empty strings, so the loop scans from the end for
     * the last non-empty part and keeps everything up to it. For example, "3.4.0." gives ["3",
     * "4", "0"]. If every part is empty, the result is an empty list.
     */
    private List splitVersion(String version) {
        String regex = "\\.";
        Regex regexBuilder = new Regex(regex);
        List regexSplit = regexBuilder.split(version, 0);
        if (!regexSplit.isEmpty()) {
            ListIterator iterator = regexSplit.listIterator(regexSplit.size());
            while (iterator.hasPrevious()) {
                if (((String) iterator.previous()).length() != 0) {
                    List subList = CollectionsKt.take(regexSplit, iterator.nextIndex() + 1);
                    return subList;
                }
            }
        }
        return CollectionsKt.emptyList();
    }

    private VersionUtils() {
    }
}
