/*
 * Subrecord whose body is a single 24-bit value, read and written unchanged, so its body always
 * measures three bytes.
 */
package unnamed;

public class FixedWidthAtom extends Subrecord {
   
   private int value24;
   
   public FixedWidthAtom(BitStream stream) throws BoxParseException {
      super(stream, 67);
   }
   
   public void readFields() throws BoxParseException {
      value24 = stream.readBits(24);
   }
   
   public void writeFields(){
      stream.writeBitsValue(value24, 24);
   }
   
   public int bodySize(){
      return 3;
   }
}
