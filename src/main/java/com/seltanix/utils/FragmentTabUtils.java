/*
 * Drives tab switching between a NestRadioGroup and a list of fragments. The constructor checks
 * the starting button, adds every fragment to one container and leaves only the starting one
 * visible. Later, onCheckedChanged maps a checked button to its index and calls showTab. Fragments
 * are shown and hidden rather than replaced, so each keeps its state, and an optional extra
 * listener hears ordinary tab changes with their index.
 */
package com.seltanix.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.seltanix.view.NestRadioGroup;

import java.util.List;

public class FragmentTabUtils implements NestRadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private NestRadioGroup rgs;
	private FragmentManager fragmentManager;
	private int fragmentContentId;
	private int currentTab;
	private int position;

	public FragmentTabUtils(FragmentManager fragmentManager, List<Fragment> fragments, int fragmentContentId,
			NestRadioGroup rgs, int position) {
		super();
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentManager = fragmentManager;
		this.fragmentContentId = fragmentContentId;
		this.position = position;
		rgs.setOnCheckedChangeListener(this);
		
		// 默认选中指定位置，第三项为中间布局
		if (position == 2) {
			FrameLayout layout = (FrameLayout) rgs.getChildAt(position);
			RadioButton rb = rgs.findRadioButton(layout);
			rb.setChecked(true);
		}else {
			RadioButton rb = ((RadioButton) rgs.getChildAt(position));
			rb.setChecked(true);
		}

		// The fragment list must hold at least as many entries as the group has children, because
		// fragment i is fetched for child i.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(i);
			
			if (i == 1) {
				// 传值到指定的fragment
				 Bundle bundle = new Bundle();  
	             for (int j = 1; j <= 4; j++) {  
	            	 bundle.putInt(""+j, j);  
				}
	             fragment.setArguments(bundle);
			}

			ft.add(fragmentContentId, fragment);
			ft.commit();
			// This runs once per added fragment, so after the loop only the fragment at position
			// is shown.
			showTab(position); // 默认
		}

	}

	/**
	 * 描述：因为考虑可能会有多个RadioGroup放在Fragment里所以点击了RadioGroup
	 * 中的RadioButton，就要去调用OnCheclListener,而且这个监听器又不能直接拿出来。 所以采用遍历RadioGroup中的= RadioButton
	 * 拿每一项的id和清空传递进来的id相比较进行相等则替换。
	 */
	@Override
	public void onCheckedChanged(NestRadioGroup group, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {

			// 选中的为中间布局
			if (i == 2 && rgs.findRadioButton((FrameLayout) rgs.getChildAt(i)).isChecked()) {
				// 其他不作判断，方便多方面中间按钮的操作
				showTab(i);
			} else if (rgs.getChildAt(i).getId() == checkedId) {
				showTab(i);
				
				if(onRgsExtraCheckedChangedListener!=null)
					onRgsExtraCheckedChangedListener.onRgsExtraCheckedChanged(group, checkedId,  i);
			}
		}
	}

	/**
	 * 描述：点击按钮时显示对应的tab 原理：FragmentTransaction的hide和show方法
	 * 
	 * @param idx
	 */
	private void showTab(int idx) {
		
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);

			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentTab = idx; // 更新目标tab为当前tab

	}

	/**
	 * 描述：设置成添加，隐藏，和显示模式而不是usingfragment的replace模式
	 * 
	 * @param index
	 * @return
	 */
	private FragmentTransaction obtainFragmentTransaction(int index) {
		return fragmentManager.beginTransaction();
	}
	
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;
	// 定义监听接口  
    public interface OnRgsExtraCheckedChangedListener{  
        void onRgsExtraCheckedChanged(NestRadioGroup group, int checkedId, int index);  
    }  
    // 获取监听
    public OnRgsExtraCheckedChangedListener getOnRgsExtraCheckedChangedListener() {
		return onRgsExtraCheckedChangedListener;
	}
    
    /**
     * 描述：设置监听，目前用于有点击后的状况
     * @param onRgsExtraCheckedChangedListener
     */
    public void setOnRgsExtraCheckedChangedListener(
			OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}
	
}
