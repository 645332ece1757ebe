package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of the conversion tree: a parent and an ordered list of child nodes.
 */
public class TreeNode2 {
	public TreeNode2 parent = null;
	private Vector nodes = new Vector();

	public Vector getChildren() {
		return nodes;
	}

	public void addChild(TreeNode2 child) {
		child.parent = this;
		nodes.addElement(child);
	}

	public void removeChild(TreeNode2 child) {
		if (nodes.removeElement(child))
			child.parent = null;
	}

	public boolean isContainer() {
		return true;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		for (Enumeration e = nodes.elements(); e.hasMoreElements();)
			s.append(e.nextElement());
		return s.toString();
	}
}
