/*
 * Shows one message's image full screen in a draggable view. onCreate reads the serialized message
 * from the intent and branches on its image string: text containing an http or https scheme is
 * downloaded with HttpUtils into external storage, and anything else is treated as a local file
 * path. After a successful download the message's image path is rewritten to the local file, saved
 * to the database, shown through the same local-file path, and returned to the caller as the
 * activity result. A layout listener gives the view the usable screen size once the status bar
 * height is known.
 */
package com.mx.torvazo.ngt.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.campus.activity.BaseActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.mx.torvazo.db.DBManager;
import com.mx.torvazo.model.StudyMessage;
import com.mx.torvazo.ngt.R;
import com.mx.torvazo.utils.Tools;
import com.mx.torvazo.view.DragImageView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ShowImageActivity extends BaseActivity {
    private ProgressBar progressBar;
    private StudyMessage message;
    private DragImageView dragImageView;// 可拖动的图片控件

    /**
     * Read once in onCreate from the default display; together with state_height this gives the
     * drawing area passed to dragImageView.
     */
    private int window_width, window_height;// 窗口宽度和高度
    /**
     * Zero means the status bar has not been measured yet; the layout listener keeps checking
     * until a layout pass reports a non-zero top inset.
     */
    private int state_height;// 状态栏的高度

    private ViewTreeObserver viewTreeObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        dragImageView = (DragImageView) findViewById(R.id.image_view);
        dragImageView.setmActivity(this);
        // 获取窗口管理器
        WindowManager windowManager = getWindowManager();
        // 获取窗口管理器宽度
        window_width = windowManager.getDefaultDisplay().getWidth();
        // 获取窗口管理器高度
        window_height = windowManager.getDefaultDisplay().getHeight();

        message = (StudyMessage) getIntent().getSerializableExtra("message");
        String  url=message.getImgContent();
        Log.i("下载成功", url);
        // contains matches the scheme anywhere in the string, so only text without either scheme
        // is loaded as a local file.
        if(!url.contains("http://") && !url.contains("https://")){
            loadLocalImage();
        }else{
            downLoadFile();
        }
        /** 测量状态栏高度 **/
        viewTreeObserver = dragImageView.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The window's visible frame is only valid after layout, so measurement
                        // happens here. For example, a 1920-pixel-high window with frame.top 72
                        // gives the view a screen height of 1848.
                        if (state_height == 0) {
                            // 获取状况栏高度
                            Rect frame = new Rect();
                            getWindow().getDecorView()
                                    .getWindowVisibleDisplayFrame(frame);
                            state_height = frame.top;
                            dragImageView.setScreen_H(window_height
                                    - state_height);
                            dragImageView.setScreen_W(window_width);
                        }

                    }
                });


    }

    /**
     * 显示本地图片，文件不存在时关闭页面
     */
    public void loadLocalImage() {
        String fileName = message.getImgContent();
        // This also runs right after a download, with the new local path. A missing file shows a
        // toast and closes the activity.
        if (Tools.fileIsExists(fileName)) {
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            bitmapUtils.display(dragImageView, fileName);
        } else {
            Toast.makeText(ShowImageActivity.this, "文件已经删除", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

    }

    public void downLoadFile() {
        String baseDir=Tools.getExternDir();
        // Each sender gets its own subdirectory under the external base directory.
        String dir=baseDir + "/" + message.getFromJID();
        File file = new File(dir);
        // The check comes before mkdirs. A sender id that resolves outside the base directory,
        // such as one containing "..", ends the activity before any folder is created or file is
        // written.
        if (!isInsideDir(new File(baseDir), file)) {
            Toast.makeText(ShowImageActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName=DateFormat.format("yyyyMMddhhmmss",
                Calendar.getInstance(Locale.CHINA))+ ".jpg";
        final String localPath=dir + "/"+fileName;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(message.getImgContent(), localPath, new RequestCallBack<File>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The message is pointed at the downloaded file before the database update, so the
                // stored row and loadLocalImage both use the local path.
                message.setImgContent(localPath);
                if (DBManager.Instance(ShowImageActivity.this).getNotifyMessageDb().setMessageImagePath(message)) {
                    loadLocalImage();
                    progressBar.setVisibility(View.GONE);
                    Intent intent=new Intent();
                    intent.putExtra("message",message);
                    // Result code 100 carries the updated message, so the caller can replace its
                    // copy that still holds the remote URL.
                    setResult(100,intent);
                } else {
                    Toast.makeText(ShowImageActivity.this, "更新数据出错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(ShowImageActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * Compares canonical paths, which resolves ".." and links. The prefix adds a trailing
     * separator, so base "/a/b" accepts "/a/b" and "/a/b/c" but rejects "/a/bc". "/a/b/../c"
     * becomes "/a/c" and is rejected. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }


}
