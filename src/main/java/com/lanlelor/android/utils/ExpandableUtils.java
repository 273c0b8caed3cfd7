/*
 * Keeps a static, app-wide list of expandable views so that opening one can collapse all the
 * others.
 */
package com.lanlelor.android.utils;

import android.view.View;

import com.lanlelor.android.widgets.ExpandableDateItem;
import com.lanlelor.android.widgets.ExpandableGroupItem;
import com.lanlelor.android.widgets.ExpandableGroupNoTitleItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandableUtils {
	private static List<View> expandables;
	
	/**
	 * Creates the list on first use. Registering the same view twice keeps two entries.
	 */
	public static void register(View v) {
		if (expandables == null) {
			expandables = new ArrayList<View>();
		}
		
		expandables.add(v);
	}
	
	public static void clear() {
		if (expandables != null) {
			expandables.clear();
		}
	}
	
	/**
	 * register must have run at least once before this, because the list is only created there.
	 * Views are compared with ignore by identity, and each one is collapsed through whichever of
	 * the three expandable types it is.
	 */
	public static void collapsAll(View ignore) {
		for (View v : expandables) {
			if (v != ignore) {
				if (v instanceof ExpandableGroupItem) {
					((ExpandableGroupItem) v).collaps();
				}
				
				if (v instanceof ExpandableDateItem) {
					((ExpandableDateItem) v).collapse();
				}
				
				if (v instanceof ExpandableGroupNoTitleItem) {
					((ExpandableGroupNoTitleItem) v).collaps();
				}
			}
		}
	}
}
