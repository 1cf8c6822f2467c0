package face.capture;

/**
 * Error codes grouped by stage. Each value is "Z" plus four digits, and the trailing comment gives
 * its meaning. The number does not show the stage: Z6001 and Z6002 are under extract, while Z6003
 * and Z6004 are under init.
 */
public class ErrorCodes {

    //init
    public static String ERROR_Z6003 = "Z6003";//活体检测初始化失败
    public static String ERROR_Z6004 = "Z6004";//活体检测不通过

    //capture
    public static String  ERROR_Z1000 = "Z1000";//多张人脸
    public static String  ERROR_Z1001 = "Z1001";//没有人脸
    public static String  ERROR_Z1002 = "Z1002";//人脸离边界太近
    public static String  ERROR_Z1003 = "Z1003";//人脸太远
    public static String  ERROR_Z1004 = "Z1004";//人脸太近
    public static String  ERROR_Z1005 = "Z1005";//角度不正
    public static String  ERROR_Z1008 = "Z1008";//人脸闭眼
    public static String  ERROR_Z1011 = "Z1011";//人脸被遮挡
    public static String  ERROR_Z1012 = "Z1012";//人脸距离边界上
    public static String  ERROR_Z1013 = "Z1013";//人脸距离边界下
    public static String  ERROR_Z1018 = "Z1018";//人脸距离边界右
    public static String  ERROR_Z1019 = "Z1019";//人脸距离边界左
    public static String  ERROR_Z1020 = "Z1020";//抬头角太大
    public static String  ERROR_Z1021 = "Z1021";//光照不足
    public static String  ERROR_Z1023 = "Z1023";//人脸左右角太大
    public static String  ERROR_Z1024 = "Z1024";//人脸左右角太大
    public static String  ERROR_Z1025 = "Z1025";//质量分低
    public static String  ERROR_Z1026 = "Z1026";//图片不清晰
    public static String  ERROR_Z1027 = "Z1027";//人脸镜像


    //extract
    public static String ERROR_Z5120 = "Z5120";//读写文件异常
    public static String ERROR_Z5110 = "Z5110";//图像格式转换错误
    /**
     * Unlike the other entries, this is a prefix rather than a complete code, so text has to be
     * appended to form a full code.
     */
    public static String VERIFY_ERROR_PREFIX = "VerifyError_";//算法返回错误
    public static String ERROR_Z5112 = "Z5112";//初始化失败
    public static String ERROR_Z5113 = "Z5113";//运行失败

    public static String ERROR_Z6001 = "Z6001";//输入图片错误
    public static String ERROR_Z6002 = "Z6002";//特征提取未全部完成

}
