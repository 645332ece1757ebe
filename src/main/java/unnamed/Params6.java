/*
 * Plain holder of six int fields, all zero on construction.
 */
package unnamed;

public class Params6 {
    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;
    public int sixth;
}
