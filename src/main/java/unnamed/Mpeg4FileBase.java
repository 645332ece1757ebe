package unnamed;

/**
 * Adds nothing to the loading, size or duration behaviour of SingleFile.
 */
public abstract class Mpeg4FileBase extends SingleFile {

    //************************************************************ Instance variables

    /**
     * true -> Output debugging messages to stdout
     */
    private static boolean debug = false;

    private boolean valid2 = false;

    //************************************************************ Methods

}
