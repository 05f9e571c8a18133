/*
 * Holds one shared name for an image directory.
 */
package info.jalleno.std;

public class Config {
    public static final String IMAGE_DIRECTORY_NAME = "Android File Upload";
}
