/*
 * Binds an animation mapper to an AnimateElement tree node. init keeps the node as animate, or
 * throws if it is another type, and getNodeId reads that node's nodeId, so getNodeId needs a
 * successful init first because animate starts null.
 */
package unnamed;

public class AnimateMapper extends AnimationElementMapper
{
   private static boolean logEnabled = false;

   private AnimateElement animate = null;

   /***************************************************************
    * Returns the node id of the animate element.
    */
   public String getNodeId()
   {
      return animate.nodeId;
   }

   public void init(Xmto2XmtaConverter aContext,
                    XmtElement aTreeNode) throws Exception
   {
      // The base init runs first, so it has already run when the type check below throws.
      super.init(aContext, aTreeNode);

      if (aTreeNode instanceof AnimateElement)
         animate = (AnimateElement)aTreeNode;
      else
      {
         if (logEnabled)
         {
            log(1, 0,
                "AniAnimate.init() - element=" + aTreeNode +
                " is not an instance of animate");
         }

         throw new Exception("");
      }

      if (logEnabled)
      {
         log(1, 0,
             "AniAnimate.init() - treeAnimate_=" +	animate);
      }
   }
}
