/*
 * Fills an avatar ImageView and a name TextView for a chat username from cached personnel JSON.
 * Two fixed names get built-in drawables. Any other name makes disposeData reparse
 * QueryCacheDB.getPersonnelData() into the static list. The view then shows either the matching
 * person's picture through Picasso or a short form of their name. For names that are not groups, a
 * click handler copies the matching entry into a SortModel and opens PersonerDetail. The static
 * list is shared by all calls and handlers, so each load replaces what earlier handlers will read.
 */
package cn.brivevan.outside.util.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.bean.chat.User;
import cn.brivevan.outside.db.QueryCacheDB;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.addresslist.PersonerDetail;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserUtils {

	/**
	 * Shared by every call and every click handler, which read it at click time, not when set. It
	 * is left unchanged when the cached data is empty.
	 */
	static List<SortModel> list=new ArrayList<SortModel>();
	/**
     * 根据username获取相应user
     */
	public static User getUserInfo(String username){
		// Builds a new User from the name alone, so the result is never null.
		return new User(username);
	}
	
	/**
     * 设置用户头像
     */
	public static void setUserAvatar(final Context context, final String username, ImageView imageView, final TextView avatarName, final int flag){
		User user = getUserInfo(username);
		// A non-null group means the username matches a group. Groups get the default avatar and
		// no click handler.
		EMGroup group = EMGroupManager.getInstance().getGroup(username);
		if(username.equals("待处理工作")){
            imageView.setImageResource(R.drawable.daiban);
            avatarName.setText("");
        }else if(username.equals("公司动态")){
            imageView.setImageResource(R.drawable.dongtai);
            avatarName.setText("");
        }else{
            // The cache is reparsed on every call, so the lookup always uses the latest cached
            // data.
            disposeData(QueryCacheDB.getPersonnelData());
            if(user != null && group == null){
                // The loop does not stop at the first match, so if several entries share an
                // account the last one decides. With no match, both views keep whatever they
                // showed before.
                for(int i=0;i<list.size();i++){
                    // The account must match exactly, as in the click handler below.
                    if(list.get(i).getAccount().equals(username)){
                        // A JSON null or missing IMGURL is read as the text "null". That value
                        // means no picture, so the name is shown instead.
                        if(!list.get(i).getImagurl().equals("null")){
                            avatarName.setText("");
                            // The stored IMGURL value is passed through AppUtils.getImage before
                            // Picasso loads it.
                            String url= AppUtils.getImage(list.get(i).getImagurl());
                            Picasso.with(context).load(url).transform(ImageRoundedTransformation.getTransformationOval(0, 0)).into(imageView);
                        }else{
                            String name=list.get(i).getName();
                            // Cancelling first stops an earlier Picasso load for this view from
                            // replacing the name text afterwards.
                            Picasso.with(context).cancelRequest(imageView);
                            imageView.setImageBitmap(null);
                            // Shows a short form of the name: a 2-char name in full, the last two
                            // chars of a 3- or 4-char name ("ABCD" gives "CD"), and the last three
                            // of a 5-char name. For other lengths the text is left as it was.
                            if(name.length()==2){
                                avatarName.setText(name);
                            }else if(name.length()==3){
                                avatarName.setText(name.substring(name.length()-2,name.length()));
                            }else if(name.length()==4){
                                avatarName.setText(name.substring(name.length()-2,name.length()));
                            }else if(name.length()==5){
                                avatarName.setText(name.substring(name.length()-3,name.length()));
                            }
                        }
                    }
                }
            }else{
                // Reached for groups, since getUserInfo never returns null.
                Picasso.with(context).load(R.drawable.default_avatar).into(imageView);
            }
            //点击头像查看姓名
            if(!username.equals("待处理工作") && !username.equals("公司动态")){
                if(group==null){
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If no entry matches when the avatar is clicked, an empty SortModel
                            // is sent.
                            SortModel s=new SortModel();
                            for(int a=0;a<list.size();a++){
                                if(list.get(a).getAccount().equals(username)){
                                    s.setImagurl(list.get(a).getImagurl());
                                    s.setFid(list.get(a).getFid());
                                    s.setName(list.get(a).getName());
                                    s.setDeptName(list.get(a).getDeptName());
                                    s.setRoleName(list.get(a).getRoleName());
                                    s.setPhone(list.get(a).getPhone());
                                    s.setBrithday(list.get(a).getBrithday());
                                    s.setEmail(list.get(a).getEmail());
                                    s.setTelPhone(list.get(a).getTelPhone());
                                    s.setAccount(list.get(a).getAccount());
                                }
                            }
                            Intent intent = new Intent(context, PersonerDetail.class);
                            // The detail screen reads the model back under the key "s".
                            intent.putExtra("s", s);
                            context.startActivity(intent);
                            // This finish only applies when flag is not 1, and it assumes the
                            // context is a BaseActivity.
                            if(flag != 1){
                                ((BaseActivity)context).finish();
                            }
                        }
                    });
                }
            }
        }
	}
	/**
	 * 处理数据
	 */
	private static void disposeData(String data){
        // Null or empty data leaves the list untouched.
        if (!TextUtils.isEmpty(data)){
            try{
                JSONArray array=new JSONArray(data);
                // 重新加载前清空旧数据，避免重复累加
                list.clear();
                for(int x=0;x<array.length();x++){
                    // getJSONObject throws for an element that is not an object, so the loop stops
                    // and keeps the entries parsed so far.
                    JSONObject j=array.getJSONObject(x);
                    SortModel sortModel = new SortModel();
                    // optString gives "" for a missing key, so the name-length checks in
                    // setUserAvatar never see null.
                    sortModel.setName(j.optString("USERNAME"));
                    sortModel.setPhone(j.optString("PHONE"));
                    sortModel.setFid(j.optString("ID"));
                    sortModel.setEmail(j.optString("EMAIL"));
                    sortModel.setBrithday(j.optString("BIRTHDAY"));
                    sortModel.setRoleName(j.optString("ROLENAME"));
                    sortModel.setDeptName(j.optString("DEPTNAME"));
                    // An entry without IMGURL is read as having no picture.
                    sortModel.setImagurl(j.optString("IMGURL", "null"));
                    sortModel.setTelPhone(j.optString("TELEPHONE"));
                    // Every entry parsed here gets the same address-book type.
                    sortModel.setType(EAddressBookType.TYPE_PHONE);
                    sortModel.setAccount(j.optString("ACCOUNT"));
                    list.add(sortModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}
}
