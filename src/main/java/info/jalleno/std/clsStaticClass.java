/*
 * Process-wide mutable strings that different screens read and write directly. url is the base for
 * every service call and for the product image paths, and strCustomerID supplies the customer ID
 * used by the profile request. strState and strOrgID start as "0", while the other session fields
 * start as "".
 */
package info.jalleno.std;

public class clsStaticClass {

    /**
     * Read by Profile when building its request; its value is the string set here until other code
     * replaces it.
     */
    public static  String strCustomerID="";
    public static  String strCustomernames="";
    public static  String strAddress="";
    public static  String strDistrict="";
    public static  String strState="0";
    public static  String strEmail="";
    public static  String strRegMobile="";
    public static  String strLogin="";
    public static  String strProfileImagePath="";
    public static  String strOrgName="";
    public static  String strOrgID="0";
    public static String strAppName ="V2F Super Solution";
    public static String strAppShortName ="V2F Bazar";

    public static String strLat="";
    public static String strLong="";
    public static String strAltitude="";
    public static String strLatN="";
    public static String strLongN="";
    public static String strAltitudeN="";
    public static String strServerDate="";
    public static String strPrinterNo="";
    public static String strPrinterMACID="";
    public static String strVersion="";
    public static String strEmailID="";
    public static String strMobileNo="";

    /**
     * Service paths such as "V2FApi.ashx?..." and "Image/..." are appended directly, so the
     * trailing slash must stay.
     */
    public static String url="http://api.example/";

}
