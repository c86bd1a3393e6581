/*
 * Downloads one URL at a time into a file through a singleton set up by chained calls. Call url()
 * first, which validates and resets, then name(), path() and listener(), then start() or
 * startDelay(). The transfer runs in a Runnable given to TaskExecutor and reports only through
 * DownloadHandler messages: 0 start, 2 progress percent, 1 finished path, -1 error. The handler is
 * bound to the Looper of the thread that called listener(), so callbacks run there. The volatile
 * cancelled flag, set by cancel(), is polled by the task and also silences the handler. An
 * optional fake buffering phase fills the first part of the progress bar.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import clock.lock.screen.clocklocker.AppApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FileDownloader {
    private DownloadListener listener;
    private DownloadHandler handler;
    /**
     * 0 skips the fake buffering phase.
     */
    private long delayMillis;
    private volatile boolean cancelled;
    /**
     * Set once the network check passes, and cleared in finally and by every cancel() call.
     */
    private boolean downloading;
    private String savePath; //文件下载到哪个路径
    private String url;// 下载地址
    private String fileName;//要保存的文件名

    private static FileDownloader instance = null;

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            synchronized (ThemeRepository.class) {
                if (instance == null) {
                    instance = new FileDownloader();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only if url equals the current download: it then flags cancellation and clears url,
     * path and name. downloading is cleared even when the url does not match. A null argument
     * throws NullPointerException.
     */
    public void cancel(String url) {
        if (url.equals(this.url)) {
            this.cancelled = true;
            this.savePath = null;
            this.url = null;
            this.fileName = null;
        }
        this.downloading = false;
    }

    public boolean isDownloading() {
        return this.downloading;
    }

    /**
     * Makes a new handler on each call, which also resets its finished flag. Call it on a thread
     * with a Looper, since Handler's default constructor binds to the current one.
     */
    public FileDownloader listener(DownloadListener listener) {
        this.listener = listener;
        this.handler = new DownloadHandler(instance);
        return instance;
    }


    /**
     * The name is stored before validation, so an invalid name is kept even though the exception
     * is thrown.
     */
    public FileDownloader name(String fileName) {
        this.fileName = fileName;
        DownloadUtils.checkName(fileName);
        return instance;
    }


    public FileDownloader path(String path) {
        DownloadUtils.checkPath(path);
        this.savePath = path;
        return instance;
    }


    public void start() {
        TaskExecutor.run(new Runnable() {
            public void run() {
                // Without name(), the last URL segment, extension included, becomes the file name.
                if (FileDownloader.this.fileName == null) {
                    FileDownloader.this.fileName = DownloadUtils.getFileNameFromUrl(FileDownloader.this.url);
                }
                if (!DownloadUtils.isNetworkConnected(AppApplication.getInstance().getApplicationContext())) {
                    // listener() must run before start(), since this send and the finish and error
                    // sends use handler directly.
                    FileDownloader.this.handler.sendEmptyMessage(-1);
                    return;
                }

                if (FileDownloader.this.handler != null) {
                    FileDownloader.this.handler.sendEmptyMessage(0);
                }
                FileDownloader.this.downloading = true;
                int cacheRate = 0;
                if (0L != FileDownloader.this.delayMillis) {
                    // 模拟缓冲：分两次发送假进度，占用总进度的前一部分
                    try {

                        // random is 20 to 39. The two fake steps send random × 0.5, then random ×
                        // 1.0, each followed by half the delay. With random 30 and a 2000 ms
                        // delay, the bar shows 15, then 30, over two seconds. cacheRate keeps
                        // random even if a cancel ends the loop early.
                        int random = new Random().nextInt(20) + 20;
                        cacheRate = random;
                        int i = 0;
                        while (true) {
                            if (i < 2) {

                                if (FileDownloader.this.handler == null) {
                                    break;
                                }
                                if (FileDownloader.this.cancelled) {
                                    break;
                                }
                                Message fakeProgress = Message.obtain();
                                fakeProgress.what = 2;
                                float stepScale = 0.5f * (float) i;
                                float baseScale = 0.5f;
                                float scale = stepScale + baseScale;
                                float progress = (float) random * scale;

                                fakeProgress.obj = (int) progress;
                                FileDownloader.this.handler.sendMessage(fakeProgress);


                                Thread.sleep(FileDownloader.this.delayMillis / 2);
                                ++i;
                                continue;
                            }

                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt drops the fake share, so real progress starts from 0.
                        cacheRate = 0;
                    }
                }


                int percent = cacheRate;
                InputStream input = null;
                FileOutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    // A cancel during buffering stops here, before any connection; finally still
                    // resets downloading.
                    if (FileDownloader.this.cancelled) {
                        return;
                    }

                    connection = (HttpURLConnection) new URL(
                            FileDownloader.this.url).openConnection();
                    connection
                            .setRequestProperty("User-Agent",
                                    "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");

                    input = connection.getInputStream();
                    File saveFileFolder = new File(FileDownloader.this.savePath);

                    // mkdir creates only the last folder. If a parent is missing, opening the
                    // output stream fails, and the catch sends -1.
                    if (!saveFileFolder.exists()) {
                        saveFileFolder.mkdir();
                    }
                    File saveFile = new File(saveFileFolder + File.separator
                            + FileDownloader.this.fileName);
                    output = new FileOutputStream(saveFile);
                    long contentLength;
                    // getContentLengthLong needs API 24. Older devices parse the header instead,
                    // and a missing or bad value leaves -1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentLength = connection.getContentLengthLong();
                    } else {
                        String lengthHeader = connection.getHeaderField("content-length");
                        contentLength = -1L;
                        try {
                            contentLength = Long.parseLong(lengthHeader);
                        } catch (Exception ig) {
                            // 长度未知时保持 -1
                        }
                    }

                    // Stretches the length so that real bytes fill only the part after the fake
                    // share. With percent 30 and 700 bytes, the length becomes 1000, and the end
                    // gives 100 × 700 / 1000 + 30 = 100.
                    if (-1L != contentLength) {
                        contentLength = (long) ((float) contentLength / (100.0F - (float) percent) * 100.0F);
                    }
                    byte[] buffer = new byte[1024];
                    long total = 0L;
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        // A cancel stops reading; the partial file is then deleted below, and no
                        // finish message is sent.
                        if (FileDownloader.this.cancelled) {
                            break;
                        }
                        total += (long) len;
                        // With an unknown length, no progress is sent, so the bar stays at the
                        // fake share until finish.
                        if (-1L != contentLength && FileDownloader.this.handler != null) {
                            Message progressMessage = Message.obtain();
                            progressMessage.what = 2;
                            long downloadedPercent = 100L * total / contentLength;
                            int progress = (int) (downloadedPercent + (long) percent);
                            progressMessage.obj = progress;
                            FileDownloader.this.handler.sendMessage(progressMessage);
                        }
                        output.write(buffer, 0, len);
                    }

                    if (!FileDownloader.this.cancelled) {
                        if (saveFile.exists()) {
                            Message finishMessage = Message.obtain();
                            finishMessage.what = 1;
                            finishMessage.obj = FileDownloader.this.savePath + File.separator + FileDownloader.this.fileName;
                            FileDownloader.this.handler.sendMessage(finishMessage);
                        } else {
                            FileDownloader.this.handler.sendEmptyMessage(-1);
                        }
                    } else if (saveFile.exists()) {
                        saveFile.delete();
                    }

                } catch (Exception e) {
                    FileDownloader.this.handler.sendEmptyMessage(-1);
                } finally {
                    // Runs on every exit, including the early cancel return, so downloading is
                    // reset and any opened connection and streams are closed.
                    FileDownloader.this.downloading = false;
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * 开始下载
     *
     * @param milis 模拟缓冲时间
     */
    public void startDelay(long milis) {
        // The value persists into later start() calls, which never reset it.
        this.delayMillis = milis;
        this.start();
    }

    /**
     * 要下载的资源路径，例如：http://files.example/image.png
     */
    public FileDownloader url(String url) {
        DownloadUtils.checkUrl(url);
        this.url = url;
        // A new url clears cancelled, so url() must be set again after a cancel before restarting.
        // It also clears the name of the previous download, so name() must follow url().
        this.cancelled = false;
        this.fileName = null;
        return instance;
    }


    static class DownloadHandler extends Handler {

        //持有弱引用，GC时可被回收
        private final WeakReference<FileDownloader> outerRef;
        /**
         * Once a finish message sets it, progress is blocked for the rest of this handler's life.
         * Only listener(), which creates a new handler, resets it.
         */
        private boolean finished;

        public DownloadHandler(FileDownloader downloader) {
            outerRef = new WeakReference<>(downloader);
            finished = false;
        }

        @Override
        public void handleMessage(Message msg) {
            FileDownloader outer = outerRef.get();
            if (outer != null && outer.listener != null) {
                // While cancelled is true, every message is dropped, even start, finish and error;
                // only url() clears the flag.
                if (!outer.cancelled) {
                    switch (msg.what) {
                        case 0://下载开始
                            outer.listener.onDownloadStart();
                            break;

                        case 1://下载完毕
                            //收到完成消息后，不再回调下载进度
                            finished = true;
                            if (msg.obj instanceof String) {
                                outer.listener.onDownloadFinsh((String) msg.obj);
                            }

                            break;

                        case 2:
                            if (msg.obj != null && !finished) {
                                outer.listener.onDownloading((Integer) msg.obj);
                            }

                            break;

                        case -1:
                            outer.listener.onDownloadErro();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
