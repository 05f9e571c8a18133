package info.jalleno.std;

/**
 * The element type of the gridArray fields, which nothing fills.
 */
public class Item {
}
