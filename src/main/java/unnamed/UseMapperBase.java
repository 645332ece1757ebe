package unnamed;

/**
 * Adds no members; all behaviour comes from AbstractCustomTest.
 */
abstract public class UseMapperBase extends AbstractCustomTest
{
}
