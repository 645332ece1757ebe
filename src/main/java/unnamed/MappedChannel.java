/*
 * Section body for one channel. writeBody and readBody move the same fields in the same order (id,
 * slot value, 2-bit flag, optional 16-bit parameter, then the data tree), so any change must be
 * made to both.
 */
package unnamed;

import java.util.Hashtable;

public class MappedChannel extends Section {

	public int channelId;
	public int bandwidth;
	private int mode;
	public ElementNode data;
	public int parameter;
	public int flag;

	// populated during writing as well...
	private int codec;

	public MappedChannel() { super(0x02, 0x02); }
	public MappedChannel(int channelId, int mode, ElementNode data, int parameter) { 
		super(0x02, 0x02); 
		this.channelId = channelId;
		this.mode = mode;
		this.data = data;
		this.parameter = parameter;
		this.flag = 0;
	}

	public void writeBody(BitStream out, StreamContext encodeContext, Hashtable codebooks) throws MissingCodebookException { 
		out.writeBitsValue(channelId, encodeContext.idBits);
		// The channel's codebook decides the slot coding; without one the body cannot be coded,
		// and MissingCodebookException is thrown.
		TreeNode node = (TreeNode)codebooks.get(new Integer(channelId));
		if (node == null) throw new MissingCodebookException();
		codec = node.typeCode;

		SlotCoder.writeSlot(out, codec, 1, mode);
		out.writeBitsValue(flag, 2);
		if (flag == 0) {
			out.writeBitsValue(parameter, 16);
		}

		data.writeWithParent(out, node, SlotCoder.selectCode(codec, mode));
	}

	public void readBody(BitStream input, StreamContext encodeContext, Hashtable codebooks) throws MissingCodebookException { 
		channelId = input.readBits(encodeContext.idBits);
		TreeNode node = (TreeNode)codebooks.get(new Integer(channelId));
		if (node == null) throw new MissingCodebookException();
		codec = node.typeCode;

		bandwidth = SlotCoder.readSlot(input, codec, 1);
		// mode is not read directly but derived from the slot value read into bandwidth.
		mode = SlotCoder.bitsOfIndex(codec, bandwidth, 1);
		flag = input.readBits(2);
		// The 16-bit parameter is present only when flag is 0; otherwise readBody leaves parameter
		// unchanged.
		if (flag == 0) {
			parameter = input.readBits(16);
		}

		data = ElementNode.readChild(input, encodeContext, codebooks, node, SlotCoder.selectCode(codec, bandwidth), mode);
	}

}
