/*
 * Backs a letter-grouped contact list in which each SortModel becomes a row with an optional
 * section letter, a photo or a text avatar made from the name, and a phone or call area chosen by
 * its type. A header letter shows only on the first row carrying that letter, found by pairing
 * getSectionForPosition with getPositionForSection. Rows flagged "2" open PersonerDetail with a
 * copy of the contact's fields. updateListView swaps the backing list and redraws.
 */
package cn.brivevan.outside.ui.address.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.brivevan.outside.bean.EAddressBookType;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.address.bean.SortModel;
import cn.brivevan.outside.ui.addresslist.PersonerDetail;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.CharacterParser;
import cn.brivevan.outside.view.ImageRoundedTransformation;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SortAdapter extends BaseAdapter implements SectionIndexer {
    private List<SortModel> list = null;
    /**
     * Used to inflate rows, load images with Picasso and start the detail Activity.
     */
    private Context mContext;
    private CharacterParser characterParser;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }


    /**
     * Takes the new list by reference and redraws; no per-row state is kept, so every row is
     * rebuilt from the list alone.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Rebinds every part of the row on each call, because the view may be recycled from another
     * position.
     */
    public View getView(int position, View view, ViewGroup parent) {
        final SortModel mContent = list.get(position);
        System.out.println(mContent);
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.contactsitem, null);
            viewHolder.relayout = (RelativeLayout) view.findViewById(R.id.contastiem_relayout);
            viewHolder.iv = (ImageView) view.findViewById(R.id.image_view);
            viewHolder.tvName = (TextView) view.findViewById(R.id.txt_name_p);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.number = (TextView) view.findViewById(R.id.unread_msg_number);
            viewHolder.tvPhone = (TextView) view.findViewById(R.id.alias);
            viewHolder.imCall = (ImageButton) view.findViewById(R.id.tall_button);
            viewHolder.tvCall = (TextView) view.findViewById(R.id.tall_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        //是否显示拼音首字母
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getSortLetters());
        } else {
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        characterParser = CharacterParser.getInstance();
        viewHolder.tvTitle.setText(this.list.get(position).getName());
        String iurl = this.list.get(position).getImagurl();
        // The text "null" means no photo; getImagurl must not return a null reference, since
        // equals is called on it.
        if (!iurl.equals("null")) {
            // The tag records which URL this ImageView was last bound to.
            viewHolder.iv.setTag(iurl);
            String url = AppUtils.getImage(this.list.get(position).getImagurl());
            viewHolder.tvName.setText("");
            Picasso.with(mContext).load(url)
                    .transform(ImageRoundedTransformation.getTransformationOval(0, 0))
                    .into(viewHolder.iv);
        } else {
            // A photo still loading for the row this view showed before must not land here.
            Picasso.with(mContext).cancelRequest(viewHolder.iv);
            viewHolder.iv.setImageBitmap(null);
            String name = this.list.get(position).getName();
            // Names longer than 5 characters, or of length 1, show no text.
            if (name.length() == 2) {
                viewHolder.tvName.setText(name);
            } else if (name.length() == 3) {
                viewHolder.tvName.setText(name.substring(name.length() - 2, name.length()));

            } else if (name.length() == 4) {
                viewHolder.tvName.setText(name.substring(name.length() - 2, name.length()));
            } else if (name.length() == 5) {
                viewHolder.tvName.setText(name.substring(name.length() - 3, name.length()));
            } else {
                viewHolder.tvName.setText("");
            }
        }
        // Only rows flagged "2" open the detail screen. A recycled view loses the listener it was
        // given before, so a row with another flag leaves its taps to the list.
        if (mContent.getBiaoshi().equals("2")) {
            viewHolder.relayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only these ten fields are copied into the new object; putExtra accepts it
                    // under the key "s" only if SortModel is Serializable or Parcelable.
                    SortModel s = new SortModel();
                    s.setImagurl(mContent.getImagurl());
                    s.setFid(mContent.getFid());
                    s.setName(mContent.getName());
                    s.setDeptName(mContent.getDeptName());
                    s.setRoleName(mContent.getRoleName());
                    s.setPhone(mContent.getPhone());
                    s.setBrithday(mContent.getBrithday());
                    s.setEmail(mContent.getEmail());
                    s.setTelPhone(mContent.getTelPhone());
                    s.setAccount(mContent.getAccount());
                    Intent intent = new Intent(mContext, PersonerDetail.class);
                    intent.putExtra("s", s);
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolder.relayout.setOnClickListener(null);
            viewHolder.relayout.setClickable(false);
        }
        String phone = mContent.getPhone();

        // The three listed types choose between the phone text and the call area; any type not
        // listed leaves these views as the recycled row had them.
        switch (mContent.getType()) {
            case TYPE_PHONE:
                viewHolder.tvCall.setVisibility(View.GONE);
                viewHolder.tvPhone.setVisibility(View.VISIBLE);
                // An empty phone or the text "null" hides the number, so the row does not show a
                // number left over from another contact.
                if (TextUtils.isEmpty(phone) || "null".equals(phone)) {
                    viewHolder.tvPhone.setVisibility(View.GONE);
                } else {
                    viewHolder.tvPhone.setText(phone);
                }
                break;

            // Shows only the call text and hides both the number and the call button.
            case TYPE_COUNT:
                viewHolder.tvPhone.setVisibility(View.GONE);
                viewHolder.imCall.setVisibility(View.GONE);
                viewHolder.tvCall.setVisibility(View.VISIBLE);
                break;

            case TYPE_GONE:
                // 什么都不显示
                viewHolder.tvPhone.setVisibility(View.GONE);
                viewHolder.imCall.setVisibility(View.GONE);
                viewHolder.tvCall.setVisibility(View.GONE);
                break;
        }
        return view;
    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Example: sort letter "B" gives 66; a null letter gives -2, which equals no char, so no
        // header shows for that row.
        String sortLetters = list.get(position).getSortLetters();

        if (null != sortLetters)
            return sortLetters.charAt(0);
        else
            return -2;
    }

    /**
     * 获取ListView的初始位置
     */
    public int getPositionForSection(int section) {

        // Returns the first row whose upper-cased first letter equals section, so 66 for rows A,
        // B, B gives 1; a null letter met during the scan ends it with -1.
        for (int i = 0; i < this.getCount(); i++) {
            String sortLetters = list.get(i).getSortLetters();
            if (null != sortLetters) {
                char firstChar = sortLetters.toUpperCase().charAt(0);

                if (firstChar == section) {
                    return i;
                }
            } else {
                return -1;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用#代替。
     *
     * @param str
     * @return
     */
    private String getAlpha(String str) {
        // Example: " carl" gives "C" and "7ab" gives "#"; an empty or blank string makes substring
        // throw.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Caches the row's views as the view's tag, so a recycled row skips findViewById.
     */
    static final class ViewHolder {
        RelativeLayout relayout;
        ImageView iv;
        TextView tvTitle;
        TextView tvLetter;
        TextView tvName;
        TextView number;
        TextView tvPhone;
        ImageButton imCall;
        TextView tvCall;
    }
}
