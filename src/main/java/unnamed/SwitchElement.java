package unnamed;

/**
 * The switch element: of its children (alternatives), the first one whose tests pass stays in
 * the scene, the others are dropped.
 */
public class SwitchElement extends XmtElement {
}
