/*
 * Base of the stream's top-level sections, each tagged by a 2-bit kind and, for kinds 0 to 2, a
 * 2-bit subkind. readSection maps the tag to a class, creates it with its no-argument constructor
 * and lets readBody parse the rest. writeSection writes the tag from the fields the subclass
 * constructor set, then calls writeBody, so each subclass must set the same pair that readSection
 * maps to it.
 */
package unnamed;

import java.util.Hashtable;

public abstract class Section
{
    // section body type
    private int kind;
    /**
     * Written only when kind is not 3.
     */
    private int subKind;

    public Section(int kind, int subKind)
    {
        this.kind = kind;
        this.subKind = subKind;
    }

    /**
     * Subkind defaults to 0; for kind 3, as SceneReplaceCommand uses, no subkind is written at
     * all.
     */
    public Section(int kind)
    {
        this(kind, 0);
    }

    /**
     * Any tag with no class, including subtype 1 under kinds 0 and 1, ends in
     * MissingCodebookException. For example, bits 11 select SceneReplaceCommand with no subtype
     * read, and bits 00 then 10 select ElementaryStreamRef.
     */
    static public Section readSection(BitStream stream, StreamContext context, Hashtable registry)
            throws MissingCodebookException
    {
        Class kind = null;

        // read type of body to parse
        int type = stream.readBits(2);
        int subtype = 0;

        // read class based on kind/subkind
        try
        {
            switch (type)
            {
                case 0:
                    subtype = stream.readBits(2);
                    switch (subtype)
                    {
                        case 0:
                            kind = NodeReplaceCommand.class;
                            break;
                        case 1:
                            throw new MissingCodebookException();
                        case 2:
                            kind = ElementaryStreamRef.class;
                            break;
                        case 3:
                            kind = CompositeField.class;
                            break;
                    }
                    break;
                case 1:
                    subtype = stream.readBits(2);
                    switch (subtype)
                    {
                        case 0:
                            kind = IntFieldNode.class;
                            break;
                        case 1:
                            throw new MissingCodebookException();
                        case 2:
                            kind = DynamicFieldNode.class;
                            break;
                        case 3:
                            kind = FixedIntNode.class;
                            break;
                    }
                    break;
                case 2:
                    subtype = stream.readBits(2);
                    switch (subtype)
                    {
                        case 0:
                            kind = ObjectReference.class;
                            break;
                        case 1:
                            kind = ItemReference.class;
                            break;
                        case 2:
                            kind = MappedChannel.class;
                            break;
                        case 3:
                            kind = BlockReference.class;
                            break;
                    }
                    break;
                // Kind 3 carries no subtype field, matching writeSection.
                case 3:
                    kind = SceneReplaceCommand.class;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // not implemented
        }

        if (kind != null)
        {
            Section result = null;
            try
            {
                // The class needs an accessible no-argument constructor; if it has none, result
                // stays null and the method throws below.
                result = (Section) kind.newInstance();
            }
            catch (Exception e)
            {
                // not implemented
            }

            if (result != null)
            {
                // The tag just read is not handed to the instance, whose constructor has already
                // set kind and subKind.
                result.readBody(stream, context, registry);

                return result;
            }
        }

        throw new MissingCodebookException();
    }

    /**
     * Write side of readSection; a section reads back as the same class only when its
     * constructor-set kind and subKind match the tag readSection maps to that class.
     */
    public void writeSection(BitStream stream, StreamContext context, Hashtable registry)
            throws MissingCodebookException
    {
        // write section msg kind
        stream.writeBitsValue(kind, 2);

        // write sub type
        if (kind != 3)
        {
            stream.writeBitsValue(subKind, 2);
        }

        // write sub class body
        writeBody(stream, context, registry);
    }

    abstract public void writeBody(BitStream stream, StreamContext context, Hashtable registry)
            throws MissingCodebookException;

    abstract public void readBody(BitStream stream, StreamContext context, Hashtable registry)
            throws MissingCodebookException;

}
