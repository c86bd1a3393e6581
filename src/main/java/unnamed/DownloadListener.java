package unnamed;

/**
 * Callbacks from FileDownloader. They run on the thread whose Looper backs the handler created in
 * listener().
 */
public interface DownloadListener {
    /**
     * 下载出错
     */
    void onDownloadErro();

    /**
     * 下载完毕
     *
     * @param path 文件的保存路径
     */
    void onDownloadFinsh(String path);

    /**
     * 开始下载
     */
    void onDownloadStart();

    /**
     * 下载中
     */
    void onDownloading(int progress);
}
