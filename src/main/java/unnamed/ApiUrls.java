package unnamed;

/**
 * 文章类型(articleType)编码
 */
public class ApiUrls {
    /** 科研合作 */
    public static String researchType = "1";
    /** 协会 */
    public static String associationType = "2";
}
