/*
 * View wrapper for a feed item. It passes the item view to BaseItemView and implements FeedItem
 * with no members of its own.
 */
package app.ui.feed;

import android.annotation.SuppressLint;
import android.view.View;

import app.widget.layout.core.item.api.FeedItem;
import app.widget.layout.core.item.base.BaseItemView;

@SuppressLint("ViewConstructor")
public class FeedItemView extends BaseItemView implements FeedItem
{
	public FeedItemView(View itemView)
	{
		super(itemView);
	}
}
