/*
 * Runs one patrol check at one location. On start it begins periodic device positioning. It also
 * posts the line and location ids to fetch the location's name, coordinates and task list, and
 * inflates one row per task into contentLayout. Photos from the camera or a picker are appended to
 * photoUrls and photoThumbnails, two lists shared with the grid adapter that must stay
 * index-aligned. On submit, each row's chosen status and remark become a JSON array. A background
 * thread uploads that array with the latest device fix and the photos, then reports the outcome to
 * myHandler on the UI thread.
 */
package cn.brivevan.outside.ui.patroll;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.brivevan.outside.adapter.ImageEditAdapter;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.common.fullShowImage;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.BaiduUtil;
import cn.brivevan.outside.util.FormFile;
import cn.brivevan.outside.util.ImageUtils;
import cn.brivevan.outside.util.SocketHttpRequester;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.makeramen.segmented.SegmentedRadioGroup;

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
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device coordinates come only from the location listener and location details only from the load
 * response, so showLocation and toSubmit work with whatever has arrived by the time they are
 * tapped.
 */
public class LocationExecute extends BaseActivity {

    @InjectView(click = "toBack", id = R.id.back)
    View backBtn;

    @Inject
    IDialog dialoger;

    @InjectView(click = "toPhoto", id = R.id.photo)
    View photoBtn;

    @InjectView(click = "showLocation", id = R.id.show_map)
    View mapBtn;

    @InjectView(click = "toSubmit", id = R.id.submit)
    Button submitBtn;

    /**
     * editImg receives the tapped grid position, which indexes photoUrls directly because the
     * adapter is built on that same list.
     */
    @InjectView(id = R.id.imgs, itemClick = "editImg")
    GridView imgGridView;

    @InjectView(id = R.id.view_content)
    LinearLayout contentLayout;

    @Inject
    DhDB db;

    @InjectView(id = R.id.show_text)
    TextView showTextView;

    /*
     * 前一个页面传过来的值
     */
    @InjectExtra(name = "scheduleId")
    String scheduleId;

    /**
     * lineId and locationId are sent both in the initial load request and in the submit form,
     * while scheduleId is only sent on submit.
     */
    @InjectExtra(name = "lineId")
    String lineId;

    @InjectExtra(name = "locationId")
    String locationId;

    /** 设备测得的 */
    private double latitude;
    /**
     * latitude and longitude are overwritten by myListener on every fix and stay 0.0 until the
     * first one, which is why both uses check them with BaiduUtil.isValid.
     */
    private double longitude;
    /**
     * pointLatitude, pointLongitude and locationName are filled only by a successful load
     * response; until then they are 0.0 and null and are still passed to the map as such.
     */
    private double pointLatitude;
    private double pointLongitude;
    private String locationName;

    /**
     * Target file for the camera shot, set in toPhoto and read back when request code 1 returns.
     */
    File photofile = null;

    ImageEditAdapter imageAdapter;
    /**
     * photoUrls holds upload paths and photoThumbnails the matching grid images at the same
     * indexes; every add or remove touches both, then calls notifyDataSetChanged.
     */
    ArrayList<String> photoUrls = new ArrayList<String>();
    List<Bitmap> photoThumbnails = new ArrayList<Bitmap>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patroll_execute);
        // The camera's file is kept across a recreation of this screen while the camera is open.
        if (savedInstanceState != null) {
            photofile = (File) savedInstanceState.getSerializable("photofile");
        }
        // initViews must run first so imageAdapter exists before any activity result or load
        // callback touches the lists.
        initViews();
        // Positioning starts before the load request so a fix can accumulate while the task list
        // downloads.
        loadLocation();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //拍照
                case 1:
                    // Request code 1 is the camera result; the shot was written to photofile by
                    // toPhoto, which onSaveInstanceState keeps if the screen is recreated meanwhile.
                    Bitmap bitmapPhoto = ImageUtils.readBitMap(photofile.getPath(), 320f, 600f);
                    // The cached copy's path, not photofile, is what gets uploaded; the grid only
                    // gets an 80 wide by 100 high thumbnail of the decoded image.
                    String uploadPhotoPath = ImageUtils.saveBitMapToCache(bitmapPhoto);
                    photoUrls.add(uploadPhotoPath);
                    Bitmap bitmapShow = ThumbnailUtils.extractThumbnail(bitmapPhoto, 80, 100);
                    photoThumbnails.add(bitmapShow);
                    imageAdapter.notifyDataSetChanged();
                    break;
                //从图库选择
                case 0:
                    // Picked paths are stored as they are, and each thumbnail is a 100 by 100
                    // centre crop of the fully decoded file.
                    ArrayList<String> selectImages = data.getStringArrayListExtra("selectedImages");
                    for (String imagePath : selectImages) {
                        photoUrls.add(imagePath);
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
                        photoThumbnails.add(thumbnail);
                    }
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
        // Result code 500 is checked regardless of request code; it comes back from the viewer
        // opened by editImg and carries the string index that editImg sent, so removing that index
        // from both lists keeps them aligned.
        if (resultCode == 500) {
            String indexStr = data.getExtras().getString("index");
            int index = Integer.parseInt(indexStr);
            photoUrls.remove(index);
            photoThumbnails.remove(index);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the pending camera target survives the screen being recreated
        // while the camera is in front.
        outState.putSerializable("photofile", photofile);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (mLocationClient != null) {
            // Stopping the client ends the one-second callbacks that would otherwise keep writing
            // into this finished activity.
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    /*****************************逻辑函数*****************************/

    /*************************页面初始化*********************************/
    private void initViews() {
        imageAdapter = new ImageEditAdapter(this, photoUrls, photoThumbnails);
        imgGridView.setAdapter(imageAdapter);
    }

    /**
     * Expects each element of data to hold string fields REMARK and ID; a missing one throws and
     * stops the loop, leaving the rows inflated so far on screen.
     */
    private void drawData(JSONArray data) throws Exception {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int size = data.length();
        for (int i = 0; i < size; i++) {
            JSONObject task = data.getJSONObject(i);

            // Inflating with contentLayout as root attaches the new row and returns contentLayout
            // itself, so the row is fetched as child i; this lines up while contentLayout starts
            // with no children.
            mInflater.inflate(R.layout.adapter_patroll_task, contentLayout);
            View row = contentLayout.getChildAt(i);
            TextView textView = (TextView) row.findViewById(R.id.task_text);
            TextView idView = (TextView) row.findViewById(R.id.task_id);
            EditText remarkText = (EditText) row.findViewById(R.id.remark);

            textView.setText(task.getString("REMARK"));
            // The hidden task id stays in the row so toSubmit can read it back from the view
            // instead of keeping the JSON.
            idView.setText(task.getString("ID"));
        }
    }

    /*************************页面初始化 end*****************************/

    private void loadData() {
        if (!AppUtils.checkNetWorkStatus(this)) { // 检查网络初始化情况
            dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
        } else {
            // The reply must be JSON with a boolean success; when true it also needs fullName,
            // pointLatitude, pointLongitude, name and tasks, and any missing key ends in the catch
            // with only a stack trace and no toast.
            DhNet net = new DhNet(AppUtils.getUrl("patrol_execute_executeInit"));
            net.addParam("LINEID", lineId);
            net.addParam("LOCATIONID", locationId);
            NetTask netTask = new NetTask(this) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    if (response.isSuccess()) {
                        try {
                            JSONObject jo = new JSONObject(response.plain());
                            if (jo.getBoolean("success")) {
                                showTextView.setText(jo.getString("fullName"));
                                pointLatitude = jo.getDouble("pointLatitude");
                                pointLongitude = jo.getDouble("pointLongitude");
                                locationName = jo.getString("name");
                                drawData(jo.getJSONArray("tasks"));
                                dialoger.showToastShort(LocationExecute.this, "加载成功");
                            } else {
                                dialoger.showToastShort(LocationExecute.this, "加载失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            net.doPostInDialog(netTask);
        }
    }

    /*************************** 百度地图相关 ***************************/
    public LocationClient mLocationClient = null;
    /**
     * Each callback simply replaces the stored coordinates, so readers always see the most recent
     * fix.
     */
    public BDLocationListener myListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

    };

    private void loadLocation() {
        // 定位SDK集成
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// "bd09ll"是百度经纬度坐标
        // With a 1000 ms span the listener fires repeatedly, so the coordinates keep following the
        // device until onDestroy stops the client.
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间
        option.setOpenGps(true);// 使用gps
        mLocationClient.setLocOption(option);
        mLocationClient.start();// 开始定位
    }

    /**************************** 百度地图相关 end *****************************/

    public void toBack() {
        finish();
    }

    public void toPhoto() {
        int size = photoUrls.size();
        // At most 8 photos in total; for example with 3 already chosen, the 5 remaining slots are
        // passed to ImageUtils.getPhoto.
        if (size >= 8) {
            dialoger.showToastLong(this, "你最多可上传8张照片");
        } else {
            photofile = new File(FileUtil.getCacheDir(), System.currentTimeMillis() + ".temp");
            // Request codes 1 and 0 passed here are the camera and picker cases handled in
            // onActivityResult, and the camera writes into the new millisecond-named file.
            ImageUtils.getPhoto(this, 1, 0, photofile, 8 - size);
        }
    }

    public void showLocation() {
        Intent intent = new Intent(this, ShowLocationPoint.class);
        // Only the device fix is validated; the patrol point values are passed even if loading
        // never succeeded.
        if (BaiduUtil.isValid(latitude) && BaiduUtil.isValid(longitude)) {
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            intent.putExtra("pointLatitude", pointLatitude);
            intent.putExtra("pointLongitude", pointLongitude);
            intent.putExtra("pointName", locationName);
            startActivity(intent);
        } else {
            dialoger.showToastShort(this, "当前未获取有效经纬度信息");
        }
    }

    ProgressDialog progressDialog = null;
    /**
     * Checks run in this order: network, then a valid device fix, then every task row needing a
     * yes or no choice, and the first unanswered row aborts with a toast before any dialog or
     * thread starts.
     */
    public void toSubmit() { // 网络上传
        if (!AppUtils.checkNetWorkStatus(this)) { // 检查网络初始化情况
            dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
        } else {
            if (BaiduUtil.isValid(latitude) && BaiduUtil.isValid(longitude)) {
                final JSONArray tasks = new JSONArray();
                int size = contentLayout.getChildCount();
                for (int i = 0; i < size; i++) {
                    View view = contentLayout.getChildAt(i);
                    SegmentedRadioGroup sg = (SegmentedRadioGroup) view.findViewById(R.id.segment_text);
                    // Status is 1 for yes and 0 for no, per checkedRadio.
                    int status = checkedRadio(sg.getCheckedRadioButtonId());
                    if (status == -1) {
                        dialoger.showToastLong(this, "有任务未选择状态！");
                        return;
                    } else {
                        String id = ((TextView) view.findViewById(R.id.task_id)).getText().toString();
                        String remark = ((EditText) view.findViewById(R.id.remark)).getText().toString();
                        JSONObject task = new JSONObject();
                        try {
                            task.put("id", id);
                            task.put("remark", remark);
                            task.put("status", status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        tasks.put(task);
                    }
                }

                //100，进度条
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle("正在上传！");
                progressDialog.setMessage("请稍后...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //设置进度条的形式为水平的状态条
                progressDialog.setMax(100); //设置最大进度
                progressDialog.setCancelable(false);
                progressDialog.show();//启动进度条

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The submitting user is taken as the SysUsers row with the latest
                        // createtime.
                        SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("CREATEUSERNAME", user.getUsername());
                        map.put("CREATEUSER", "" + user.getUserid());
                        map.put("SCHEDULEID", scheduleId);
                        map.put("LINEID", lineId);
                        map.put("LOCATIONID", locationId);
                        map.put("LATITUDE", "" + latitude);
                        map.put("LONGITUDE", "" + longitude);
                        map.put("tasks", tasks.toString());

                        List<FormFile> fileList = new ArrayList<FormFile>();
                        for (int i = 0; i < photoUrls.size(); i++) {
                            File photo = new File(photoUrls.get(i));
                            if (photo != null) {
                                String photoName = photo.getName();
                                // Each part is named after the file with its last extension
                                // replaced by .jpg, e.g. a.png becomes a.jpg, and every part uses
                                // the form field name file.
                                FormFile formFile = new FormFile(photoName.substring(0, photoName.lastIndexOf(".")) + ".jpg",
                                        photo, "file", null);
                                fileList.add(formFile);
                            }
                        }
                        try {
                            FormFile[] fileInfos = new FormFile[fileList.size()];
                            // A true result posts message 1; false or any exception posts message
                            // 0, so the dialog is always closed on the UI thread.
                            boolean result = SocketHttpRequester.post(AppUtils.getUrl("patrol_execute_add"), map, fileList.toArray(fileInfos), progressDialog);
                            if (result) {
                                Message message = new Message();
                                message.what = 1;
                                myHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 0;
                                myHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            Message message = new Message();
                            message.what = 0;
                            myHandler.sendMessage(message);
                            e.printStackTrace();
                        }

                    }
                }).start();
            } else {
                dialoger.showToastLong(this, "获取的经纬度信息错误！");
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the upload
     * thread are handled there. On 1 it fills the bar, closes it, deletes the whole cache
     * directory holding the camera and cached photo files, and finishes. On 0 it only closes the
     * dialog, leaving every entry in place for another try.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


                case 1:  //上传成功，更新进度条,关闭进度条
                    progressDialog.setProgress(100);
                    progressDialog.cancel();
                    dialoger.showToastLong(LocationExecute.this, "提交成功");
                    FileUtil.deleteDir(FileUtil.getCacheDir());
                    finish();
                    break;
                case 0://上传不成功
                    progressDialog.cancel();
                    dialoger.showToastLong(LocationExecute.this, "提交失败");
                    break;
            }
            super.handleMessage(msg);

        }
    };

    /************************辅助函数*****************************/
    private int checkedRadio(int id) {
        // Any other id, including the -1 a radio group reports when nothing is checked, yields -1,
        // which toSubmit treats as unanswered.
        int status = -1;
        switch (id) {
            case R.id.button_yes:
                status = 1;
                break;
            case R.id.button_no:
                status = 0;
                break;
        }
        return status;
    }

    /**
     * Opens the full image viewer in edit mode with the path and the position as a string; a
     * deletion comes back as result code 500 and is applied to both lists in onActivityResult.
     */
    public void editImg(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, fullShowImage.class);
        intent.putExtra("imgUrl", photoUrls.get(position));
        intent.putExtra("index", "" + position);
        intent.putExtra("edit", "true");
        startActivityForResult(intent, 0);
    }
}
