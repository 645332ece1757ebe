package unnamed;

/**
 * Represents an operand node
 */
public class NameOperand extends ElementNode {
	/**
	 * Is the value inline?
	 */
	public boolean inline;
	/**
	 * The value of the operand
	 */
	public int value;
	/**
	 * The text of the operand
	 */
	private NullNode text;

	/**
	 * Constructor
	 */
	public NameOperand( final int v ) {
		inline = true;
		this.value = v;
	}

	/**
	 * Constructor
	 */
	public NameOperand( final String t ) {
		inline = false;
		text = new NullNode(t);
	}

	/**
	 * Constructor
	 */
	public NameOperand( final BitStream stream ) {
		// Mirrors writeBody: a flag, then either a 10-bit value or text.
		inline = stream.readBoolean();
		if ( inline ) {
			value = stream.readBits(10);
		}
		else {
			text = new NullNode(stream);
		}
	}

	/**
	 * Writes this node to a bit stream
	 */
	public void writeBody( final BitStream stream ) {
		stream.writeBoolean(inline);
		if ( inline ) {
			// The reader takes 10 bits, so only values 0 to 1023 round-trip.
			stream.writeBitsValue(value, 10);
		}
		else {
			text.writeBody(stream);
		}
	}

	/**
	 * Gets the text of this operand
	 */
	public String getText() {
		// Inline operands carry no text and return null.
		if ( text == null ) {
			return null;
		}
		return text.getText();
	}
}
