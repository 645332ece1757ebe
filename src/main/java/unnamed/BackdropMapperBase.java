package unnamed;

/**
 * Adds no members; all behaviour comes from AbstractCustomTest.
 */
abstract public class BackdropMapperBase extends AbstractCustomTest
{
}
