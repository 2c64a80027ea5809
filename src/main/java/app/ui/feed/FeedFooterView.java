/*
 * View wrapper for a feed footer. It passes the item view to BaseItemView and implements
 * FeedFooter without adding members.
 */
package app.ui.feed;

import android.annotation.SuppressLint;
import android.view.View;

import app.widget.layout.core.item.api.FeedFooter;
import app.widget.layout.core.item.base.BaseItemView;

@SuppressLint("ViewConstructor")
public class FeedFooterView extends BaseItemView implements FeedFooter
{
	
	public FeedFooterView(View itemView)
	{
		super(itemView);
	}
	
}
