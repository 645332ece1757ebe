package unnamed;

/**
 * Adds no members; all behaviour comes from MediaConverterBase.
 */
abstract public class UseMapperBase extends MediaConverterBase
{
}
