/*
 * Lets the user gather up to eight photos from the camera or an album picker, add a remark, and
 * upload them with the current location and the newest stored user's identity. photoUrls and
 * photoThumbnails are parallel lists shared with ImageEditAdapter, so every add or remove touches
 * both at the same index and then notifies the adapter. A location client started in onCreate
 * keeps overwriting latitude and longitude until onDestroy stops it. toSubmit posts on a worker
 * thread and reports back through myHandler, which on success clears the cache directory and
 * closes the screen.
 */
package cn.brivevan.outside.ui.photo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import cn.brivevan.outside.adapter.ImageEditAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.common.fullShowImage;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.FormFile;
import cn.brivevan.outside.util.ImageUtils;
import cn.brivevan.outside.util.SocketHttpRequester;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.likebamboo.imagechooser.ui.ImageMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.PhotoUtil;

/**
 * 拍照查勘
 */
public class Camera extends BaseActivity {
    @Inject
    DhDB db;

    @Inject
    IDialog dialoger;

    //拍照时使用
    File photofile = null;

    //返回按钮
    @InjectView(id = R.id.camera_back , click = "toBack")
    View backBtn;
    //拍照按钮
    @InjectView(id = R.id.take_photo , click = "toPhoto")
    View photoBtn;
    //原生相册
    @InjectView(id = R.id.natives , click = "toNative")
    View nativeBtn;
    //提交按钮
    @InjectView(id = R.id.upload , click = "toSubmit")
    View submitBtn;


    //显示图片
    @InjectView(id = R.id.camera_images , itemClick = "editImg")
    GridView imgGridView;

    //备注
    @InjectView(id = R.id.remark)
    EditText remark;

    //图片地址集合
    ArrayList<String> photoUrls = new ArrayList<String>();
    //图片缩略图集合
    List<Bitmap> photoThumbnails = new ArrayList<Bitmap>();


    /**
     * type and pid come from the starting intent and are only used as the TYPE and PID fields of
     * the upload.
     */
    @InjectExtra(name = "type")
    String type;

    ImageEditAdapter imageAdapter;

    //上传地址
    private static final String requestUrl = AppUtils.getUrl("client_photo_upload");

    @InjectExtra(name = "pid")
    String pid;

    /**
     * 定位部分 Begin
     * 纬度
     */
    private double latitude;
    /**
     * 经度
     */
    private double longitude;

    public LocationClient mLocationClient = null;
    /**
     * Writes each fix into latitude and longitude. Both stay 0.0 until the first callback, so an
     * early submit sends zeros.
     */
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * 定位部分 End
     */


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);

        //初始界面内容
        initViews();

        //加载定位服务
        loadLocation();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        //退出时销毁定位
        if (mLocationClient != null){
            // Stopping the client ends the periodic fixes, so the listener no longer writes into
            // this finishing activity.
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    //相册,拍照返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is used both by the album picker (toNative) and by the image viewer
        // (editImg). The viewer's delete result arrives with resultCode 500 and is handled below,
        // not in this switch.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case 0:
                    // Each selected path is stored as it is. The full bitmap is decoded only to
                    // cut a 100x100 thumbnail.
                    ArrayList<String> selectImages = data.getStringArrayListExtra("selectedImages");
                    for (String imagePath : selectImages){
                        photoUrls.add(imagePath);

                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        //生产缩略图
                        Bitmap bitmapShow = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                        photoThumbnails.add(bitmapShow);
                    }
                    imageAdapter.notifyDataSetChanged();

                    break;
                case 1:
                    // The camera wrote to photofile, which toPhoto set just before launching. It
                    // is read back through ImageUtils with 320 and 600, saved to the cache, and
                    // the cached path, not the temp file, is what gets uploaded.
                    Bitmap bm = ImageUtils.readBitMap(photofile.getPath(), 320, 600);
                    String path = ImageUtils.saveBitMapToCache(bm);
                    photoUrls.add(path);
                    //生产缩略图
                    Bitmap bitmapShow = ThumbnailUtils.extractThumbnail( bm , 80,100);
                    photoThumbnails.add(bitmapShow);

                    imageAdapter.notifyDataSetChanged();

                    break;
            }
        }
        // 500 is the viewer's delete result, and its index extra is the string editImg sent.
        // Removing the same index from both lists keeps them aligned. For example, deleting
        // position 2 of 5 shifts old items 3 and 4 down to 2 and 3 in both.
        if(resultCode == 500) {
            String indexStr = data.getExtras().getString("index");
            int index = Integer.parseInt(indexStr);
            photoUrls.remove(index);
            photoThumbnails.remove(index);
            imageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 初始界面内容
     */
    private void initViews(){
        // The adapter gets the same list objects that onActivityResult changes, which is why
        // notifyDataSetChanged alone refreshes the grid.
        imageAdapter = new ImageEditAdapter(this , photoUrls , photoThumbnails );
        imgGridView.setAdapter( imageAdapter );
    }


    /**
     * 加载定位服务
     */
    private void loadLocation(){
        //声明LocationClient类
        mLocationClient = new LocationClient( getApplicationContext() );
        //注册监听函数
        mLocationClient.registerLocationListener(myListener);

        //百度地图定位
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(5000);//定位时间间隔
        option.setOpenGps(true);//打开GPS
        option.setCoorType("bd09ll");//经纬度坐标：百度09、国测局02
        mLocationClient.setLocOption(option);

        //开始定位
        mLocationClient.start();
    }

    /**
     * 拍照
     */
    public void toPhoto(){

        // The cap is eight. With eight images already listed (8 > 7), the toast is shown and no
        // camera is opened.
        if( photoUrls.size() > 7 ){
            dialoger.showToastLong( this , "最多可上传八张图片!");
        }else {
            // A timestamped temp file in the cache directory becomes photofile for the result
            // handler. Request code 1 routes the result to the camera branch of onActivityResult.
            photofile = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + ".temp");
            PhotoUtil.takePhoto(this, 1, photofile);
        }
    }

    /*
    调用原生相册选择照片
 */
    public void toNative() {
        int size = photoUrls.size();
        if(size > 7) {
            dialoger.showToastLong( this , "最多可上传八张图片!");
        } else {
            Intent intent = new Intent(this, ImageMainActivity.class);
            // The picker is told how many more images it may return. For example, five listed
            // images leave 8 - 5 = 3.
            intent.putExtra("needSize", 8 - size);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 提交
     */
    public void toSubmit(){
        // The dialog is assigned to the field before the thread starts, so myHandler can cancel
        // it. It is not cancelable, so the user waits for the handler to close it.
        progressDialog = new ProgressDialog( this );
        progressDialog.setTitle("正在上传！");
        progressDialog.setMessage("请稍后...");
        progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread( new Runnable() {
            @Override
            public void run() {
                //先获取登陆用户信息
                SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");

                // The newest SysUsers row by createtime is taken as the logged-in user. The
                // coordinates are the last values the listener wrote, turned into text by string
                // concatenation.
                Map<String , String > map = new HashMap<String , String>();
                map.put("USER_NAME" , user.getUsername() );
                map.put("USER_ID" , user.getUserid().toString() );
                map.put("REMARK" , remark.getText().toString() );
                map.put("LATITUDE" , latitude + "" );
                map.put("LONGITUDE" ,longitude + "" );
                map.put("PID" , pid );
                map.put("TYPE" , type );


                // Each path becomes a part under the field name file, with its extension replaced
                // by .jpg. For example, IMG_01.png is sent as IMG_01.jpg.
                List<FormFile> fileList = new ArrayList<FormFile>();
                for(int i=0; i<photoUrls.size(); i++){
                    File file = new File(photoUrls.get(i));
                    if(file != null){
                        String fileName = file.getName();
                        FormFile formFile = new FormFile(fileName.substring(0,fileName.lastIndexOf("."))+".jpg" , file, "file", null );
                        fileList.add(formFile);
                    }

                }
                try {
                    FormFile formfiles[] = new FormFile[fileList.size()];
                    // The progress dialog is passed along with the fields and files. A false
                    // return and any exception both end as message 0.
                    boolean result = SocketHttpRequester.post(requestUrl, map, fileList.toArray(formfiles) , progressDialog );
                    if( result ){
                        Message message = new Message();
                        message.what = 1;
                        myHandler.sendMessage(message);
                    }else{
                        Message message = new Message();
                        message.what = 0;
                        myHandler.sendMessage(message);
                    }

                }catch ( Exception e ){
                    Message message = new Message();
                    message.what = 0;
                    myHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    ProgressDialog progressDialog = null;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the dialog and finish the activity.
     */
    Handler myHandler = new Handler(){
        public void handleMessage(Message msg){
            switch( msg.what ){
                case 0:
                    progressDialog.cancel();
                    dialoger.showToastLong( Camera.this , "提交失败");
                    break;
                case 1:
                    progressDialog.setProgress(100);
                    progressDialog.cancel();
                    dialoger.showToastLong( Camera.this , "提交成功");
                    // On success the whole cache directory is deleted, including the camera temp
                    // files and the cached copies that were just uploaded.
                    FileUtil.deleteDir(FileUtil.getCacheDir());
                    Camera.this.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    //单击图片时查看
    public void editImg( AdapterView<?> parent , View view , int position , long id ){
        // The index goes as a string because the 500 branch of onActivityResult reads it back with
        // getString and parses it.
        Intent intent = new Intent(this , fullShowImage.class );
        intent.putExtra("imgUrl", photoUrls.get(position));
        intent.putExtra("index",""+position);
        intent.putExtra("edit","true");
        startActivityForResult(intent, 0);
    }

    //返回
    public void toBack(){
        Camera.this.finish();
    }

    /**
     * 实现类，接收定位回调
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

}
