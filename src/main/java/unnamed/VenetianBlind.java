/*
 * Builds a venetian-blind transition as DOM elements: the content is cut into equal slats, and
 * each slat's size is animated between two fractions of its full width or height. setDirection
 * fixes the orientation. buildTransition first reads the slat count from the regions, then lets
 * computeSlatLayout fill the parallel size and offset arrays. It then emits one node subtree and
 * two ROUTEs per slat, all appended under a single Insert node.
 */
package unnamed;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VenetianBlind extends Transition{

  private static String BLIND_TYPE_NAME = "venetianBlind";
  /**
   * Index 0 is vertical and index 1 is horizontal; setDirection swaps one for the other when
   * forward is true.
   */
  private static String [] ORIENTATIONS = {"vertical","horizontal"};
  private static String DEFAULT_ORIENTATION = ORIENTATIONS[0];
  /**
   * Name of the region entry whose value overrides the slat count.
   */
  private static String SLAT_COUNT_KEY = "_NUMBER_OF_SLATS_";
  private static int DEFAULT_SLAT_COUNT = 10;

  /**
   * Kept across builds, because readSlatCount changes it only on a positive parsed value.
   */
  private int slatCount = DEFAULT_SLAT_COUNT;
  /**
   * Filled by computeSlatLayout and read by buildTransition; the three arrays are indexed by slat
   * number.
   */
  private String keyValues = null;
  private String [] slatSizes = null;
  private String [] slatOffsets = null;
  private String [] mirroredSlatOffsets = null;

  public VenetianBlind() throws InvalidTypeException {
    // Passing false keeps the orientation as given, so a new blind is vertical.
    setDirection(DEFAULT_ORIENTATION, false);
  }

  /**
   * Only the first entry with the matching name counts. A value that does not parse, or that is
   * zero or negative, leaves slatCount as it was.
   */
  private void readSlatCount() {
    for(Enumeration e = regions.elements(); e.hasMoreElements();) {
      NameValueProperty aRegInfo = (NameValueProperty)e.nextElement();
      if (aRegInfo.name != null && aRegInfo.name.equals(SLAT_COUNT_KEY)) {
        try {
          int newCnt = new Integer(aRegInfo.value).intValue();
          if (newCnt > 0) slatCount = newCnt;
        } catch (Exception ee) {}
        break;
      }
    }
  }

  public void setDirection(String dir, boolean forward) throws InvalidTypeException {
    super.type = BLIND_TYPE_NAME;
    // A null or empty direction falls back to vertical. Any other unknown name throws, so
    // direction only ever holds one of the two orientations.
    if (dir == null || dir.length() == 0) dir = DEFAULT_ORIENTATION;
    if (dir.equals(ORIENTATIONS[0])) {
      if (forward) dir = ORIENTATIONS[1];
    } else if (dir.equals(ORIENTATIONS[1])) {
      if (forward) dir = ORIENTATIONS[0];
    } else {
      throw new InvalidTypeException();
    }
    super.direction = dir;
  }

  public boolean buildTransition(){
    Document doc = document;
    Node parent = bufferNode;
    String origId = bufferId;
    String idn = innerId;
    // The slat count must be read before the layout is computed, because the array lengths and
    // slat sizes depend on it.
    readSlatCount();
    computeSlatLayout();
    Element insert = doc.createElement("Insert");
    insert.setAttribute("atNode",origId);
    parent.appendChild(insert);
    Element tmrIn = null;
    String slatUlDef, slatDef, tmrDef = null, intrDef, slatIntrDef = null;
    Element aSlat, xform, layer2D, oHori, slatIntr, link, link2;
    Node slatChildren, localParent;
    for (int j=0; j<slatCount; j++){
      aSlat = doc.createElement("Transform2D");
      slatUlDef = IdGenerator.nextId(54);
      aSlat.setAttribute("DEF",slatUlDef);
      aSlat.setAttribute("translation",slatOffsets[j]);
      insert.appendChild(aSlat);
      slatChildren = doc.createElement("children");
      aSlat.appendChild(slatChildren);
      layer2D = doc.createElement("Layer2D");
      slatDef = IdGenerator.nextId(54);
      layer2D.setAttribute("DEF", slatDef);
      layer2D.setAttribute("size",slatSizes[j].toString());
      slatChildren.appendChild(layer2D);
      localParent = doc.createElement("children");
      layer2D.appendChild(localParent);
      xform = doc.createElement("Transform2D");
      intrDef = IdGenerator.nextId(54);
      xform.setAttribute("DEF",intrDef);
      // This inner translation is the negation of the outer one, so the reused group has a net
      // offset of zero. Each slat therefore shows the same content in its original place.
      xform.setAttribute("translation", mirroredSlatOffsets[j]);
      localParent.appendChild(xform);
      localParent = doc.createElement("children");
      xform.appendChild(localParent);
      oHori = doc.createElement("OrderedGroup");
      oHori.setAttribute("USE",idn);
      localParent.appendChild(oHori);
      // Only the first slat gets a TimeSensor. Every later slat routes from the same tmrDef, so
      // one timer drives all the interpolators together.
      if( j == 0 ){
        tmrIn = doc.createElement("TimeSensor");
        tmrDef = IdGenerator.nextId(54);
        tmrIn.setAttribute("DEF", tmrDef);
        tmrIn.setAttribute("cycleInterval", String.valueOf(duration));
        tmrIn.setAttribute("loop", new Boolean(loop).toString());
        slatChildren.appendChild(tmrIn);
      }
      slatIntr = doc.createElement("PositionInterpolator2D");
      slatIntrDef = IdGenerator.nextId(54);
      slatIntr.setAttribute("DEF", slatIntrDef);
      slatIntr.setAttribute("key", "0.0 1.0");
      // Every slat gets the same keyValues string, because the layout loop computes it the same
      // way for each slat.
      slatIntr.setAttribute("keyValue", keyValues);
      slatChildren.appendChild(slatIntr);

      link = doc.createElement("ROUTE");
      link.setAttribute("fromNode", tmrDef);
      link.setAttribute("fromField", "fraction_changed");
      link.setAttribute("toNode", slatIntrDef);
      link.setAttribute("toField", "set_fraction");
      insert.appendChild(link);

      link2 = doc.createElement("ROUTE");
      link2.setAttribute("fromNode", slatIntrDef);
      link2.setAttribute("fromField", "value_changed");
      link2.setAttribute("toNode", slatDef);
      link2.setAttribute("toField", "size");
      insert.appendChild(link2);
    }
    return true;
  }

  /**
   * Chooses the vertical or horizontal branch from direction. super.forward picks whether the slat
   * size grows with the fractions or with one minus them.
   */
  private void computeSlatLayout() {
    keyValues = null;
    Vec2 slatSize, right;
    slatSizes = new String[slatCount];
    slatOffsets = new String[slatCount];
    mirroredSlatOffsets = new String[slatCount];
    double incr;
    double offset=0.0, slatWidth=0.0, slatHeight=0.0;
    if (direction.equals(ORIENTATIONS[0])) {
      //vertical
      slatWidth = super.width/slatCount;
      // Centers the slats around zero. For example, width 100 and 4 slats give slatWidth 25 and
      // offsets -37.5, -12.5, 12.5 and 37.5.
      offset = -super.width/2.0 + slatWidth/2.0;
      incr = slatWidth;
      if (super.forward) {
        for (int j=0; j<slatCount; j++){
          slatHeight = super.height;
          // With startFraction 0 and endFraction 1, each slat animates from width 0 to width 25 in
          // the example above.
          slatSize = new Vec2(slatWidth * super.startFraction, slatHeight);
          slatSizes[j] = slatSize.toString();
          right = new Vec2(slatWidth * super.endFraction, slatHeight);
          keyValues = new StringBuffer(slatSize.toString()).append(" ").append(right.toString()).toString();
          slatOffsets[j] = new Vec2(offset,0.0).toString();
          mirroredSlatOffsets[j] = new Vec2(-offset,0.0).toString();
          offset += incr;
        }
      } else {
        for (int j=0; j<slatCount; j++){
          slatHeight = super.height;
          // The backward case uses the complement, so the same fractions 0 to 1 shrink each slat
          // from 25 to 0.
          slatSize = new Vec2(slatWidth*(1.0-super.startFraction), slatHeight);
          slatSizes[j] = slatSize.toString();
          right = new Vec2(slatWidth*(1.0-super.endFraction), slatHeight);
          keyValues = new StringBuffer(slatSize.toString()).append(" ").append(right.toString()).toString();
          slatOffsets[j] = new Vec2(offset,0.0).toString();
          mirroredSlatOffsets[j] = new Vec2(-offset,0.0).toString();
          offset += incr;
        }
      }
    } else if (direction.equals(ORIENTATIONS[1])) {
      //horizontal
      slatHeight = super.height/slatCount;
      // Same as the vertical branch, but along y: the height is split and the slats are stacked
      // vertically.
      offset = -super.height/2.0 + slatHeight/2.0;
      incr = slatHeight;
      if (super.forward) {
        for (int j=0; j<slatCount; j++){
          slatWidth = super.width;
          slatSize = new Vec2(slatWidth, slatHeight*super.startFraction);
          slatSizes[j] = slatSize.toString();
          right = new Vec2(slatWidth, slatHeight*super.endFraction);
          keyValues = new StringBuffer(slatSize.toString()).append(" ").append(right.toString()).toString();
          slatOffsets[j] = new Vec2(0.0,offset).toString();
          mirroredSlatOffsets[j] = new Vec2(0.0,-offset).toString();
          offset += incr;
        }
      } else {
        for (int j=0; j<slatCount; j++){
          slatWidth = super.width;
          slatSize = new Vec2(slatWidth, slatHeight*(1.0-super.startFraction));
          slatSizes[j] = slatSize.toString();
          right = new Vec2(slatWidth, slatHeight*(1.0-super.endFraction));
          keyValues = new StringBuffer(slatSize.toString()).append(" ").append(right.toString()).toString();
          slatOffsets[j] = new Vec2(0.0,offset).toString();
          mirroredSlatOffsets[j] = new Vec2(0.0,-offset).toString();
          offset += incr;
        }
      }
    }
  }
}
