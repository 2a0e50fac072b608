/*
 * A plain holder that pairs a drawing path with its paint, a selection flag and a text label.
 */
package com.norsanix.android.ui.whiteboard;

import android.graphics.Paint;
import android.graphics.Path;

public class Stroke {
  public Path path;
  public Paint paint;
  public boolean selected;
  public String label;

  public Stroke(Path path, Paint paint, boolean isSelected, String label) {
    this.path = path;
    this.paint = paint;
    this.selected = isSelected;
    this.label = label;
  }
}
