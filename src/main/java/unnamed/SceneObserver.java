package unnamed;

/**
 * The one who watches a node for changes that need a redraw (set by the compositor).
 */
public interface SceneObserver {
	void attach( Container node );

	void detach( Container node );

	void refresh();

	void update();
}
