/*
 * Maps the target of a use element by choosing a mapper class from the target's runtime type. init
 * checks that the node is a UseElement, keeps the converter context, and fills two static lists
 * once; these are parallel vectors that pair tree classes with mapper classes and are shared by
 * all instances. applyMapping hands the use element and its target to mapClass. mapClass takes the
 * first matching pair whose mapper can be created, initialized and applied, and records that
 * mapper by key. If none succeeds for a non-null target, it logs a warning and disposes the use
 * element.
 */
package unnamed;

import java.text.Format;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class UseMapper2 extends UseMapperBase
{
   private static boolean logEnabled = false;

   private UseElement use = null;

   /**
    * Kept from init and passed to the init of each mapper that mapClass creates.
    */
   private Xmto2XmtaConverter context3 = null;

   // Created mappers by element key.
   private Hashtable mappedElements = new Hashtable(89);

   // Used by initializeClassLists()
   private static boolean classListsInitialized = false;

   /**
    * Tree classes; the entry at index i pairs with the mapper class at the same index in
    * mapperClasses.
    */
   private static Vector mediaClasses = new Vector();

   private static Vector mapperClasses = new Vector();

   // Message resources
   private ResourceBundle messages = ResourceBundle.getBundle(
      "xmto2xmta.resources.UseRes", Locale.getDefault());

   /***************************************************************
    * Maps the target of the use statement.
    */
   public void applyMapping() 
   {
      if (logEnabled)
      {
         log(1, 0,
               "UseUse.doMapping() - entered " +
               "convertElement=" + super.element);
      }

      // Map the target of the use statement.
      ElementNode2 target= use.target;

      // The mapper is chosen by the target's class, but it is initialized with super.element, not
      // with the target.
      mapClass(super.element, target);

      if (logEnabled)
      {
         log(1, 0,
               "UseUse.doMapping() - exiting");
      }
   }

   public void init(Xmto2XmtaConverter aContext,
                    XmtElement aTreeNode) throws Exception
   {
      super.init(aContext, aTreeNode);

      if (aTreeNode instanceof UseElement)
         use = (UseElement)aTreeNode;
      else
      {
         if (logEnabled)
         {
            log(1, 0,
                "UseUse.init() - element=" + aTreeNode + " is not an instance of use");
         }

         throw new Exception("");
      }

      // This must be set before applyMapping runs, since mapClass passes it to every created
      // mapper.
      context3 = aContext;

      // Create a vector of supported classes the first time
      if (!classListsInitialized)
      {
         // The instance is passed only so that the static method can log.
         initializeClassLists(this);
      }

      if (logEnabled)
      {
         log(1, 0,
            "UseUse.init() - treeUse_ =" + use);
      }
   }

   /***************************************************************
    * Initialize the media class vector and the mapping
    * class vector once.
    * <br>
    * Ordering must be retained. A subclass must appear
    * before base class so that chosen on a instanceof operation.
    */
   private static void initializeClassLists(UseMapper2 aUse)
   {
      if (classListsInitialized)
      {
         return;
      }

      // The flag is set before any class is loaded, so the lists are filled at most once; a pair
      // that fails to load is not retried on later calls.
      classListsInitialized = true;

      // Each pair has its own try, so a failed Class.forName skips only that pair. Both adds run
      // only after both loads succeed, which keeps the two vectors the same length and aligned by
      // index.
      try
      {
         // MediaElement tree class and its mapper class
         Class treeClass =  Class.forName("unnamed.MediaElement");

         // Three tree classes, MediaElement, GroupElement and XmtaMediaElement, all map to this
         // same mapper class.
         Class mpClass =  Class.forName("unnamed.UseMediaGroupMapper");

         if (treeClass != null && mpClass != null)
         {
            mediaClasses.add(treeClass);

            mapperClasses.add(mpClass);
         }
      }
      catch (Exception exception)
      {
         if (logEnabled)
         {
            aUse.log(1, 0,
               "UseMapper.initializeClassLists() - " +
               "Unable to create classes for MediaElement exception=" + exception);
         }
      }

      try
      {
         // group tree class and its mapper class
         Class treeClass =  Class.forName("unnamed.GroupElement");

         Class mpClass =  Class.forName("unnamed.UseMediaGroupMapper");

         if (treeClass != null && mpClass != null)
         {
            mediaClasses.add(treeClass);

            mapperClasses.add(mpClass);
         }
      }
      catch (Exception exception)
      {
         if (logEnabled)
         {
            aUse.log(1, 0,
               "UseMapper.initializeClassLists() - " +
               "Unable to create classes for group exception=" + exception);
         }
      }

      try
      {
         // xmtaMedia tree class and its mapper class
         Class treeClass =  Class.forName("unnamed.XmtaMediaElement");

         Class mpClass =  Class.forName("unnamed.UseMediaGroupMapper");

         if (treeClass != null && mpClass != null)
         {
            mediaClasses.add(treeClass);

            mapperClasses.add(mpClass);
         }
      }
      catch (Exception exception)
      {
         if (logEnabled)
         {
            aUse.log(1, 0,
               "UseMapper.initializeClassLists() - " +
               "Unable to create classes for xmtaMedia exception=" + exception);
         }
      }

      try
      {
         // fontStyle tree class and its mapper class
         Class treeClass =  Class.forName("unnamed.FontStyleElement");

         Class mpClass =  Class.forName("unnamed.FontStyleUseConverter");

         if (treeClass != null && mpClass != null)
         {
            mediaClasses.add(treeClass);

            mapperClasses.add(mpClass);
         }
      }
      catch (Exception exception)
      {
         if (logEnabled)
         {
            aUse.log(1, 0,
               "UseMapper.initializeClassLists() - " +
               "Unable to create classes for fontStyle exception=" + exception);
         }
      }

      try
      {
         // material tree class and its mapper class
         Class treeClass =  Class.forName("unnamed.MaterialElement");

         Class mpClass =  Class.forName("unnamed.Material2DUseConverter");

         if (treeClass != null && mpClass != null)
         {
            mediaClasses.add(treeClass);

            mapperClasses.add(mpClass);
         }
      }
      catch (Exception exception)
      {
         if (logEnabled)
         {
            aUse.log(1, 0,
               "UseMapper.initializeClassLists() - " +
               "Unable to create classes for material exception=" + exception);
         }
      }

      try
      {
         // outline tree class and its mapper class
         Class treeClass =  Class.forName("unnamed.OutlineElement");

         Class mpClass =  Class.forName("unnamed.LinePropertiesUseConverter");

         if (treeClass != null && mpClass != null)
         {
            mediaClasses.add(treeClass);

            mapperClasses.add(mpClass);
         }
      }
      catch (Exception exception)
      {
         if (logEnabled)
         {
            aUse.log(1, 0,
               "UseMapper.initializeClassLists() - " +
               "Unable to create classes for outline exception=" + exception);
         }
      }

      try
      {
         // chromakey tree class and its mapper class
         Class treeClass =  Class.forName("unnamed.ChromakeyElement");

         Class mpClass =  Class.forName("unnamed.MaterialKeyUseConverter");

         if (treeClass != null && mpClass != null)
         {
            mediaClasses.add(treeClass);

            mapperClasses.add(mpClass);
         }
      }
      catch (Exception exception)
      {
         if (logEnabled)
         {
            aUse.log(1, 0,
               "UseMapper.initializeClassLists() - " +
               "Unable to create classes for chromakey exception=" + exception);
         }
      }

      try
      {
         // texture tree class and its mapper class
         Class treeClass =  Class.forName("unnamed.TextureElement");

         Class mpClass =  Class.forName("unnamed.TextureUseConverter");

         if (treeClass != null && mpClass != null)
         {
            mediaClasses.add(treeClass);

            mapperClasses.add(mpClass);
         }
      }
      catch (Exception exception)
      {
         if (logEnabled)
         {
            aUse.log(1, 0,
               "UseMapper.initializeClassLists() - " +
               "Unable to create classes for texture exception=" + exception);
         }
      }

      // Log out the vector contents
      if (logEnabled)
      {
         // The index printed here is the position used by mapClass; with all seven pairs loaded,
         // these are 0 to 6.
         for (int i=0; i<mediaClasses.size(); i++)
         {
            Class treeClass = (Class) mediaClasses.get(i);

            Class mpClass = (Class) mapperClasses.get(i);

            aUse.log(1, 0,
               "UseUse.initializeClassLists() - " +
               "Created treeClass[" + i + "]=" + treeClass + 
               "" + " mpClass[" + i + "]=" + mpClass);
         }
      }
   }

   /***************************************************************
    * Map the appropriate media class.
    * CAUTION: Order of class and mapping class vectors is significant.
    * See the initializeClassLists() method above.
    */
   private void mapClass(XmtElement aUse, ElementNode2 aTreeNode)
   {
      // A linear scan in list order, so a pair listed earlier wins over any later pair that the
      // same node also matches. For example, a TextureElement that matches no earlier class is
      // found at the last index and gets TextureUseConverter.
      for (int i=0; i<mediaClasses.size(); i++)
      {
         Class treeClass = (Class) mediaClasses.get(i);

         // isInstance returns false for a null target, so a null target matches nothing and also
         // skips the report below.
         if (treeClass.isInstance(aTreeNode))
         {
            Class mpClass = (Class) mapperClasses.get(i);
            try
            {
               // newInstance needs an accessible no-argument constructor. A failure here, a
               // ClassCastException if the class is not a MediaConverterBase, or an exception from
               // init or applyMapping is caught below.
               MediaConverterBase mapper =
                  (MediaConverterBase) mpClass.newInstance();

               // Initialize will check for the right element type..
               mapper.init(context3, aUse);

               // The mapper is recorded before applyMapping runs and is keyed by the use element's
               // key. A second mapping under the same key replaces the earlier entry in the
               // Hashtable.
               mappedElements.put(aUse.key, mapper);

               mapper.applyMapping();

               // Returning here skips the report and the dispose below.
               return;
            }
            catch (Exception exception)
            {
               // After a failure the loop goes on to later pairs, so another matching pair can
               // still be tried. Only when no pair succeeds does control reach the report.
               if (logEnabled)
               {
                  log(1, 0,
                     "UseUse.mapClass() - " +
                     "unable to create class=" + mpClass.getName() +
                     " exception=" + exception);

                  exception.printStackTrace();
               }
            }
         }
      }

      // No mapper was applied to the target.
      if (aTreeNode != null)
      {
         // Template "e" from the UseRes bundle takes {0}, the use element's description, and {1},
         // the target's description.
         Format formatter = new MessageFormat(messages.getString("e"));

         StringBuffer buffer = new StringBuffer();

         // Each description is the node name, followed by id="..." when elementId is non-empty,
         // for example use id="u1".
         buffer.append(((XmtElement)use).element.getNodeName());

         String idAttr = ((XmtElement)use).elementId;

         if (idAttr != null && !idAttr.equals(""))
         {
            buffer.append(" ").append("id").append("=\"").
               append(idAttr).append("\"");
         }

         StringBuffer buffer2 = new StringBuffer();

         // The target must also be an XmtElement, or this cast throws.
         buffer2.append(((XmtElement)aTreeNode).element.getNodeName());

         String idAttr2 = ((XmtElement)aTreeNode).elementId;

         if (idAttr2 != null && !idAttr2.equals(""))
         {
            buffer2.append(" ").append("id").append("=\"").
               append(idAttr2).append("\"");
         }

         // Logged at level 2, with the use element's DOM element attached.
         log(2, 0,
             formatter.format(new Object[] {buffer, buffer2}), 
                              ((XmtElement)use).element);

         // The use element is disposed only after the report has been logged.
         use.dispose();
      }
   }

   public String toString()
   {
      return "<UseUse>" + super.toString() + "</UseUse>";
   }
}
