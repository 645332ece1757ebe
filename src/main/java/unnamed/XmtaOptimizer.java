package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns the command lists that the conversion filled (the children of the XMT-A Body) into the
 * Body's pars in time order, keeping the order of the lists and of their pars for one time; with
 * mergeSameTimes, the pars of one time become one. A Delete of a node that another Delete of its
 * par removes with an ancestor is dropped: the node is gone by then.
 */
public class XmtaOptimizer {
	public void optimize(Xmto2XmtaConverter converter, Document document, OptimizerSettings settings) {
		Node body = DomUtils.findChild(document.getDocumentElement(), "Body");
		if (body == null)
			return;
		Vector pars = new Vector();
		while (body.getFirstChild() != null) {
			Node list = body.removeChild(body.getFirstChild());
			while (list.getFirstChild() != null) {
				Node par = list.removeChild(list.getFirstChild());
				if (par instanceof Element)
					pars.addElement(par);
			}
		}
		// A stable insertion by begin time; pars of a time already placed get the later ones.
		Vector sorted = new Vector();
		for (int i = 0; i < pars.size(); i++) {
			Element par = (Element) pars.elementAt(i);
			double begin = begin(par);
			int at = sorted.size();
			while (at > 0 && begin(((Element) sorted.elementAt(at - 1))) > begin)
				at--;
			if (settings.mergeSameTimes && at > 0 && begin(((Element) sorted.elementAt(at - 1))) == begin) {
				Element first = (Element) sorted.elementAt(at - 1);
				while (par.getFirstChild() != null)
					first.appendChild(par.getFirstChild());
			} else
				sorted.insertElementAt(par, at);
		}
		Hashtable parents = new Hashtable();
		for (int i = 0; i < sorted.size(); i++)
			collectParents((Node) sorted.elementAt(i), null, parents);
		for (int i = 0; i < sorted.size(); i++) {
			dropNestedDeletes((Element) sorted.elementAt(i), parents);
			body.appendChild((Node) sorted.elementAt(i));
		}
	}

	/** Maps each DEF name to the DEF name of the node it stands in: its nearest DEF'd ancestor, or the Insert's atNode. */
	private static void collectParents(Node node, String parent, Hashtable parents) {
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element))
				continue;
			Element e = (Element) c;
			String p = e.getTagName().equals("Insert") ? e.getAttribute("atNode") : parent;
			String def = e.getAttribute("DEF");
			if (def.length() > 0 && p != null)
				parents.put(def, p);
			collectParents(e, def.length() > 0 ? def : p, parents);
		}
	}

	private static void dropNestedDeletes(Element par, Hashtable parents) {
		Hashtable deleted = new Hashtable();
		for (Node c = par.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && ((Element) c).getTagName().equals("Delete"))
				deleted.put(((Element) c).getAttribute("atNode"), c);
		for (Node c = par.getFirstChild(); c != null;) {
			Node next = c.getNextSibling();
			if (c instanceof Element && ((Element) c).getTagName().equals("Delete")) {
				String p = (String) parents.get(((Element) c).getAttribute("atNode"));
				for (int n = 0; p != null && n < parents.size(); n++, p = (String) parents.get(p))
					if (deleted.containsKey(p)) {
						par.removeChild(c);
						break;
					}
			}
			c = next;
		}
	}

	private static double begin(Element par) {
		try {
			return Double.parseDouble(par.getAttribute("begin"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
