package app.widget.layout.core.item.api;

/**
 * Marks an item view of a feed.
 */
public interface FeedItem {
}
