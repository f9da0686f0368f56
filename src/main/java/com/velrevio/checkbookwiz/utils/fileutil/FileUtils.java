/*
 * Static helpers copy, move and delete files and folders, and instance methods read assets and
 * read or write text files. The instance is a lazily created singleton, and only copyAssetsToSD
 * uses its state. A worker thread copies an asset, records the outcome in isSuccess and errorStr,
 * and posts SUCCESS or FAILED to a main-looper Handler that calls the registered
 * FileOperateCallback. Many methods catch their own exceptions and signal failure only by -1,
 * false, null or a printed stack trace.
 */
package com.velrevio.checkbookwiz.utils.fileutil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 文件处理工具类
 */
public class FileUtils {
    private static FileUtils instance;

    private FileOperateCallback callback;
    private Context context;

    private static final int SUCCESS = 1;
    private static final int FAILED = 0;

    /**
     * Outcome of the last asset copy, written and read on the worker thread. A failure's message
     * may be null, and the handler then passes the text "null".
     */
    private String errorStr;
    private volatile boolean isSuccess;

    /**
     * Runs on the main thread, so callback methods may touch views. The callback is read when the
     * message is handled, and with none set the result is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                if (msg.what == SUCCESS) {
                    callback.onSuccess();
                }
                if (msg.what == FAILED) {
                    callback.onFailed(String.valueOf(msg.obj));
                }
            }
        }
    };

    /**
     * 获取FileUtils的单例对象
     *
     * @return FileUtils对象
     */
    public static FileUtils getInstance(Context context) {
        // The context is stored only when this call creates the instance. If the no-argument
        // overload ran first, context stays null, so call this overload first whenever
        // copyAssetsToSD will be used.
        if (instance == null)
            instance = new FileUtils(context);
        return instance;
    }

    public static FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;
    }

    private FileUtils() {
        super();
    }

    private FileUtils(Context context) {
        super();
        this.context = context;
    }

    /**
     * 移动文件或文件夹
     *
     * @param oldPath 旧位置
     * @param newPath 新位置
     */
    public static void moveFile(String oldPath, String newPath) {
        // Moves by copying and then deleting. A folder at oldPath makes CopyFile fail, so nothing
        // is deleted.
        File oldfile = new File(oldPath);
        File newFile = new File(newPath);
        if (!newFile.exists()) {
            try {
                if (newFile.isDirectory())
                    newFile.mkdir();
                else {
                    newFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The source is removed only after a successful copy step.
        if (CopyFile(oldfile.toString(), newFile.toString()) == 0 && oldfile.exists())
            oldfile.delete();
    }

    /**
     * 在后台线程将assets中的文件复制到指定路径，结果通过回调通知
     *
     * @param srcPath  assets中的文件路径
     * @param destPath 目标文件路径
     */
    public FileUtils copyAssetsToSD(String srcPath, String destPath) {
        // The copy runs off the calling thread, so its result reaches the callback later through
        // the handler, never before this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyAssetsToDst(context, srcPath, destPath);
                if (isSuccess) {
                    handler.obtainMessage(SUCCESS).sendToTarget();
                } else {
                    handler.obtainMessage(FAILED, errorStr).sendToTarget();
                }
            }
        }).start();
        // Returning this lets the caller chain setFileOperateCallback right after starting the
        // copy.
        return this;
    }

    /**
     * 复制文件夹
     *
     * @param sourceDir 源文件夹路径
     * @param targetDir 要复制到的目标文件夹路径
     * @throws IOException
     */
    public static void CopyDir(String sourceDir, String targetDir) throws IOException {
        // list() returns null when sourceDir is not a readable folder, so sourceDir must exist.
        String[] filePath = new File(sourceDir).list();

        // 如果文件夹不存在 则建立新文件夹
        if (!(new File(targetDir)).exists()) {
            // mkdir creates only the last level, so the parent of targetDir must already exist.
            new File(targetDir).mkdir();
        }

        // Subfolders recurse with matching paths and files are copied, so src/a/b.txt ends up at
        // dst/a/b.txt.
        for (int i = 0; i < filePath.length; ) {
            if ((new File(sourceDir + File.separator + filePath[i])).isDirectory()) {
                CopyDir(sourceDir + File.separator + filePath[i], targetDir + File.separator + filePath[i]);
            }

            if (new File(sourceDir + File.separator + filePath[i]).isFile()) {
                CopyFile(sourceDir + File.separator + filePath[i], targetDir + File.separator + filePath[i]);
            }
            i++;
        }
    }

    /**
     * 复制文件
     *
     * @param sourceFile 源文件路径
     * @param targetFile 要复制到的目标文件路径
     * @return 成功返回0，失败返回-1
     */
    public static int CopyFile(String sourceFile, String targetFile) {
        // Overwrites targetFile in 1 KB chunks until read returns -1. Any failure, including a
        // missing source, yields -1.
        try {
            InputStream input = new FileInputStream(sourceFile);
            OutputStream output = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int redLen = 0;
            while ((redLen = input.read(buffer)) > 0) {
                output.write(buffer, 0, redLen);
            }
            input.close();
            output.close();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 删除临时pdf转为jpg的图片文件夹下内容
     *
     * @param dir 临时文件夹路径
     * @return 成功返回0，失败返回-1
     */
    public static int deleteTempPdf(File dir) {
        // Deletes only the direct children, and each delete's result is ignored. A folder that is
        // not empty stays, so 0 means no exception was thrown, not that everything was removed. A
        // non-folder argument returns 0 with nothing done.
        try {
            if (dir.isDirectory()) {
                File[] files = dir.listFiles(); //子文件夹和文件数组
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 删除单个文件
     *
     * @param filePath 文件路径
     * @return 单个文件删除是否成功
     */
    public static boolean deleteFile(String filePath) {
        // The && chain stops before delete for a missing path or a folder and returns false.
        File file = new File(filePath); //指定路径下的
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * 删除指定目录及其下面的文件，程序的files目录本身保留。
     *
     * @param dir 目录路径
     * @return 删除是否成功
     */
    public static boolean deleteDirectory(String dir) {
        // File drops the trailing separator again, so "/data/data/com.velrevio.checkbookwiz/files/"
        // still matches the literal path compared below.
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        // 目录本身
        File dirFile = new File(dir);

        // 目标目录是否存在或者目标是一个文件
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // A missing path or a plain file returns false and nothing is deleted.
            return false;
        }

        // flag holds the result of the last child deletion. The first failure stops the loop, and
        // the remaining entries and this folder stay in place.
        boolean flag = true;

        // 删除目录下的文件
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            // 删除目录下的文件夹
            else if (files[i].isDirectory()) {
                // Subfolders are emptied depth-first, so each one is empty by the time its own
                // delete runs.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }

        if (!flag) {
            return false;
        }

        // 删除目录本身，不删除程序文件夹
        if (dirFile.toString().equals("/data/data/com.velrevio.checkbookwiz/files")) {
            return true;
        } else if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        this.callback = callback;
    }

    /**
     * If dstPath already exists nothing is copied and the result still counts as success, so the
     * existing file is kept.
     */
    private void copyAssetsToDst(Context context, String srcPath, String dstPath) {
        try {
            File file = new File(dstPath);
            if (!file.exists()) {
                // The asset is opened before the file is created, so a missing asset fails without
                // leaving an empty file at dstPath.
                InputStream is = context.getAssets().open(srcPath);
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while ((byteCount = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, byteCount);
                }
                fos.flush();
                is.close();
                fos.close();
            }
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorStr = e.getMessage();
            isSuccess = false;
        }
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks with the passed context, not the stored
     * one. Returns null if the asset cannot be opened or read.
     */
    public byte[] getAssetsRes(Context context, String path) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = context.getAssets().open(path);
            outputStream = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            while (-1 != (len = inputStream.read(bytes))) {
                outputStream.write(bytes, 0, len);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes as UTF-8 and rebuilds the text line by line. readLine drops "\r\n", "\n" or "\r" and
     * each line gets "\n", so "a\r\nb" becomes "a\nb\n". Returns null on an IOException.
     */
    public String getAssetsResource(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes into the app's private files folder and replaces any existing file of that name. The
     * text is encoded with the platform default charset.
     */
    public void writeFileData(String fileName, String message, Context context) {
        try {
            FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] byteStr = message.getBytes();
            fout.write(byteStr);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将内容写入指定路径的文件
    public void writeFileToPath(String fileName, String message) {
        // Here fileName is a full path, not a name in the files folder. Any existing file is
        // replaced, and errors are only printed.
        try {
            FileOutputStream fout = new FileOutputStream(fileName);
            byte[] byteStr = message.getBytes();
            fout.write(byteStr);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将内容写入指定路径的文件
    public void writeFileToPath(String fileName, byte[] byteStr) {
        // Writes the bytes unchanged and replaces any existing file at the path.
        try {
            FileOutputStream fout = new FileOutputStream(fileName);
            fout.write(byteStr);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取指定路径下的文件
    public String readFileToPath(String filePath) {
        // Reads as UTF-8 and rebuilds lines like getAssetsResource, so the result ends with "\n".
        // Returns null on an IOException, including a missing file.
        try {
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            StringBuffer sb = new StringBuffer("");
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Both methods are called on the main thread through the handler. onFailed receives the
     * exception message, or "null" when it has none.
     */
    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);
    }
}
