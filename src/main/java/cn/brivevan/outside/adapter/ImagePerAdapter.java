/*
 * Shows one avatar per SortModel and takes each cell's url and name from mImages at that position.
 * If the url is not the text "null", Picasso loads it through AppUtils.getImage with an oval
 * transformation. Otherwise the picture is cleared and the tail of the name is shown. The cell
 * count is the size passed in, so size must not exceed mImages.size(), or getItem and getView fail
 * on a missing index.
 */
package cn.brivevan.outside.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 类描述 ：图片适配器(选人借用)
 */
public class ImagePerAdapter extends BaseAdapter{

    private Context mContext;
    private List<SortModel> mImages;
    private String url;
    private String name;
    private int size;
    
    public ImagePerAdapter(Context mContext, String url, List<SortModel> mImages, String name, int size) {
        this.mContext = mContext;
        this.url = url;
        this.mImages = mImages;
        this.name = name;
        this.size = size;
    }
    
    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the SortModel at this position. getView copies only its url and name.
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.per_image_show_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.choose_iv_per);
        TextView tv = (TextView) view.findViewById(R.id.choose_iv_per_name);
        
        SortModel sortmodel = mImages.get(position);
        // These locals shadow the fields of the same names, so the url and name given to the
        // constructor never affect a cell.
        String url = sortmodel.getImagurl();
        String name = sortmodel.getName();
        if(!url.equals("null")){
            Picasso.with(mContext).
            load(AppUtils.getImage(url)).
            transform(ImageRoundedTransformation.getTransformationOval(0, 0)).
            into(imageView);
        }else{
            imageView.setImageBitmap(null);
            // Names of 3 or 4 characters keep their last 2, names of 5 keep their last 3, and
            // names of 2 are shown whole. For example, "ABCDE" shows "CDE". Any other length
            // leaves the text view unset.
            if(name.length()==2){
                tv.setText(name);
            }else if(name.length()==3){
                tv.setText(name.substring(name.length()-2,name.length()));
            }else if(name.length()==4){
                tv.setText(name.substring(name.length()-2,name.length()));
            }else if(name.length()==5){
                tv.setText(name.substring(name.length()-3,name.length()));
            }
        }
        
        
        return view;
    }

}
