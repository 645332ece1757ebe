/*
 * Subrecord holding a name/value string pair after a 24-bit header and a one-bit flag. The flag
 * chooses raw fixed strings or readUnicodeString for both strings, and each string is preceded by
 * an 8-bit length. writeFields emits the fields in the same order as readFields, so an entry that
 * has been read can be written back.
 */
package unnamed;

public class NamedEntryAtom extends Subrecord {
   
   private int header24;
   
   private boolean isUtf8;
   
   private int nameLength;
   
   private String name;
   
   private int valueLength;
   
   private String value;
   
   public NamedEntryAtom(BitStream stream) throws BoxParseException {
      super(stream, 68);
   }
   
   public void readFields() throws BoxParseException {
      this.header24 = stream.readBits(24);
      this.isUtf8 = stream.readBoolean();
      // resetBits follows the single flag bit on both read and write, so the length fields start
      // at the same point in each direction.
      stream.resetBits();
      this.nameLength = stream.readBits(8);
      if (isUtf8){
         this.name = stream.readFixedStringRaw(nameLength);
         this.valueLength = stream.readBits(8);
         this.value = stream.readFixedStringRaw(valueLength);
      }
      else{
         this.name = stream.readUnicodeString(nameLength);
         this.valueLength = stream.readBits(8);
         this.value = stream.readUnicodeString(valueLength);
      }
   }
   
   public void writeFields(){
      stream.writeBitsValue(this.header24, 24);
      stream.writeBoolean(this.isUtf8);
      stream.resetBits();
      stream.writeBitsValue(this.nameLength, 8);
      if (this.isUtf8){
         stream.writeFixedStringNoLength(this.name, nameLength);
         stream.writeBitsValue(this.valueLength, 8);
         stream.writeFixedStringNoLength(this.value, this.valueLength);
      }
      else{
         stream.writeUnicodeString(this.name, nameLength);
         stream.writeBitsValue(this.valueLength, 8);
         stream.writeUnicodeString(this.value, valueLength);
      }
   }
   
   /**
    * Example: with the flag set, name 3 and value 5 give 4+1+4+5 = 14; with it clear they give
    * 4+1+7+10 = 22, because the unicode lengths count two bytes each.
    */
   public int bodySize(){
      int result = 4;
      result += 1;
      if (this.isUtf8) {
         result += (nameLength + 1);
         result += valueLength;
      } else {
         result += ((2*nameLength) + 1);
         result += (2*valueLength);
      }
      return result;
   }
}
