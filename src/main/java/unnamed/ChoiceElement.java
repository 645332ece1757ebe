package unnamed;

/**
 * An alternative of a switch marked as the chosen one: the switch keeps it and drops the others.
 */
public abstract class ChoiceElement extends XmtElement {
}
