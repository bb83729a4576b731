/*
 * Joins the state and media-event callbacks into one listener type.
 */
package player.listener;

public interface CombinedListener extends StateListener, MediaEventListener{

}
