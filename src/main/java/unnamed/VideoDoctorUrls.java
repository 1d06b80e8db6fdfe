/*
 * Holds one shared, reassignable string naming the address that doctor searches are sent to.
 */
package unnamed;

/**
 * 名医搜索地址，后面接 ?jsonData=
 */
public class VideoDoctorUrls {
    public static String searchDoctorUrl = "http://203.0.113.10:8088/DoctorServer/doctor/doctorList";
}
