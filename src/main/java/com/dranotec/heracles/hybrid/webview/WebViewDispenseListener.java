/*
 * Callback contract through which a HybridDispense reaches each web view handler registered with
 * the manager.
 */
package com.dranotec.heracles.hybrid.webview;

import com.dranotec.heracles.hybrid.dispense.HybridDispense;

public interface WebViewDispenseListener {
    void onDispense(HybridDispense dispense);
}
