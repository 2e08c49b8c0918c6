/*
 * Binds four views from an inflated layout into fields of a BaiduMapActivity and later clears
 * them; the constructor does every lookup, and unbind may run only once per binding.
 */
package com.galvovex.pingxiang.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.galvovex.pingxiang.R;

public class BaiduMapActivity_ViewBinding implements Unbinder {
  private BaiduMapActivity target;

  public BaiduMapActivity_ViewBinding(BaiduMapActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source lacks the ID or the view is not the given class; the
    // quoted field name goes into that error message.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mMapView'", MapView.class);
    target.toorbar_back_lay = Utils.findRequiredViewAsType(source, R.id.toorbar_back_lay, "field 'toorbar_back_lay'", RelativeLayout.class);
    target.img_right_share = Utils.findRequiredViewAsType(source, R.id.img_right_share, "field 'img_right_share'", ImageView.class);
    target.scan_tv = Utils.findRequiredViewAsType(source, R.id.scan_tv, "field 'scan_tv'", TextView.class);
  }

  @Override
  public void unbind() {
    BaiduMapActivity target = this.target;
    // A second unbind call throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to these views.
    target.mMapView = null;
    target.toorbar_back_lay = null;
    target.img_right_share = null;
    target.scan_tv = null;
  }
}
