package unnamed;

import javax.swing.ImageIcon;

/**
 * Adds only an icon field; loading, size and duration come from SingleFile.
 */
public class ImageFile extends SingleFile {

    //************************************************************ Instance variables

    /**
     * Icon representing the image
     */
    private ImageIcon icon = null;

    //************************************************************ Methods

}
