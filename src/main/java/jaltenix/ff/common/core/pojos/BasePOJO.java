package jaltenix.ff.common.core.pojos;

/**
 * Base class of the POJOs that FlexJsonUtils converts to and from JSON. Jackson reads and writes
 * the fields of each subclass.
 */
public abstract class BasePOJO
{
}
