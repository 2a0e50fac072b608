/*
 * Holds an album's display name and the image path shown as its cover.
 */
package com.norsanix.android.ui.common.multipleimageselect;

public class Album {
    public String name;
    public String coverPath;

    public Album(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }
}
