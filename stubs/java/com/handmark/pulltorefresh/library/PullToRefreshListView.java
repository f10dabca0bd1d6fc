// Replacement of the PullToRefresh library's PullToRefreshListView: PullToRefreshBase around a
// ListView; adapter, item clicks and selection go to the ListView. Like the library, the ListView
// holds a header row (the pull indicator), so item positions start at 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView>
{
	public PullToRefreshListView(Context context)
	{
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		listView.addHeaderView(new View(context), null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart()
	{
		View first = refreshableView.getChildAt(0);
		return refreshableView.getCount() == 0
				|| refreshableView.getFirstVisiblePosition() <= refreshableView.getHeaderViewsCount()
				&& (first == null || first.getTop() >= refreshableView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd()
	{
		ListView list = refreshableView;
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getCount() == 0 || list.getLastVisiblePosition() >= list.getCount() - 1
				&& (last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter)
	{
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		refreshableView.setOnItemClickListener(listener);
	}

	public void setSelection(int position)
	{
		refreshableView.setSelection(position);
	}
}
