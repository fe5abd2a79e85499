/*
 * Builds every adapter row afresh, with no recycled view, measures it to find the ListView's full
 * content height, and fixes that as the list's layout height.
 */
package com.telravia.comman;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class CustomListHeight {

	// sets the list's height to the sum of its rows and dividers
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		// Before the first layout the width is 0, so rows are measured with no width limit; after
		// layout they wrap at the list's real width.
		int widthSpec = listView.getWidth() > 0
				? MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int count = listAdapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 4 rows of 50 px with a 2 px divider give 200 + 2 * 3 =
		// 206 px. An empty adapter gives 0, because max keeps the divider count from going to -1.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, count - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
