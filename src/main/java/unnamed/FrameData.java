package unnamed;

import java.util.Vector;

/**
 * An access unit of an object descriptor stream: the OD commands it holds, one after another.
 */
public class FrameData extends AbstractBox {
    private Vector boxes = new Vector();

    public FrameData() {
    }

    public FrameData(byte[] data, int length) throws BoxParseException {
        this.stream = new BitStream(data);
        this.endOffset = length;
        readBody();
    }

    public int getBoxCount() {
        return this.boxes.size();
    }

    public AbstractBox getBox(int i) {
        return (AbstractBox)this.boxes.elementAt(i);
    }

    /**
     * Adds a command; all commands of the access unit share its time.
     */
    public void put(long time, AbstractBox box) {
        this.boxes.addElement(box);
    }

    public void readBody() throws BoxParseException {
        AbstractBox box;
        while ((box = readNextBox()) != null) {
            this.boxes.addElement(box);
        }
    }

    public void writeBody() {
        for (int i = 0; i < this.boxes.size(); i++) {
            getBox(i).writeTo(this.stream);
        }
    }

    public int computeBodyLength() {
        int size = 0;
        for (int i = 0; i < this.boxes.size(); i++) {
            size += getBox(i).computeSize();
        }
        return size;
    }

    /**
     * The commands without a tag or length of their own.
     */
    public byte[] toBytes() {
        this.stream = new BitStream(computeBodyLength());
        writeBody();
        return this.stream.buffer;
    }
}
