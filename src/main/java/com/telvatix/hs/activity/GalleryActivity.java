/*
 * Lists the photos or videos found in one directory in a grid and lets the user view,
 * multi-select, share or delete them. onCreate picks the directory from the fileType extra and the
 * API level: a FileManageSys snapshot or record path before Android 10, and the app's external
 * Pictures or Movies directory from then on. It loads the file paths and hands that list to
 * ScanAdapter. Taps go to onItemClick, which either opens a viewer or, in select mode, toggles the
 * file in selectFiles and in the adapter together. The tab buttons reload the list and drop any
 * selection, and delete and share act only on selectFiles.
 */
package com.telvatix.hs.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.hs.R;
import com.telvatix.hs.madpeter.ScanAdapter;
import com.telvatix.hs.myview.lxDialog;
import com.telvatix.hs.utils.FileManageSys;
import com.telvatix.hs.utils.SPUtils;
import com.telvatix.hs.utils.ScreenDesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SD卡文件列表。
 */
public class GalleryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ImageView share,delete,select,selectAll,back,bar;
    private TextView video,photo;
    private ScanAdapter mLocalScanAdapter;
    private GridView mGridView;
    /**
     * Paths shown in the grid; replaced each time a tab is chosen and then passed to the adapter
     * with setFilePath.
     */
    private List<String> filesPath;
    /**
     * Paths the user has marked, kept in step with the adapter's own marks by adding and removing
     * on both sides.
     */
    private  List<String> selectFiles;
    /**
     * True while in multi-select mode; taps then mark files instead of opening them, and share and
     * delete act only in this mode.
     */
    private boolean isSelect = false;
    private boolean isSelectAll = false;
    /**
     * 1 means photos and 2 means videos, as set by the fileType extra and by the two tab buttons.
     */
    private int isPhoto = 1;
    private int width,height;
    private Intent intent;
    /**
     * Holds the directory being listed in onCreate, and afterwards the path of the last tapped
     * grid item.
     */
    private String path;
    private int count = 0;
    private FrameLayout topFl;
    public static final String LANGUAGESELET = "languageSelect";

    private int enterCount = 0;
    private int enterCountEn = 0;

    private static final String GALLERYENTERCOUNT = "galleryEnterCount";
    private static final String GALLERYENTERCOUNTEN = "galleryEnterCountEN";

    private lxDialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        width = ScreenDesUtil.getW(getApplicationContext());
        height = ScreenDesUtil.getH(getApplicationContext());
        initView();

        // Defaults to photos when the extra is missing.
        isPhoto = getIntent().getIntExtra(FileActivity.FILETYPE, 1);

        ScreenDesUtil.getSystemLanguage(GalleryActivity.this);

        count = (int) SPUtils.get(GalleryActivity.this, LANGUAGESELET,0);

        // Starts empty so that, if the external files directory is unavailable below, the grid
        // shows nothing and the empty-list toast appears.
        filesPath = new ArrayList<String>();

        // Before Android 10 the FileManageSys paths are read; from Android 10 on, the app-specific
        // external directory is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //手机内置SD卡存储路径
            if (isPhoto == 1){
                path = FileManageSys.get_snapshot_path();
                filesPath = FileManageSys.getPhone_Photos(path);
            }else{
                path = FileManageSys.get_record_path();
                filesPath = FileManageSys.getPhone_Videos(path);
            }
        }else{
            //应用专属外部存储目录
            if (isPhoto == 1) {
                File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (externalFilesDir!= null) {
                    //路径末尾加上"/"
                    path = externalFilesDir.getAbsolutePath() + "/";
                    Log.e("path", "path " + path);
                    filesPath = FileManageSys.getPhone_Photos(path);
                }
            }else {
                File externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                if (externalFilesDir!= null) {
                    //路径末尾加上"/"
                    path = externalFilesDir.getAbsolutePath() + "/";
                    Log.e("path", "path1 " + path);
                    filesPath = FileManageSys.getPhone_Videos(path);
                }
            }
        }


        selectFiles = new ArrayList<String>();

        intent =new Intent();
        initLayout();
        initClick();

        enterCount = (int)SPUtils.get(GalleryActivity.this, GALLERYENTERCOUNT, 0);
        enterCountEn = (int)SPUtils.get(GalleryActivity.this, GALLERYENTERCOUNTEN, 0);

        dialog = lxDialog.getInstance();

        // Starts outside select mode, so the select-all and share buttons are hidden.
        hideNorShowView(false);
        mLocalScanAdapter = new ScanAdapter(GalleryActivity.this, filesPath);
        mGridView.setAdapter(mLocalScanAdapter);
        mGridView.setOnItemClickListener(GalleryActivity.this);

        // An empty directory, or one that could not be resolved, shows a short toast naming the
        // current type.
        if (filesPath.size() == 0) {
            if (isPhoto == 1) {
                Toast.makeText(this, "No Photo", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "No Video", Toast.LENGTH_SHORT).show();
            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();


    }



    private void initClick() {
        video.setOnClickListener(GalleryActivity.this);
        photo.setOnClickListener(GalleryActivity.this);
        select.setOnClickListener(GalleryActivity.this);
        delete.setOnClickListener(GalleryActivity.this);
        back.setOnClickListener(GalleryActivity.this);
        share.setOnClickListener(GalleryActivity.this);
        selectAll.setOnClickListener(GalleryActivity.this);
    }

    private void initView() {
        bar = findViewById(R.id.fileBar);
        back = findViewById(R.id.galleryBack);
        video = findViewById(R.id.fileVideo);
        photo = findViewById(R.id.filePhoto);
        delete = findViewById(R.id.fileDelete);
        select = findViewById(R.id.fileSelect);
        mGridView = findViewById(R.id.fileGV);
        topFl = findViewById(R.id.fileTopFl);
        share = findViewById(R.id.fileShare);
        selectAll = findViewById(R.id.fileSelectAll);
    }



    /**
     * Field initializers run before onCreate sets width and height, so these four start at 0;
     * initLayout recomputes them once the screen size is known.
     */
    double barW = width * 0.1;
    //指示条高度按宽度比例计算
    double barH = barW * 0.037656903765690376569037656903766;
    //指示条左边距
    double barL = width * 0.48;
    //指示条上边距
    double barT = height * 0.14;

    /**
     * Sizes the top bar, buttons, tab indicator and grid as fractions of the screen. For a
     * 1920x1080 screen the top bar is 162 px high, the square buttons are 129.6 px, the bottom row
     * starts at y 950.4 and the tab labels use 54 px text.
     */
    private void initLayout() {
        //文件列表split
        double fl_h = height*0.15;
        double w = fl_h*0.8;//宽高一样
        double h_bot = height*0.88;
        float size_p_v = height*0.05f;

        topFl.getLayoutParams().height = (int) fl_h;

        //back
        double w_ = (height*0.12);
        double h__ = (height*0.07);
        // Vertically centred in the top bar: (162 - 129.6)/2 = 16.2 px from the top on a 1080 px
        // high screen.
        ScreenDesUtil.setFLayout((width*0.02), (fl_h - w_)/2.f, w_,w_,back);
        //photo
        ScreenDesUtil.setFLayout((width*0.5), (height*0.04),-2, -2,photo);
        //select
        ScreenDesUtil.setFLayout(width*0.89, (height*0.04), w, w, select);
        //delete
        ScreenDesUtil.setFLayout(width*0.82, (height*0.04), w, w, delete);
        //select_All
        ScreenDesUtil.setFLayout(width*0.17, h_bot, (h__*4.076923076923077), h__, selectAll);
        //share
        ScreenDesUtil.setFLayout(width*0.47, h_bot, w, w, share);

        photo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_p_v);
        video.setTextSize(TypedValue.COMPLEX_UNIT_PX, size_p_v);

        // Recomputed here because width and height are only known now. A barL of 0.34 matches the
        // position onClick uses for the photo tab, while the video tab moves the bar to 0.49.
        barW = width * 0.1;
        //指示条高度按宽度比例计算
        barH = barW * 0.037656903765690376569037656903766;

        //指示条左边距
        barL = width * 0.34;
        //指示条上边距
        barT = height * 0.14;
        ScreenDesUtil.setFLayout(barL, barT,barW,barH, bar);

        //---GridView
        double wid =  0.95;
        double gridView_h = height*0.7;
        double gridView_w = width * wid;
        // The grid takes 95% of the width and is centred, leaving (1920 - 1824)/2 = 48 px on each
        // side at 1920 px wide; it is 70% of the height and starts at 17%.
        ScreenDesUtil.setFLayout((width - gridView_w)/2.f, height*0.17, gridView_w, gridView_h, mGridView);

        // The same spacing is used both ways, 2% of the height (21 px at 1080).
        int vh = (int) (height*0.02);
        mGridView.setVerticalSpacing(vh);
        mGridView.setHorizontalSpacing(vh);
    }

    /**
     * Outside select mode, opens the tapped file: photos in ImagePagerActivity with their index
     * and path, videos in MyVideoPlayer. In select mode it toggles the file, removing it from
     * selectFiles and the adapter if already chosen and otherwise adding it to both, so the two
     * stay in step.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        path = mLocalScanAdapter.getItem(position);

        if (isSelect) {
            if (selectFiles.contains(path)) {
                selectFiles.remove(path);

                mLocalScanAdapter.deleteFile(path);

            } else {//添加选择文件名
                mLocalScanAdapter.addFile(path);
                selectFiles.add(path);
            }
        } else {//进入到图片在看页面
            if (isPhoto == 1) {
                // The same Intent field is reused on every tap, so extras put on it by earlier
                // taps stay alongside the new ones.
                intent.setClass(GalleryActivity.this, ImagePagerActivity.class);
                intent.putExtra("image_index", position);
                intent.putExtra("filename", path);
                intent.putExtra("modechose", false);
            } else {
                intent.setClass(GalleryActivity.this, MyVideoPlayer.class);
                intent.putExtra(MyVideoPlayer.VIDEO_URL, path);
            }
            startActivity(intent);
        }

    }

    /**
     * 设置是否可见
     * @param isShow 是否进入到多选状态
     */
    private void hideNorShowView(boolean isShow) {

        selectAll.setVisibility(View.GONE);
        share.setVisibility(View.GONE);

        if (isShow) {
            selectAll.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);//在右上角
        }
    }



    /**
     * Handles the two tabs, share, delete, the select-mode toggle, back and select-all.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filePhoto://photos
                isPhoto = 1;

                if (filesPath.size() > 0)
                    filesPath.clear();//清空图片
                selectFiles.clear(); mLocalScanAdapter.clear();//换页后不再删除看不到的文件

                // Moves the tab indicator under the photo label and stores the new left offset in
                // barL.
                ScreenDesUtil.setFLayout((barL = width * 0.34), barT,barW,barH, bar);

                photo.setTextColor(getResources().getColor(R.color.textSel));
                video.setTextColor(getResources().getColor(R.color.white));

                //从SD卡中找到图片
                filesPath = FileManageSys.getPhone_Photos(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? FileManageSys.get_snapshot_path() : getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/");

                // The adapter gets the newly loaded list and is redrawn. The directory rule is the
                // same as in onCreate: the snapshot path before Android 10, and otherwise the
                // external Pictures directory with a trailing slash.
                mLocalScanAdapter.setFilePath(filesPath);
                mLocalScanAdapter.notifyDataSetChanged();
                break;
            case R.id.fileVideo: //video
                // Moves the indicator under the video label, at 0.49 of the width.
                ScreenDesUtil.setFLayout((barL = width * 0.49), barT, barW, barH, bar);

                video.setTextColor(getResources().getColor(R.color.textSel));
                photo.setTextColor(getResources().getColor(R.color.white));

                isPhoto = 2;

                if (filesPath.size() > 0)
                    filesPath.clear();//清空视频
                selectFiles.clear(); mLocalScanAdapter.clear();

                //从SD卡中找到视频
                filesPath = FileManageSys.getPhone_Videos(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? FileManageSys.get_record_path() : getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/");
                // The list comes from the record path before Android 10, and otherwise from the
                // app's external Movies directory.
                mLocalScanAdapter.setFilePath(filesPath);
                mLocalScanAdapter.notifyDataSetChanged();

                break;
            case R.id.fileShare://share 分享
                //判断状态，isSelected get selected的目录，做出分享操作
                if (!isSelect) return;

                // Nothing is shared outside select mode (checked just above). Videos get one
                // chooser per file, while photos are gathered into list and sent in a single
                // chooser.
                ArrayList<String> list = new ArrayList<String>();
                if (isPhoto == 2) {
                    for (int i = 0; i < selectFiles.size(); i++) {
                        list.add(selectFiles.get(i));
                        // The title is the file name after the last '/', so
                        // "/sdcard/rec/clip1.mp4" gives "clip1.mp4".
                        String shareTitle = selectFiles.get(i).substring(selectFiles.get(i).lastIndexOf("/") +1 );

                        ShareVideos(this, list.get(i), shareTitle);
                    }
                }else {
                    for (int i = 0; i < selectFiles.size(); i++) {
                        list.add(selectFiles.get(i));
                        String shareTitle = selectFiles.get(i).substring(selectFiles.get(i).lastIndexOf("/") +1 );

                        // Only the last pass calls ShareImages; by then list holds every selected
                        // path, and the chooser is titled with the last file's name. An empty
                        // selection shares nothing.
                        if (i == selectFiles.size() - 1) ShareImages(this,list,shareTitle);
                    }
                }

                break;
            case R.id.fileDelete://删除图片，从SD卡中删除和网格视图中删除
                // Only a non-empty selection opens the confirmation; the actual removal waits for
                // the dialog's positive button.
                if (selectFiles.size() > 0) {
                    deleteFiles();
                }
                break;
            case R.id.fileSelect:
                //--------判断显示还是不显示
                isSelect = !isSelect;

                // Leaving select mode resets the select and delete icons and drops every mark in
                // both selectFiles and the adapter.
                if (isSelect) {
                    select.setImageResource(R.mipmap.selected_sel);
                } else {
                    select.setImageResource(R.mipmap.selected_nor);
                    delete.setImageResource(R.mipmap.delete_nor);
                    selectFiles.clear();
                    mLocalScanAdapter.setAllDelete();
                }
                hideNorShowView(isSelect);
                break;
            case R.id.galleryBack: //回退
                finish();
                break;
            case R.id.fileSelectAll:
                isSelectAll = !isSelectAll;

                // removeAll before addAll stops files chosen one by one from appearing twice. With
                // selectFiles [a] and filesPath [a, b], removeAll leaves [] and addAll gives [a,
                // b]. Turning select-all off clears all marks.
                if (isSelectAll) {
                    selectAll.setAlpha(0.5f);
                    mLocalScanAdapter.setAllSelect();
                    selectFiles.removeAll(filesPath);
                    selectFiles.addAll(filesPath);
                } else {
                    selectAll.setAlpha(1f);
                    mLocalScanAdapter.setAllDelete();
                    selectFiles.clear();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 分享选择的视频文件
     */
    public static void ShareVideos(Context context, String videoPath, String shareTitle) {
        if (context == null || videoPath == null)
            return;

        Uri uri = getVideoContentUri(context, videoPath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (uri == null) {
            uri = getVideoContentUri(context, videoPath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        }
        if (uri == null) {
            return;
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(Intent.createChooser(intent, shareTitle));
    }

    /**
     * Returns a MediaStore URI for a file by matching its absolute path against the DATA column. A
     * matching row gives the table URI with its id appended, so id 42 gives uri/42. No match
     * inserts a new row holding just that path and returns the insert's result. Null or empty
     * input, a null table URI or a missing file all give null.
     */
    private static Uri getVideoContentUri(Context context, String filePath, Uri uri) {
        if (context == null || filePath == null || filePath.equals("") || uri == null)
            return null;

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(uri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, path);
            return context.getContentResolver().insert(uri, values);
        }
    }


    /**
     * 分享选择的图片
     */
    public static void ShareImages(Context context, ArrayList<String> images, String shareTitle) {

        final Intent intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();

        for (String imageFile : images) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = getImageContentUri(context, imageFile, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (uri == null) {
                    uri = getImageContentUri(context, imageFile, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                }
                if (uri == null) {
                    continue;
                }
                imageUris.add(uri);
            } else {
                imageUris.add(Uri.fromFile(new File(imageFile)));
            }
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");  //this is image intent.setDataAndType( )will erase the effect of .setType( )
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivity(Intent.createChooser(intent, shareTitle));
    }

    /**
     * Uses the same lookup-or-insert as getVideoContentUri, but on the image tables; unlike that
     * method, it does not check the table URI for null.
     */
    private static Uri getImageContentUri(Context context, String filePath, Uri uri) {
        if (context == null || filePath == null || filePath.equals(""))
            return null;

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(uri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, path);
            return context.getContentResolver().insert(uri, values);
        }
    }


    /**
     * 删除网格视图的图片
     */
    private void deleteFiles() {
        String tipId,yes,no;

        String language = ScreenDesUtil.getSystemLanguage(GalleryActivity.this);
        if (language.equals("zh")) {
            tipId = getString(R.string.deleteTipChinese);
            yes =getString(R.string.deleteyesChinese);
            no = getString(R.string.deleteNoChinese);
        }else if(language.equals("ja")){
            tipId = getString(R.string.deleteTipJapan);
            yes =getString(R.string.deleteyesJapan);
            no = getString(R.string.deleteNoJapan);
        }else if(language.equals("fr")){
            tipId = getString(R.string.deleteTipFrenchLan);
            yes =getString(R.string.deleteyesFrenchLan);
            no = getString(R.string.deleteNoFrenchLan);
        }else if(language.equals("de")) {
            tipId = getString(R.string.deleteTipGerman);
            yes =getString(R.string.deleteyesGerman);
            no = getString(R.string.deleteNoGerman);
        }else if(language.equals("it")) {
            tipId = getString(R.string.deleteTipItalian);
            yes =getString(R.string.deleteyesItalian);
            no = getString(R.string.deleteNoItalian);
        }else if(language.equals("nl")) {
            tipId = getString(R.string.deleteTipDUTCH);
            yes =getString(R.string.deleteyesDUTCH);
            no = getString(R.string.deleteNoDUTCH);
        }else if(language.equals("pl")){
            tipId = getString(R.string.deleteTipPolski);
            yes =getString(R.string.deleteyesPolski);
            no = getString(R.string.deleteNoPolski);
        }else if(language.equals("es")){
            tipId = getString(R.string.deleteTipSpanish);
            yes =getString(R.string.deleteyesSpanish);
            no = getString(R.string.deleteNoSpanish);
        }else if(language.equals("pt")){
            tipId = getString(R.string.deleteTipPortuguese);
            yes =getString(R.string.deleteyesPortuguese);
            no = getString(R.string.deleteNoPortuguese);
        }else {
            tipId = getString(R.string.deleteTipEnglish);
            yes =getString(R.string.deleteyesEnglish);
            no = getString(R.string.deleteNoEnglish);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(GalleryActivity.this)
                .setTitle(tipId);

        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If select mode was left while the dialog was open, nothing is deleted.
                if (!isSelect)
                    return;

                delete.setImageResource(R.mipmap.delete_sel);
                // Grid entries are dropped first, then each file is deleted from disk; a
                // File.delete that fails is not reported.
                mLocalScanAdapter.delFile(selectFiles);
                for (int i = 0; i < selectFiles.size(); i++) {
                    //视频文件同时删除同名的.jpg缩略图
                    if (selectFiles.get(i).endsWith(".mp4")||selectFiles.get(i).endsWith(".avi")) {
                        // "/v/a.mp4" becomes "/v/a.jpg", and that file is deleted only if it
                        // exists.
                        String f = selectFiles.get(i).replace(".mp4",".jpg").replace(".avi",".jpg");
                        File file = new File(f);
                        if (file.exists())
                            file.delete();
                    }
                    File file = new File(selectFiles.get(i));
                    if (file.exists())
                        file.delete();
                }

                selectFiles.clear();
                delete.setImageResource(R.mipmap.delete_nor);

                //-------------重点在于底端多选按钮需要恢复到原来状态
                if (isSelect) {
                    // Resets both mode flags and restores the look of their buttons.
                    isSelect = false;
                    select.setImageResource(R.mipmap.selected_nor);
                    select.setAlpha(1f);
                }
                if (isSelectAll) {
                    isSelectAll = false;
                    selectAll.setAlpha(1f);
                }
            }
        });
        builder.setNegativeButton(no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    @Override
    protected void onDestroy() {
        // Clears the adapter and drops the reference when the screen is destroyed.
        if (mLocalScanAdapter != null) {
            mLocalScanAdapter.clear();
            mLocalScanAdapter = null;
        }
        super.onDestroy();
    }
}
