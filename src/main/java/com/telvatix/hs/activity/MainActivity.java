/*
 * Opening screen: onCreate sizes the logo and start button as fractions of the screen, then asks
 * for the two storage permissions if any is still missing. The answer arrives later in
 * onRequestPermissionsResult, which copies each grant into public static flags. The start button
 * opens ControlActivity whether or not they were granted.
 */
package com.telvatix.hs.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvatix.hs.R;
import com.telvatix.hs.utils.ScreenDesUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
    private final static String TAG="MainActivity";
    /**
     * Static flags written from permission results; all start false and change only for
     * permissions present in a result.
     */
    public static boolean bleEnable =false;
    public static boolean readExternalEnable =false;
    public static boolean WRiteExternalEnable=false;
    public static boolean wirteContentsEnable=false;
    private final static int eStorage_PermissionId=104;
    private final static int BACKGROUND_LOCATION_REQUESTCODE = 20;
    private TextView start;
    private ImageView logo;
    private int width,heigth;
    /**
     * True only once a check finds both storage permissions granted; request results do not update
     * it.
     */
    private boolean StorageEnable=false;
    protected String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };


    /**
     * request permissions
     */
    private boolean checkStorageEnable(String[] permissions, int requestId,boolean isDynamic)
    {
        // Returns true only when nothing is missing. When something is and isDynamic is true, it
        // requests just the missing permissions under requestId; the outcome comes back later, so
        // the returned false does not mean denial.
        List<String> needPers = findDeniedPermissions(permissions);
        boolean sucess=false;
        if (needPers != null && needPers.size() >= 1)
        {
            sucess = false;
        }
        else
        {
            sucess = true;
        }

        if (!sucess && isDynamic)
        {
            String[] strs = needPers.toArray(new String[needPers.size()]);
            ActivityCompat.requestPermissions(this, strs, requestId);
        }

        return sucess;
    }

    private List<String> findDeniedPermissions(String[] permissions)
    {
        List<String> needRequestPermissionList = new ArrayList();

        for(String perm : permissions) {
            // A permission is listed if it is not granted or the system says a rationale should be
            // shown.
            if(ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                needRequestPermissionList.add(perm);
            }
        }

        return needRequestPermissionList;
    }

    public void checkStorageEnable()
    {
        // Asks only while StorageEnable is false; e.g. both permissions already granted on launch
        // gives true and no prompt.
        if (!StorageEnable)
        {
            StorageEnable = checkStorageEnable(storagePermissions, eStorage_PermissionId, true);
            Log.d(TAG, "onCreate: StorageEnable:" + StorageEnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled; other codes are ignored.
        switch (requestCode)
        {
            case eStorage_PermissionId:
                verifyPermissions(permissions, grantResults);
                break;
        }
    }

    private boolean verifyPermissions(String[] permissions, int[] grantResults)
    {
        if (permissions == null || grantResults == null)
        {
            return false;
        }

        // permissions[i] pairs with grantResults[i]. An empty result, as when the request is
        // interrupted, returns true with no flag changed; the first unrecognised permission
        // returns false, leaving flags set before it as they are.
        for(int i = 0; i < grantResults.length; i++)
        {
            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                WRiteExternalEnable=(grantResults[i]==PackageManager.PERMISSION_GRANTED);
                Log.d(TAG, "WRiteExternalEnable: "+WRiteExternalEnable);
            }
            else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION))
            {
                bleEnable = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            else if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                readExternalEnable = (grantResults[i] == PackageManager.PERMISSION_GRANTED);

            }
            else if (permissions[i].equals(Manifest.permission.WRITE_CONTACTS))
            {
                wirteContentsEnable = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            else
            {
                    return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        width=ScreenDesUtil.getW(this);
        heigth=ScreenDesUtil.getH(this);
        Log.e("MainActivity","width "+width+" height "+heigth);
        initView();
        initLayout();
        initClick();
        checkStorageEnable();
        int sum=0;
        for (int i = 0; i !=10; i++) {
            sum=sum+i;
        }
        Log.e("sum","sum "+sum);
    }

    private void initClick() {
        start.setOnClickListener(this);
    }


    private void initView() {
        start=findViewById(R.id.start);
        logo=findViewById(R.id.mainlogo);
    }


    /**
     * With width 1334 the logo is 65% wide (867), starts 17.5% from the left (233), is about 168
     * high, and its top sits at 30% of the height.
     */
    private void initLayout() {
        // logo 和按钮均水平居中
        ScreenDesUtil.setFLayout((width-width*0.65)/2.0, heigth*0.3,(width*0.65),(width*0.65)*0.19325153374233128,logo);
        // The button is 18% wide (240 at width 1334), starts at 41% (547), is a third as high (80)
        // and sits at 75% of the height.
        ScreenDesUtil.setFLayout((width-width*0.18)/2.0,heigth*0.75,width*0.18,(width*0.18)/3.0,start);
        // Text size in pixels is 6% of the height, e.g. 45 px at 750.
        start.setTextSize(TypedValue.COMPLEX_UNIT_PX,heigth*0.06f);
    }

    @Override
    public void onClick(View view) {
        // Only the start view opens ControlActivity; the permission flags are not checked here.
        if (view.getId()==R.id.start){
            startActivity(new Intent(MainActivity.this,ControlActivity.class));
        }
    }
}
