/*
 * Returns an identifier obtained from the context through helper classes, or one fixed string of
 * 'f' characters when the value is null or rejected by kd.e_2.b.
 */
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {
	public static String getUtdid(Context ctx) {
		a_2 ui = b_2.b(ctx);
		if (ui == null || kd.e_2.b(ui.f())) {
			return "ffffffffffffffffffffffff";
		} else {
			return ui.f();
		}
	}
	
	public static String getUtdidForUpdate(Context ctx) {
		// Reads through c_2 rather than b_2 but applies the same fallback.
		String utdid = c_2.a(ctx).h();
		if (utdid == null || kd.e_2.b(utdid)) {
			return "ffffffffffffffffffffffff";
		} else {
			return utdid;
		}
	}
}
