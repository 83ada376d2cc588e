/*
 * Shows the same avatar in each of size cells. If url is anything other than the text "null",
 * Picasso loads AppUtils.getImage(url) into the image with an oval transformation. Otherwise the
 * image is cleared and the tail of the name is shown as text instead. Each getView call inflates a
 * new cell, so nothing carries over from a previous cell.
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
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 类描述 ：图片适配器No占位符
 */
public class ImageNerAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<String> mImages;
    private String url;
    private String name;
    private int size;
    
    public ImageNerAdapter(Context mContext, String url, String name, int size) {
        this.mContext = mContext;
        this.url = url;
        this.name = name;
        this.size = size;
    }
    
    @Override
    public int getCount() {
        // The cell count comes from the constructor, not from the length of any list.
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Every cell shows the one picture this adapter is given; mImages is never set here.
        return url;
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
        
        // This compares against the four-letter text "null", not against a null reference.
        if(!url.equals("null")){
            Picasso.with(mContext).
            load(AppUtils.getImage(url)).
            transform(ImageRoundedTransformation.getTransformationOval(0, 0)).
            into(imageView);
        }else{
            imageView.setImageBitmap(null);
            // Only names of 2 to 5 characters get text. A 2-character name is shown whole. Names
            // of 3 or 4 characters keep their last two, so "ABCD" shows "CD". A 5-character name
            // keeps its last three. Any other length leaves the text view as the layout set it.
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
