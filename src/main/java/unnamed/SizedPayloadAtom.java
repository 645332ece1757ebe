/*
 * Subrecord carrying a 32-bit timestamp, 16-bit flags and an opaque payload that fills the rest of
 * the body.
 */
package unnamed;

public class SizedPayloadAtom extends Subrecord {
   
   private int timestamp;
   
   private int flags;
   
   private byte[] payload;
   
   private int payloadLength;
   
   public SizedPayloadAtom(BitStream stream) throws BoxParseException{
      super(stream, 66);
   }
   
   public void readFields() throws BoxParseException {
      this.timestamp = stream.readBits(32);
      this.flags = stream.readBits(16);
      // The two fixed fields take six bytes, so a body length of 20 leaves a 14-byte payload, and
      // bodySize then returns 6 + 14 = 20.
      payloadLength = bodyLength - 6;
      if (payloadLength > 0) {
         payload = new byte[payloadLength];
      }
      stream.readBytes(payload, 0, payloadLength);
   }
   
   public void writeFields(){
      stream.writeBitsValue(this.timestamp, 32);
      stream.writeBitsValue(this.flags, 16);
      stream.writeBytes(payload, 0, bodyLength - 6);
   }
   
   public int bodySize(){
      return (6 + payloadLength);
   }
}
