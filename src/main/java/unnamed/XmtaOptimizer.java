package unnamed;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns the command lists that the conversion filled (the children of the XMT-A Body) into the
 * Body's pars in time order, keeping the order of the lists and of their pars for one time; with
 * mergeSameTimes, the pars of one time become one.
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
		for (int i = 0; i < sorted.size(); i++)
			body.appendChild((Node) sorted.elementAt(i));
	}

	private static double begin(Element par) {
		try {
			return Double.parseDouble(par.getAttribute("begin"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
