/*
 * Connects WhiteBoardActivity to its layout. bind looks up six required views by id and stores
 * each on the target: the drawer layout, the timer, the connect icon, the zoom progress, the
 * bird's-eye preview and the palm rest. It also sends clicks on the connect icon to onShowDrawer.
 * unbind sets every stored view back to null.
 */
package com.norsanix.android.ui.whiteboard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.norsanix.student.R;

public class WhiteBoardActivity$$ViewBinder<T extends WhiteBoardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.view_count_down_timer, "field 'countUpDownTimerView'");
    target.countUpDownTimerView = finder.castView(view, R.id.view_count_down_timer, "field 'countUpDownTimerView'");
    // This single view serves as both a field and a click target, so it is cast and stored first
    // and then given a debouncing listener that calls onShowDrawer.
    view = finder.findRequiredView(source, R.id.view_connect_icon, "field 'connectIconView' and method 'onShowDrawer'");
    target.connectIconView = finder.castView(view, R.id.view_connect_icon, "field 'connectIconView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onShowDrawer();
      }
    });
    view = finder.findRequiredView(source, R.id.view_zoom_progress, "field 'zoomProgressView'");
    target.zoomProgressView = finder.castView(view, R.id.view_zoom_progress, "field 'zoomProgressView'");
    view = finder.findRequiredView(source, R.id.view_birdeye, "field 'whiteboardPreview'");
    target.whiteboardPreview = finder.castView(view, R.id.view_birdeye, "field 'whiteboardPreview'");
    view = finder.findRequiredView(source, R.id.view_palm_rest, "field 'viewPalmRest'");
    target.viewPalmRest = finder.castView(view, R.id.view_palm_rest, "field 'viewPalmRest'");
  }

  /**
   * Clearing the fields drops the target's references to the views once they are no longer in use.
   */
  @Override public void unbind(T target) {
    target.drawerLayout = null;
    target.countUpDownTimerView = null;
    target.connectIconView = null;
    target.zoomProgressView = null;
    target.whiteboardPreview = null;
    target.viewPalmRest = null;
  }
}
