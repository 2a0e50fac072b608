/*
 * Collects what's-new entries for every version strictly after fromVersion up to and including
 * toVersion, in ascending version order; the private map is created empty, so calls return an
 * empty list.
 */
package com.norsanix.Utilities;

import com.norsanix.interfaces.business.authentication.WhatsNewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhatsNewDataConstants {
    private static final Map<Integer, List<WhatsNewData>> whatsNewByVersion;

    public static List<WhatsNewData> getVersionsWhatsNewData(int fromVersion, int toVersion) {
        List<WhatsNewData> whatsNewDatas = new ArrayList<>();
        for (int version = fromVersion + 1; version <= toVersion; version++) {
            List<WhatsNewData> newData = whatsNewByVersion.get(version);
            if (newData != null) {
                whatsNewDatas.addAll(newData);
            }
        }
        return whatsNewDatas;
    }

    static {
        whatsNewByVersion = new HashMap<>();
    }
}
