/*
 * Empty class with no fields or methods.
 */
package pelrano.drpcivehun;

public class DataBindingInfo{
}
