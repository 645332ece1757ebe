package unnamed;

/**
 * The set element: sets the attribute attributeName (setId) of its target (targetElement, else
 * the parent) to the value to (valueSource) while it is active.
 */
public class AniSetTree extends TimingElement {
	public String targetElement, setId, valueSource;
	/** The element whose field is set; found when the attributes are checked. */
	public AnimationNode target;

	public boolean setAttribute(String name, String value) {
		switch (name) {
		case "targetElement": targetElement = value; break;
		case "attributeName": setId = value; break;
		case "to": valueSource = value; break;
		default: return super.setAttribute(name, value);
		}
		return true;
	}

	/** Finds the target; a set without a target, attribute or value is reported and left out of the mapping passes. */
	public boolean doValidateSyntax() {
		boolean valid = super.doValidateSyntax();
		target = AnimationElementNode.findTarget(this, targetElement);
		if (target != null && (setId == null || valueSource == null))
			reportAttribute("l", setId == null ? "attributeName" : "to", "");
		if (target == null || setId == null || valueSource == null)
			elementsByKey.remove(key);
		return valid;
	}

	/** The DEF name of the group of event nodes of the instance. */
	public String nameFor(ConvertContext c) {
		return defName("ST", c);
	}
}
