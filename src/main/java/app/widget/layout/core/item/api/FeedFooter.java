package app.widget.layout.core.item.api;

/**
 * Marks the footer view of a feed.
 */
public interface FeedFooter {
}
