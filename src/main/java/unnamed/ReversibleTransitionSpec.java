package unnamed;

/**
 * The transition element, used by the transIn and transOut of media.
 */
public class ReversibleTransitionSpec extends TransitionSpec {
}
