/*
 * Shows a product's reviews: the review list comes from the static GoodsDetailsActivity.datas, and
 * either the list or an empty-state layout is made visible. A touch listener on the list calls
 * isListViewReachTopEdge to decide whether the parent may take over the gesture, so scrolling
 * passes to the enclosing container only once the list is at its top.
 */
package com.seltanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.BaseApplication;
import com.seltanix.activity.GoodsDetailsActivity;
import com.seltanix.activity.R;
import com.seltanix.adapter.MyEvaluteAdapter;

/**
 * 商品评论 界面
 */

public class GoodsAssesmentFragment extends Fragment{
    @ViewInject(R.id.evaluate_listView) private ListView lv;
    private HttpUtils httpUtils;
    private BitmapUtils bitmapUtils;
    private MyEvaluteAdapter adapter;
    @ViewInject(R.id.null_comment_layout) private  RelativeLayout commentlayout;//评论为空的时候显示图片内容
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpUtils= new HttpUtils();
        // Set up in onCreate so it already exists when onCreateView hands it to the adapter.
        bitmapUtils = BaseApplication.getInstance().bitmapGlobalConfig();
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment,null);
        ViewUtils.inject(this,view);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set, and passing false makes the footer non-selectable.
        lv.addFooterView(getFooterView(), null, false);//添加listview尾部，加载图标
        // When datas is null no adapter is set and neither view's visibility is changed, so the
        // layout's defaults stay.
        if(GoodsDetailsActivity.datas!=null){
            adapter = new MyEvaluteAdapter(getActivity(), GoodsDetailsActivity.datas,bitmapUtils);
            lv.setAdapter(adapter);
            if (GoodsDetailsActivity.datas.isEmpty()){
                lv.setVisibility(View.GONE);
                commentlayout.setVisibility(View.VISIBLE);
            }else{
                lv.setVisibility(View.VISIBLE );
                commentlayout.setVisibility(View.GONE);
            }
        }
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // At the top edge the parent may intercept, so a further drag can move the outer
                // container; anywhere else interception is blocked so the list keeps the scroll.
                if(isListViewReachTopEdge(lv))
                {  lv.getParent().requestDisallowInterceptTouchEvent(false);}
                else
                { lv.getParent().requestDisallowInterceptTouchEvent(true);}
                // Returning false leaves the event to the ListView's own scrolling.
                return false;
            }
        });
        return view;
    }

    private View getFooterView(){
        return LayoutInflater.from(getActivity()).inflate(R.layout.listview_image_footer, null);
    }
    /**
     * True only when the first item is shown and sits flush with the list's top: first visible
     * position 0 with child top -20 means partly scrolled and gives false, and any first visible
     * position above 0 gives false.
     */
    public boolean isListViewReachTopEdge(final ListView listView) {
        boolean result=false;
        if (listView.getFirstVisiblePosition() == 0) {
            final View topChildView = listView.getChildAt(0);
            // a list without children counts as being at the top
            if(topChildView == null || topChildView.getTop()==0){
                result=true;
            }else{
                result=false;
            }
        }
        return result;
    }
}
