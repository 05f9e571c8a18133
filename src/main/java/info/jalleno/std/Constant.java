/*
 * Shared map keys naming the columns of row maps; the fragments fill HashMap rows with them and
 * pass those rows to list adapters.
 */
package info.jalleno.std;

public class Constant {
    /**
     * Each value is used as a map key, so two constants with the same value would make one column
     * overwrite the other in a row.
     */
    public static final String FIRST_COLUMN = "First";
    public static final String SECOND_COLUMN = "Second";
    public static final String THIRD_COLUMN = "Third";
    public static final String FOURTH_COLUMN = "Fourth";
    public static final String FIFTH_COLUMN = "Fifth";
    public static final String SIXTH_COLUMN = "Sixth";
    public static final String SEVENTH_COLUMN = "Seventh";
    public static final String EIGHT_COLUMN = "Eight";
    public static final String NINTH_COLUMN = "Nine";
    public static final String TENTH_COLUMN = "Tenth";
    public static final String ELEVENTH_COLUMN = "Eleventh";
    public static final String THIRTEEN_COLUMN = "Thirteen";
}
