/*
 * Shows a full-screen, swipeable viewer over the photos found in one folder, with a page
 * indicator, the current file name, and share and delete buttons. onCreate loads the photo path
 * list and hands that same list object to ImagePagerAdapter. The page-change listener then keeps
 * currentposition, the indicator and the name label in step with the page shown. Share and delete
 * both read currentposition, so it must point at the visible photo. Deleting removes the file and
 * its list entry, then rebuilds the adapter; sharing turns paths into content Uris through
 * MediaStore or FileProvider before starting a chooser.
 */
package com.telvatix.hs.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvatix.hs.R;
import com.telvatix.hs.myview.MyViewPager;
import com.telvatix.hs.utils.FileManageSys;
import com.telvatix.hs.utils.ScreenDesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends Activity {
    public static final String FILENAME="filename";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String VIDEO_OR_PHOTO = "modechose";
    private MyViewPager mPager;
    private ImagePagerAdapter mAdapter;
    private TextView indicator, mtv;
    private List<String> scanImageList = new ArrayList<String>();//存放所有拍摄的照片
    /**
     * Index of the page on screen; set by the page-change listener and read by share and delete to
     * pick the photo's path.
     */
    private int currentposition;
    private boolean modechose;
    private View hackyview = null;   //控制界面
    private LayoutInflater inflater;
    private HackyHolder holder;
    private RelativeLayout mTopView; //导航布局
    private View mBottomView;
    private ImageView hackdelete,hackyback,share;
    /**
     * When true, the next onPageScrolled callback refreshes currentposition, indicator and name
     * once, then clears itself; it is set again whenever a fresh adapter is put in place without
     * choosing a page.
     */
    private boolean firstScrolled;
    private String photoabspath;
    /**
     * Full path from the FILENAME extra; only the part after the last slash is displayed.
     */
    String filename= "";
    /**
     * 控制界面的支持类
     */
    private class HackyHolder{
        public ImageView image1,image2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        mPager =  findViewById(R.id.pager);
        indicator =  findViewById(R.id.indicator);
        mtv = findViewById(R.id.name_tv);
        hackdelete =  findViewById(R.id.hackdelete);
        mTopView = findViewById(R.id.hackytitle);
        mBottomView = findViewById(R.id.hackybottom);
        hackyback = findViewById(R.id.hackyback);
        share=findViewById(R.id.systemshared);
        // Inflates an initial page view into hackyview; the adapter inflates a new one for each
        // page it creates.
        findHackyView();

        //获取文件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the photos come from the app's own Pictures folder;
            // getExternalFilesDir can return null when storage is unavailable, and then the list
            // stays the empty one from the field initialiser.
            File lastFile=getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (lastFile != null)
            {
                scanImageList = FileManageSys.getPhone_Photos(lastFile.getAbsolutePath() + "/");
            }
        } else {
            // Older releases read the folder path held in FileManageSys.snapshot_path.
            scanImageList = FileManageSys.getPhone_Photos(FileManageSys.snapshot_path);
        }

        // Arms the one-shot refresh so the first scroll callback fills in the name label and
        // currentposition for the starting page.
        firstScrolled = true;
        mAdapter = new ImagePagerAdapter(scanImageList);
        // Defaults to page 0 when the caller gives no index.
        int pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(pageChangListener);
        mPager.setCurrentItem(pagerPosition);
        // E.g. index 0 with 5 photos passes 1 and 5 to the viewpager_indicator format.
        CharSequence text = getString(R.string.viewpager_indicator, pagerPosition + 1, mPager.getAdapter().getCount());
        indicator.setText(text);

       // The FILENAME extra must be present, since substring is called on it; for "/x/y/IMG_1.jpg"
       // the label shows "IMG_1.jpg", and a path without a slash shows whole because lastIndexOf
       // gives -1 and +1 gives 0.
       filename=getIntent().getStringExtra(FILENAME);
        mtv.setText(filename.substring(filename.lastIndexOf("/")+1));
        modechose=getIntent().getBooleanExtra(VIDEO_OR_PHOTO,true);

        hackdelete.setOnClickListener(new DelectListener());

        int w= ScreenDesUtil.getW(this);
        int h= ScreenDesUtil.getH(this);
        // home is 12% of h, e.g. h = 750 gives 90, and serves as the back button's size and the
        // base for the delete and share sizes.
        int home=(int)(0.12*h);     //顶部导航宽高
        // Margins scale from a 1334 by 750 design: w = 1334 and h = 750 give a 20 by 20 offset for
        // the back button.
        setLayout((int) (w*(20f/1334)), (int)(h*(20f/750)),home,home,hackyback);
        mTopView.getLayoutParams().height=(int)(h*0.15);
        // With home = 90 the delete button is 209 wide (90 × 2.3288, truncated) and 90 high.
        hackdelete.getLayoutParams().width=(int)( home*2.328767123287671);
        hackdelete.getLayoutParams().height=home;
        share.getLayoutParams().width=home;
        // Equals home times 0.8678, e.g. 78 for h = 750.
        share.getLayoutParams().height=(int)(0.12*h*0.8677685950413223);
        share.setOnClickListener(new ShareClick());
    }

    //分享出去的点击监听
    private class ShareClick implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // Shares only the visible photo, titled with its file name, by passing a one-element
            // list to ShareImages.
            ArrayList<String>list=new ArrayList<String>();
            list.add(scanImageList.get(currentposition));
            String name=scanImageList.get(currentposition).substring(scanImageList.get(currentposition).lastIndexOf("/")+1);
            ImagePagerActivity.ShareImages(ImagePagerActivity.this,list,name);
        }
    }


    /**
     * Returns without doing anything when context or path is null or no media Uri can be found or
     * created; otherwise looks the file up in external, then internal, video media and sends that
     * Uri through a chooser titled with title.
     */
    public static void ShareVideos(Context context,String videosPath,String title){
        if (context == null || videosPath == null)
            return;

        // 读取系统媒体库中的视频的 Uri （包括内部 / 外部存储器）
        Uri uri = getVideoContentUri(context,videosPath,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (uri == null)
        {
            uri = getVideoContentUri(context,videosPath,MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        }

        if (uri == null)
            return;

        // 分享意图
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The read and write grant flags let the receiving app open the content Uri.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent for all paths. From Android N each path goes through
     * getImageContentUri, trying external then internal media, and paths that give no Uri are
     * skipped; before N a file Uri is used directly. An empty or fully skipped list still opens
     * the chooser with an empty stream list.
     */
    public static void ShareImages(Context context,ArrayList<String> images,String title){
        Uri uri = null;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);

        ArrayList<Uri> uris = new ArrayList<>();

        for (String file : images) {
             if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                uri = getImageContentUri(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (uri == null) {
                    uri = getImageContentUri(context, file, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                }
                 if (uri == null)
                     continue;
                uris.add(uri);
            } else {
                 uri = Uri.fromFile(new File(file));
                 uris.add(uri);
            }
        }
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, title));
    }


    /**
     * Returns null for a null context, a null or empty path, or a file that doesn't exist.
     * Otherwise matches the absolute path against the DATA column under baseUri and, on a hit,
     * returns baseUri with the row id appended, e.g. id 42 gives baseUri/42.
     */
    private static Uri getImageContentUri(Context context, String filepath,Uri baseUri) {
        if (context == null || filepath == null || filepath.equals(""))
        {
            return null;
        }

        File file = new File(filepath);
        if (!file.exists())
        {
            return null;
        }

        String absPath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(baseUri, new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=?",
                new String[] { absPath }, null);
        // The cursor is closed on every branch before returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // MediaStore no longer takes a file path: the app's own provider
            if (cursor != null) cursor.close();
            // The authority is the package name plus ".fileprovider" and has to match a
            // FileProvider declared for that authority whose paths cover the file.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            if (cursor != null) cursor.close();
            // Before Q an unindexed file is registered by inserting a row holding just its path,
            // and the new row's Uri is returned, which can be null.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absPath);
            return context.getContentResolver().insert(baseUri, values);
        }

    }

    /**
     * Same lookup as getImageContentUri against video media, also returning null for a null
     * baseUri; it has no FileProvider branch, so a file missing from the index is always inserted.
     */
    private static Uri getVideoContentUri(Context context, String filepath,Uri baseUri) {
        if (context == null || filepath == null || filepath.equals("") || baseUri == null)
        {
            return null;
        }

        File file = new File(filepath);
        if (!file.exists())
        {
            return null;
        }

        String absPath = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver().query(baseUri, new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=?",
                new String[] { absPath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, absPath);
            return context.getContentResolver().insert(baseUri, values);
        }

    }

    /**
     * 删除照片弹框
     */
    private DialogInterface.OnClickListener deletelistener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {

            // Deletes the visible photo's file if present, then drops its path from the list that
            // the adapter also holds.
            String photoPath = scanImageList.get(currentposition);
            if (photoPath != null)
            {
                File file = new File(photoPath);
                if (file.exists())
                {
                    file.delete();
                }
            }

            scanImageList.remove(currentposition);
            // With nothing left the viewer closes.
            if (scanImageList.size()==0) {
                mAdapter.notifyDataSetChanged();
                finish();
                return;
            }
            // A new adapter is set so the pager rebuilds every page from the shortened list.
            mAdapter=new ImagePagerAdapter(scanImageList);
            mPager.setAdapter(mAdapter);
            // After deleting index 0, or when one photo remains, no page is requested and
            // firstScrolled makes the next scroll callback refresh the labels; otherwise the pager
            // moves to currentposition, which now holds the photo that followed the deleted one,
            // and ViewPager clamps a past-the-end index, e.g. deleting index 2 of 3 lands on index
            // 1.
            if (currentposition==0||scanImageList.size()==1){
                firstScrolled = true;
                mPager.setOnPageChangeListener(pageChangListener);
            }else {
                mPager.setCurrentItem(currentposition);
            }
        }
    };

    /**
     * 删除按钮监听
     */
    class DelectListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            // The Yes button sits in the negative slot and runs deletelistener; No, in the
            // positive slot, only dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(ImagePagerActivity.this);
            builder.setTitle("Are you sure to delete this picture?");
            builder.setNegativeButton("Yes",deletelistener);
            builder.setPositiveButton("No",null);
            builder.create().show();

        }
    }


    /**
     * 按键监听
     */
    public void onHackyClick(View view)    //控制界面的按键监听
    {
        // Finishes the activity only for the back button id; any other view is ignored.
        int id=view.getId();
        if( id== R.id.hackyback)   //返回按钮
        {
            finish();
        }
    }

    //数据适配器
    private class ImagePagerAdapter extends PagerAdapter {
        public List<String>fileImageList=new ArrayList<String>();
        /**
         * Keeps the list passed in, not a copy, so removals made in deletelistener show up in
         * getCount.
         */
        public ImagePagerAdapter(List<String>fileImageList) {
            this.fileImageList=fileImageList;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fileImageList == null ? 0 : fileImageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // hackyview and holder are shared fields, so a new view is inflated first; without
            // this each page would try to add the one view that already has a parent.
            findHackyView();
            Uri uri=Uri.parse(fileImageList.get(position));
            holder.image1.setImageURI(uri);
            container.addView(hackyview);
            // The page view itself is the key object, matched by identity in isViewFromObject and
            // removed in destroyItem.
            return hackyview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }


    //控制界面页面改变监听
    private ViewPager.OnPageChangeListener pageChangListener=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // One-shot: fills state from the first reported position, then ignores later scroll
            // ticks until firstScrolled is set again.
            if (firstScrolled){
                firstScrolled = false;
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                currentposition=position;
                indicator.setText(text);
                mtv.setText(scanImageList.get(position).substring(scanImageList.get(position).lastIndexOf("/") + 1));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentposition, indicator and name label in step with the selected page;
            // photoabspath gets the same full path.
            CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
            currentposition=position;
            indicator.setText(text);
            photoabspath = scanImageList.get(position);
            String photoPath = scanImageList.get(position);
            if (photoPath != null)
            {
                String txt = photoPath.substring(photoPath.lastIndexOf("/") + 1);
                if (txt != null)
                {
                    mtv.setText(txt);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 初始化预览界面视图
     */
    private void findHackyView()
    {
       // Inflates a fresh page layout without a parent, binds its photo and video icon views into
       // a new HackyHolder, and tags the view with it; both fields are overwritten on each call.
       holder=new HackyHolder();
        inflater = LayoutInflater.from(this);
        hackyview = inflater.inflate(R.layout.image_detail_hackypagerview, null);
        holder.image1 = hackyview.findViewById(R.id.photoview);
        holder.image2 = hackyview.findViewById(R.id.hackyvideoicon);
        hackyview.setTag(holder);
    }



    /**
     * 显示或隐藏顶部导航动画监听
     */
    private class AnimationImp implements Animation.AnimationListener
    {
        /**
         * No-op callbacks, so the anonymous subclasses in showOrHide override only onAnimationEnd.
         */
        @Override
        public void onAnimationStart(Animation animation)
        {
        }
        @Override
        public void onAnimationEnd(Animation animation)
        {
        }
        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    /**
     * 显示或隐藏顶部导航动画
     */
    private void showOrHide()
    {
        // Visibility of the top bar alone decides the direction, and the bottom bar follows it.
        // When visible, both slide out and are set GONE only when their own animation ends, so
        // they stay drawn while leaving.
        if (mTopView.getVisibility() == View.VISIBLE)//显示隐藏
        {
            // clearAnimation stops any animation still running before the new one starts.
            mTopView.clearAnimation();
            Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
            topAnim.setAnimationListener(new AnimationImp()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    super.onAnimationEnd(animation);
                    mTopView.setVisibility(View.GONE);
                }
            });
            mTopView.startAnimation(topAnim);
            mBottomView.clearAnimation();
            Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
            bottomAnim.setAnimationListener(new AnimationImp()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    super.onAnimationEnd(animation);
                    mBottomView.setVisibility(View.GONE);
                }
            });
            mBottomView.startAnimation(bottomAnim);
        }
        else
        {
            // On showing, the views become VISIBLE before the entry animations so the animations
            // have something to draw.
            mTopView.setVisibility(View.VISIBLE);
            mTopView.clearAnimation();
            Animation topAnim = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
            mTopView.startAnimation(topAnim);
            mBottomView.setVisibility(View.VISIBLE);
            mBottomView.clearAnimation();
            Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
            mBottomView.startAnimation(bottomAnim);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    /**
     * Replaces v's layout params with new RelativeLayout params of the given size and left/top
     * margins; any rules set in XML, such as alignment, are dropped, and v's parent needs to be a
     * RelativeLayout for them to apply.
     */
    private void setLayout(int left,int top,int width,int heith,View v){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,heith);
        params.setMargins(left,top,0,0);
        v.setLayoutParams(params);
    }
}
