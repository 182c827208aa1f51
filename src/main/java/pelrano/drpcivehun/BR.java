/*
 * Two fixed integer identifiers, _all as 0 and request as 1.
 */
package pelrano.drpcivehun;

public class BR {
    public static final int _all = 0;

    public static final int request = 1;
}
