/*
 * Shows a list of row maps as swipeable rows, each with a header, a locate button, a trash action
 * revealed by swiping and a collapsible table holding an operation view and log entries.
 * generateView inflates a row, gives the table a third of the display height and stores a
 * ViewHolder in the row's tag. fillValues reads that holder back on every bind, rebuilds the
 * table's children and applies the expanded state kept per position in tableVis and tableRows.
 * hideAllTable shares that state and reaches on-screen rows through parentView. Clicks go to the
 * OnClickInterface callback with a code that tells the actions apart.
 */
package com.lanvenix.org.jht_app_android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.common.util.StringUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanvenix.org.jht_app_android.R;
import com.lanvenix.org.jht_app_android.activity.ship.ShipMapActivity;
import com.lanvenix.org.jht_app_android.entity.inter.OnClickInterface;
import com.lanvenix.org.jht_app_android.utils.ImageUtils;
import com.lanvenix.org.jht_app_android.view.ShipAddLogView;
import com.lanvenix.org.jht_app_android.view.ShipTxtView;
import com.lanvenix.org.jht_app_android.view.ShipTxtView_;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyShipFlwListSwipeAdapter extends BaseSwipeAdapter
{
    private Context mcontxet;
    private int mresource;
    private List<? extends Map<String, ?>> mdata;
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it.
     */
    private static LayoutInflater mInflater = null;
    private String[] mfrom;
    private int[] mto;
    private Map<String, String> mSilp;
    private OnClickInterface callback;
    /**
     * Recorded by generateView and read by hideAllTable to reach rows that are on screen.
     */
    private ViewGroup parentView;
    /**
     * Expanded state per position. An entry is seeded when its position is first filled or when
     * the position holds a different row than before; tableRows keeps the id of the row each entry
     * belongs to.
     */
    private List<Boolean> tableVis = new ArrayList<>();
    private List<Object> tableRows = new ArrayList<>();
    private ImageLoader imgLoader = ImageLoader.getInstance();

    /**
     * The context must be an Activity, because generateView casts it to one to read the display
     * size.
     */
    public MyShipFlwListSwipeAdapter(final Context _context, List<? extends Map<String, ?>> _data,
                                     int _resource, Map<String, String> _silp, OnClickInterface _callback) {

        mInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mcontxet = _context;
        mresource = _resource;
        mdata = _data;
        mSilp = _silp;
        callback = _callback;
    }

    @Override
    public int getCount() {
        return mdata.size();
    }

    @Override
    public Object getItem(int position) {
        return mdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an item's id changes when rows before it are inserted or
        // removed.
        return position;
    }

    /**
     * The same view id is returned for every position; BaseSwipeAdapter uses it to find the
     * SwipeLayout inside each row.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipeId;
    }

    @Override
    public View generateView(int position, ViewGroup viewGroup) {
        parentView = viewGroup;
        // Inflating with a null parent drops the layout parameters declared on the row's root
        // element.
        View vi = mInflater.inflate(mresource, null);
        SwipeLayout swipeLayout = (SwipeLayout)vi.findViewById(getSwipeLayoutResourceId(position));

        Point point = new Point();
        ((Activity) mcontxet).getWindowManager().getDefaultDisplay().getSize(point);
        // The table gets one third of the display height; a display 1920 px tall gives 640 px.
        int height = point.y / 3;

        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // On each open, the trash icon plays the Tada animation for 500 ms after a 100 ms
                // delay.
                YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.trash));
            }
        });

        ViewHolder mholder = new ViewHolder();
        mholder.trash = (ImageView) vi.findViewById(R.id.trash);
        mholder.bidRelative = (RelativeLayout)vi.findViewById(R.id.bidRelative);
        mholder.shipRelative = (RelativeLayout) vi.findViewById(R.id.shipRelative);

        mholder.bidImg = (ImageView) vi.findViewById(R.id.bidImg);
        mholder.shipTable = (LinearLayout) vi.findViewById(R.id.shipTable);
        ViewGroup.LayoutParams layoutParams = mholder.shipTable.getLayoutParams();
        layoutParams.height = height;
        mholder.shipTable.setLayoutParams(layoutParams);


        mholder.bidTxtl1 = (TextView) vi.findViewById(R.id.bidTxtl1);

        mholder.bidTxtc1 = (TextView) vi.findViewById(R.id.bidTxtc1);
        mholder.bidTxtc2 = (TextView) vi.findViewById(R.id.bidTxtc2);
        mholder.bidTxtr2 = (TextView) vi.findViewById(R.id.bidTxtr2);
        mholder.bidTxtc3 = (TextView) vi.findViewById(R.id.bidTxtc3);
        mholder.bidTxtr3 = (TextView) vi.findViewById(R.id.bidTxtr3);
        mholder.dingwBtn = (LinearLayout) vi.findViewById(R.id.dingwBtn);

        // These labels are set once per inflated row, and fillValues never changes them.
        mholder.bidTxtrt3 = (TextView) vi.findViewById(R.id.bidTxtrt3);
        mholder.bidTxtrt3.setText("运单编号:");
        mholder.bidTxtl3 = (TextView) vi.findViewById(R.id.bidTxtl3);
        mholder.bidTxtl3.setText("派船时间:");

        mholder.bidTxtrt2 = (TextView) vi.findViewById(R.id.bidTxtrt2);
        mholder.bidTxtrt2.setText("");
        mholder.bidTxtl2 = (TextView) vi.findViewById(R.id.bidTxtl2);
        mholder.bidTxtl2.setText("船名:");


        // fillValues reads the holder back from this tag, so a view passed to fillValues must come
        // from generateView.
        vi.setTag(mholder);

        return vi;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final View vi = convertView;
        final Map<String,Object> map = (Map<String,Object>)getItem(position);
        final ViewHolder mholder = (ViewHolder) vi.getTag();
        // The table is rebuilt on every bind, so the previous row's children must go first.
        mholder.shipTable.removeAllViews();

        // The listener is replaced on each bind so that it captures the map of the row now shown.
        mholder.dingwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShipMapActivity.toIntent(mcontxet, map.get("ship_id").toString(), map.get("id").toString());
            }
        });
        // The head image is loaded only for a well-formed URL. Otherwise the image view is
        // emptied, so a recycled row does not show the previous row's image.
        if(URLUtil.isValidUrl(map.get("head_pic").toString()))
        {
            imgLoader.displayImage(map.get("head_pic").toString(),mholder.bidImg, ImageUtils.initImgOptions());
        }else{
            imgLoader.cancelDisplayTask(mholder.bidImg);
            mholder.bidImg.setImageDrawable(null);
        }

        mholder.bidTxtl1.setText(map.get("goods_name").toString());//货品名称
        mholder.bidTxtc1.setText(map.get("goods_weight").toString());//货品吨位
        mholder.bidTxtc2.setText(map.get("ship_name").toString());//船名
        mholder.bidTxtr2.setText(map.get("status_name").toString());//订单状态
        mholder.bidTxtc3.setText(map.get("create_time").toString());//运单创建时间
        // valueOf("END") resolves to TextUtils.TruncateAt.END.
        mholder.bidTxtc3.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

        mholder.bidTxtr3.setText(map.get("format_id").toString());

        // The log list is optional; each entry needs content, createtime, yd, target_type and id,
        // and may have an img_list of URLs.
        List<Map<String,Object>> list = (List<Map<String,Object>>)map.get("log");
        int opera = (int)map.get("opera");
        // opera selects which ShipAddLogView variant leads the table; values other than 0 and 1
        // add no operation view.
        if (opera == 1) {
            ShipAddLogView shipAddLogView = ShipAddLogView.toBuild(mcontxet, position, callback, map);
            mholder.shipTable.addView(shipAddLogView);
        } else if(opera == 0){
            ShipAddLogView shipAddLogView = ShipAddLogView.toBuild(mcontxet, "order", position, callback, map);
            mholder.shipTable.addView(shipAddLogView);
        }

        if(list!=null&&list.size()>0){

            // The first entry is built by addOneTxt with its own setters; entries from index 1 on
            // are built here with the ordinary setters.
            mholder.shipTable.addView(addOneTxt(list.get(0),0));

            for(int z= 1;z<list.size();z++)
            {
                final Map<String,Object> m = list.get(z);
                ShipTxtView stv = ShipTxtView_.build(mcontxet);
                List<String> imgs = (List<String>) m.get("img_list");
                // Entries with a non-empty img_list use the image variant; an empty or missing
                // list shows text only.
                if(imgs != null && imgs.size()>0)
                {
                    stv.setTextImgView(m.get("content").toString(),m.get("createtime").toString(),m.get("yd").toString(),imgs.toArray(new String[0]),m.get("target_type").toString());
                }
                else
                {
                    stv.setTextView(m.get("content").toString(),m.get("createtime").toString(),m.get("yd").toString(),m.get("target_type").toString());
                }
                stv.setTag(m.get("id"));
                final int finalJ = z;
                stv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The callback gets the entry view, the entry's index in the log and code
                        // 10; the row's position is not passed.
                        callback.onClick(v, null, finalJ, 10);
                    }
                });
                mholder.shipTable.addView(stv);
            }


        }

        // Seeded from the row's is_show value, which must be present, whenever the position holds
        // a row not seen there before. Later binds of the same row keep the state the user toggled.
        // The value counts as expanded only when it is "yes".
        while(tableVis.size()>getCount()){
            tableVis.remove(tableVis.size()-1);
            tableRows.remove(tableRows.size()-1);
        }
        // Pads the lists up to this position; binding position 4 while the lists hold 2 entries
        // adds three collapsed entries with no row id.
        while(tableVis.size()<position+1){
            tableVis.add(false);
            tableRows.add(null);
        }
        if(!map.get("id").equals(tableRows.get(position))){
            Boolean [] liBoo = {map.get("is_show").equals("yes")};
            tableVis.set(position,liBoo[0]);
            tableRows.set(position,map.get("id"));
        }

        // With a single row, that row is forced expanded on every bind, even after the user
        // collapsed it.
        if(getCount()==1 && tableVis.size()>0)
        {
            tableVis.set(0,true);
        }

        if(tableVis.size()>position&&tableVis.get(position)){
            mholder.shipRelative.setVisibility(View.VISIBLE);
            mholder.shipTable.setVisibility(View.VISIBLE);
        }else
        {
            mholder.shipRelative.setVisibility(View.GONE);
            mholder.shipTable.setVisibility(View.GONE);
        }

        // Clicking the header toggles the table; expanding first collapses another expanded row,
        // then tells the callback with the row view, position and the clicked view's id.
        View.OnClickListener relativeClick = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if(tableVis.get(position))
                {
                    mholder.shipRelative.setVisibility(View.GONE);
                    mholder.shipTable.setVisibility(View.GONE);
                    tableVis.set(position,false);
                }else {
                    hideAllTable();
                    mholder.shipRelative.setVisibility(View.VISIBLE);
                    mholder.shipTable.setVisibility(View.VISIBLE);
                    tableVis.set(position,true);
                    callback.onClick(vi,null,position,v.getId());
                }

            }
        };
        mholder.bidRelative.setOnClickListener(relativeClick);

        final int mp = position;
        // The trash click passes the row view, the position and the trash view's id, so the
        // callback can tell it from a header click.
        final int one = mholder.trash.getId();
        mholder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(vi,null,mp,one);
            }
        });

    }

    /**
     * Stops at the first expanded entry and clears its flag. Its views are hidden only when the
     * row is on screen; the adapter index becomes a child index by subtracting the first visible
     * position, so with 5 first visible, entry 7 is child 2. A row off screen picks up its cleared
     * flag when it is next bound.
     */
    private void hideAllTable(){
        for(int i = 0;i<tableVis.size();i++){
            if(tableVis.get(i)){
                View view = null;
                if(null!=parentView)
                {
                    int first = parentView instanceof AdapterView ? ((AdapterView<?>) parentView).getFirstVisiblePosition() : 0;
                    view = parentView.getChildAt(i - first);
                }

                if(view != null)
                {
                    LinearLayout shiptable = (LinearLayout)view.findViewById(R.id.shipTable);
                    if(shiptable!=null&&shiptable.getVisibility() == View.VISIBLE){

                        shiptable.setVisibility(View.GONE);
                    }
                    RelativeLayout shipRelative = (RelativeLayout) view.findViewById(R.id.shipRelative);
                    if(shipRelative!=null &&shipRelative.getVisibility()==View.VISIBLE){
                        shipRelative.setVisibility(View.GONE);
                    }
                }

                tableVis.set(i,false);
                break;
            }
        }
    }

    /**
     * Builds the first log entry with the "One" setters of ShipTxtView; post is the index given to
     * the callback together with code 10.
     */
    private ShipTxtView addOneTxt(Map<String,Object> m,int post){
        final ShipTxtView stv = ShipTxtView_.build(mcontxet);
        List<String> imgs = (List<String>) m.get("img_list");
        if(imgs != null && imgs.size()>0)
        {
            stv.setTextImgViewOne(m.get("content").toString(),m.get("createtime").toString(),m.get("yd").toString(),imgs.toArray(new String[0]),m.get("target_type").toString());
        }
        else
        {
            stv.setTextViewOne(m.get("content").toString(),m.get("createtime").toString(),m.get("yd").toString(),m.get("target_type").toString());
        }
        stv.setTag(m.get("id"));
        final int finalJ = post;
        stv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(v,null,finalJ,10);
            }
        });
        return stv;
    }


    private ShipTxtView addShipImg()
    {

        return null;
    }

    /**
     * Builds a block of three views inside a ShipTxtView: a status line with an icon, a row of
     * buttons and the next-step text. The buttons call back with the row view, the position and -1
     * for ending the current step, -2 for an abnormal stop or -3 for adding documents.
     */
    private ShipTxtView addOper(Map<String,Object> map,final View vi,final int position){
        List<View> views = new ArrayList<>();
        LinearLayout doLayout =new LinearLayout(mcontxet);
        doLayout.setPadding(10, 5, 10, 5);
        doLayout.setGravity(Gravity.CENTER_VERTICAL);
        doLayout.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(mcontxet);
        imageView.setImageResource(R.drawable.icon2_1);
        doLayout.addView(imageView);
        TextView textStatus = new TextView(mcontxet);
        textStatus.setText(map.get("status_name").toString());
        doLayout.addView(textStatus);

        views.add(doLayout);

        LinearLayout linearLayout = new LinearLayout(mcontxet);
        linearLayout.setPadding(10, 5, 10, 5);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView button = new TextView(mcontxet);
        button.setBackgroundResource(R.drawable.white_btn_bg);
        button.setText("结束当前");
        button.setPadding(10, 10, 10, 10);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callback.onClick(vi,null,position,-1);
            }
        });
        linearLayout.addView(button);
        LinearLayout.LayoutParams abnoParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        abnoParam.setMargins(15, 0, 15, 0);
        // The abnormal-stop button is added only when abnormal is present and not blank.
        if(map.get("abnormal") != null && !StringUtils.isBlank(map.get("abnormal").toString()))
        {
            TextView abnormal = new TextView(mcontxet);
            abnormal.setBackgroundResource(R.drawable.white_btn_bg);
            abnormal.setText("异常停航");
            abnormal.setPadding(10, 10, 10, 10);
            abnormal.setLayoutParams(abnoParam);
            abnormal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    callback.onClick(vi,null,position,-2);
                }
            });
            linearLayout.addView(abnormal);

        }

        TextView txtDan = new TextView(mcontxet);
        txtDan.setBackgroundResource(R.drawable.white_btn_bg);
        txtDan.setText("添加单据");
        txtDan.setPadding(10, 10, 10, 10);
        txtDan.setLayoutParams(abnoParam);
        txtDan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                callback.onClick(vi,null,position,-3);
            }
        });
        linearLayout.addView(txtDan);

        views.add(linearLayout);//结束当前异常停航_______前面.

        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParams.leftMargin = 10;

        TextView textView = new TextView(mcontxet);

        textView.setLayoutParams(txtParams);
        // This is string concatenation, so a missing next_status_name shows as the text null.
        textView.setText("下一个流程是:"+map.get("next_status_name"));
        views.add(textView); //下一个流程是:

        ShipTxtView stv = ShipTxtView_.build(mcontxet);
        stv.setTxtLinear(views.toArray(new View[0]));
        return stv;
    }


    /**
     * generateView fills only the fields it looks up. showTb, showJx and showWz each show one of
     * three controls and hide the other two, so they need bidBtnTb, bidLinearJx and bidLinearWz to
     * be set.
     */
    public static  class ViewHolder {
        ImageView bidImg;
        RelativeLayout bidRelative;
        RelativeLayout shipRelative;
        TextView bidTxtl1,bidTxtl2,bidTxtl3;
        TextView bidTxtc1,bidTxtc2,bidTxtc3;
        TextView bidTxtR1,bidTxtr2,bidTxtr3;
        TextView bidTxtRt1,bidTxtrt2,bidTxtrt3;
        LinearLayout shipTable;
        TextView bidTxtBl1,bidTxtBl2,bidTxtLx;
        LinearLayout bidLinear3,bidLinearJx,bidLinearWz;
        Button bidBtnTb,bidBtnJx,bidBtnWz,bidBtnBr1,bidBtnBr2;
        ImageView bidBtnJxMore,bidBtnWzMore;
        ImageView trash;
        LinearLayout dingwBtn;
        public void showTb(){
            show(bidBtnTb);
            hide(bidLinearJx);
            hide(bidLinearWz);
        }
        public void showJx(){
            show(bidLinearJx);
            hide(bidBtnTb);
            hide(bidLinearWz);
        }
        public void showWz(){
            show(bidLinearWz);
            hide(bidBtnTb);
            hide(bidLinearJx);
        }

        private void hide(Button button){
            button.setVisibility(View.GONE);
        }
        private void hide(LinearLayout linearLayout){
            linearLayout.setVisibility(View.GONE);
        }
        private void show(Button button){
            button.setVisibility(View.VISIBLE);
        }
        private void show(LinearLayout linearLayout){
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

}
