package face.capture;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and compareTo
 * results.
 */
public enum  FaceCaptureState {

    /**
     * 初始基本
     */
    INIT,
    /**
     * 采集过程中
     */
    FACE_CAPTURING,
    /**
     * 暂停
     */
    PAUSE,
    FACE_CAPTURING_DARK,
    /**
     * 结束采集
     */
    FACE_CAPTURED,
    /**
     * 完成采集
     */
    FACE_COMPLETED,
    /**
     * 图片上传中
     */
    UPLOADING,
    /**
     * 上传完成
     */
    UPLOADED,
    /**
     * 上传失败
     */
    FAILED,

    PHOTINUS,
    /**
     * 反光
     */
    RET;
}
