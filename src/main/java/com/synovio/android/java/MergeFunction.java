/*
 * Applies a patch file to an old file to produce a new file on a background MergeThread, then
 * reports the outcome as a status event. call validates the old and patch files, refuses to start
 * while a merge is still running, and otherwise starts a fresh thread. The thread calls
 * MergeJNI.merge and posts a message to handler. Handler then dispatches mergeComplete or mergeErr
 * on the context stored by the latest call.
 */
package com.synovio.android.java;

import android.os.Handler;
import android.os.Message;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class MergeFunction implements FREFunction {

    private FREContext context;
    private static final int COMPLETE = 0;
    private static final int MERGEERROR = 1;
    /**
     * Starts as a thread that is never run, so isAlive is false on the first call.
     */
    private MergeThread thead = new MergeThread();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        this.context = context;
        try {
            File oldFile = new File(args[0].getAsString());
            File newFile = new File(args[1].getAsString());
            File patchFile = new File(args[2].getAsString());
            if (checkFile(oldFile) && checkFile(patchFile)) {
                if (thead.isAlive()) {
                    Deb.e("merge", "正在合成中！");
                } else {
                    // 线程只能启动一次，每次合成使用新线程
                    thead = new MergeThread();
                    thead.setFile(oldFile, newFile, patchFile);
                    thead.start();
                }
            }
        } catch (Exception e) {
            Deb.e("merge", e.toString());
        }
        return null;
    }

    /**
     * Accepts only an existing, readable regular file; null, missing, unreadable or directory
     * paths are logged and rejected. The new file path is not checked here; only its parent
     * directories are created before the merge.
     */
    public boolean checkFile(File file) {
        if (file == null || !file.exists()) {
            Deb.e("merge", "文件" + file + "不存在");
        } else if (!file.canRead()) {
            Deb.e("merge", "文件" + file + "读取失败");
        } else if (!file.isFile() || file.isDirectory()) {
            Deb.e("merge", "文件" + file + "不是正确的文件");
        } else {
            return true;
        }
        return false;
    }

    class MergeThread extends Thread {
        private File oldFile;
        private File newFile;
        private File patchFile;

        @Override
        public void run() {
            try {
                // Creating the parent directories lets the merge write to a path whose folders do
                // not exist yet. A path with no parent makes getParentFile return null, which ends
                // in the -2 branch.
                newFile.getParentFile().mkdirs();
                MergeJNI com = new MergeJNI();
                int sign = com.merge(oldFile.getAbsolutePath(), newFile.getAbsolutePath(),
                        patchFile.getAbsolutePath());
                if (sign == 0) {
                    Message message = new Message();
                    message.what = MergeFunction.COMPLETE;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    // arg1 tells failure kinds apart: 0 is a nonzero merge result carried in obj,
                    // -1 an Error and -2 an Exception. For example, result 3 is reported as "0|3".
                    message.arg1 = 0;
                    message.obj = sign;
                    message.what = MergeFunction.MERGEERROR;
                    handler.sendMessage(message);
                }
            } catch (Error ex) {
                Message message = new Message();
                message.arg1 = -1;
                // getMessage can be null, which the error event then shows as "null".
                message.obj = ex.getMessage();
                message.what = MergeFunction.MERGEERROR;
                handler.sendMessage(message);
            } catch (Exception ex) {
                Message message = new Message();
                message.arg1 = -2;
                message.obj = ex.getMessage();
                message.what = MergeFunction.MERGEERROR;
                handler.sendMessage(message);
            }
        }

        public void setFile(File oldFile, File newFile, File patchFile) {
            this.oldFile = oldFile;
            this.newFile = newFile;
            this.patchFile = patchFile;
        }
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs this MergeFunction, and events are dispatched there rather than on MergeThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETE:
                    context.dispatchStatusEventAsync("", "mergeComplete");
                    break;
                case MERGEERROR:
                    context.dispatchStatusEventAsync(msg.arg1 + "|" + msg.obj, "mergeErr");
                    break;
            }
        }
    };

}
