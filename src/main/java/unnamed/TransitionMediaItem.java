package unnamed;

import org.w3c.dom.Element;

/**
 * An element that transitions can be applied to.
 */
public interface TransitionMediaItem {
	/** The ids of the transitions at the begin, separated by ';'. */
	String getBeginTransitions();

	String getEndTransitions();

	String getTransitionSwitchId(ConvertContext instance);

	String getMediaGroupId(ConvertContext instance);

	Element getMediaElement(ConvertContext instance);
}
