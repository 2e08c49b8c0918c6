/*
 * Butter Knife view binding for ArticleLabelsApter.ViewHolder: the constructor looks up three
 * views by id in the item view and stores them in the holder's fields, and unbind clears those
 * fields again.
 */
package com.galvovex.pingxiang.subscribe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovex.pingxiang.R;

public class ArticleLabelsApter$ViewHolder_ViewBinding implements Unbinder {
  private ArticleLabelsApter.ViewHolder target;

  public ArticleLabelsApter$ViewHolder_ViewBinding(ArticleLabelsApter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has the wrong type; the quoted field
    // name appears in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.labIcon = Utils.findRequiredViewAsType(source, R.id.labIcon, "field 'labIcon'", ImageView.class);
    target.rightIcon = Utils.findRequiredViewAsType(source, R.id.rightIcon, "field 'rightIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ArticleLabelsApter.ViewHolder target = this.target;
    // target is cleared first, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.labIcon = null;
    target.rightIcon = null;
  }
}
