/*
 * Shows a screen with two large buttons that open GalleryActivity for photos or for videos, plus a
 * back button. onCreate sizes and places the three image views from the screen dimensions and
 * sends all their clicks to onClick. onClick starts the gallery with a fileType extra of 1 or 2,
 * or finishes the activity.
 */
package com.telvatix.hs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.telvatix.hs.R;
import com.telvatix.hs.utils.ScreenDesUtil;

//文件管理页面
public class FileActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView photos,videos,back;
    private int enterTag = 1;

    private int screenWidth,screenHeight;
    /**
     * Extra key read by GalleryActivity, where 1 selects photos and 2 selects videos;
     * GalleryActivity falls back to 1 when the extra is absent.
     */
    public static final String FILETYPE="fileType";
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        screenWidth = ScreenDesUtil.getW(getApplicationContext());
        screenHeight = ScreenDesUtil.getH(getApplicationContext());

        photos = findViewById(R.id.filePho);
        videos  = findViewById(R.id.fileRecord);
        back = findViewById(R.id.fileBack);
        double w;
        // Both buttons are squares a quarter of the screen height and are vertically centred. For
        // 1920x1080, w_ is 270 and w is (960-135)/2 = 412.5, so photos sits at x 412.5 and videos
        // at 960+206.25 = 1166.25, both at y 405.
        double w_ = (screenHeight*0.25);
        //照片位置、大小
        w = (screenWidth/2 - w_/2)/2;
        ScreenDesUtil.setFLayout(w,(screenHeight - w_)/2.f, w_, w_, photos);
        //视频位置、大小
        ScreenDesUtil.setFLayout((screenWidth/2 + w/2), (screenHeight - w_)/2.f,w_,w_,videos);
        //返回位置
        double value = (screenHeight*0.12);
        ScreenDesUtil.setFLayout((screenWidth*0.02), (screenHeight*0.06), value, value, back);

        // One Intent is built here and reused; each tap overwrites the same fileType extra before
        // starting the gallery.
        intent = new Intent(FileActivity.this, GalleryActivity.class);
        photos.setOnClickListener(FileActivity.this);
        videos.setOnClickListener(FileActivity.this);
        back.setOnClickListener(FileActivity.this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filePho://图片
                enterTag = 1;
                intent.putExtra(FILETYPE,1);
                startActivity(intent);
                break;
            case R.id.fileRecord://视频
                enterTag = 2;
                intent.putExtra(FILETYPE,2);
                startActivity(intent);
                break;
            case R.id.fileBack://返回
                finish();
                break;
            default:
                break;
        }
    }
}
