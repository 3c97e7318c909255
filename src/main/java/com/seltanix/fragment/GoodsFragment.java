/*
 * Shows a product's parameters as label/value rows. onCreateView joins the static
 * GoodsDetailsActivity.mapkey and mapvalue on their shared keys, taking mapkey's value as the
 * label and mapvalue's value as the content, into a local map that feeds the list adapter. As in
 * the review tab, a touch listener lets the parent intercept touches only while the list is
 * scrolled to its top.
 */
package com.seltanix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seltanix.activity.GoodsDetailsActivity;
import com.seltanix.activity.R;
import com.seltanix.adapter.GoodsArgumentsFragmentAdapter;

import java.util.HashMap;
import java.util.Map;

public class GoodsFragment extends Fragment {
    /**
     * Label-to-value pairs built in onCreateView; being a HashMap, the adapter gets them in no
     * guaranteed order.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    @ViewInject(R.id.goods_arguments_fragment)
    private ListView lv;
    private GoodsArgumentsFragmentAdapter argumentsFragmentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods, null);
        ViewUtils.inject(this, view);
        lv.addFooterView(getFooterView(), null, false);//添加listview尾部，加载图标
        // mapvalue is read whenever mapkey is non-null, so both must be set together.
        if (GoodsDetailsActivity.mapkey != null) {
            // The nested scan compares every pair of keys, n×m comparisons; for example mapkey {w:
            // Weight} and mapvalue {w: 2kg} yield {Weight: 2kg}.
            for (Map.Entry<String, Object> entrykey : GoodsDetailsActivity.mapkey.entrySet()) {
                for (Map.Entry<String, Object> entryvalue : GoodsDetailsActivity.mapvalue.entrySet()) {
                    if (entrykey.getKey().equals(entryvalue.getKey())) {
                        // Values that are empty or the literal text "null" are dropped, so that
                        // parameter gets no row.
                        if(!TextUtils.isEmpty(entryvalue.getValue().toString())&&!"null".equals(entryvalue.getValue().toString())){
                            // Two keys that share one label collapse into a single row, and the
                            // value put last wins.
                            map.put(entrykey.getValue().toString(), entryvalue.getValue());
                        }
                    }
                }
            }
            argumentsFragmentAdapter = new GoodsArgumentsFragmentAdapter(map, getActivity());
            lv.setAdapter(argumentsFragmentAdapter);
        }

        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lets the parent intercept only at the list's top edge; elsewhere the list keeps
                // the gesture.
                if(isListViewReachTopEdge(lv))
                {  lv.getParent().requestDisallowInterceptTouchEvent(false);}
                else
                { lv.getParent().requestDisallowInterceptTouchEvent(true);}
                return false;
            }
        });
        return view;
    }
    private View getFooterView(){
        return LayoutInflater.from(getActivity()).inflate(R.layout.listview_image_footer, null);
    }
    /**
     * A list with no children, or whose first item starts at pixel 0 while position 0 is visible,
     * counts as being at the top.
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
