/*
 * Builds the personal page. onCreateView inflates person_fragment, registers this fragment as
 * click listener on each row and the title add icon, and shows either the stored user string or
 * the login and register links. onClick maps each view id to an activity start. The add icon
 * toggles a popup whose scan and grant items also go through onClick; they open their screen when
 * a user string is stored and the login screen otherwise. The popup is kept in warWindow so that a
 * second tap on the icon can dismiss it.
 */
package cn.elnetia.parking.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnetia.parking.activity.GrantActivity;
import cn.elnetia.parking.activity.LoginActivity;
import cn.elnetia.parking.activity.MyLockListActivity;
import cn.elnetia.parking.activity.RegisterActivity;
import cn.elnetia.parking.activity.SuggestActivity;
import cn.elnetia.parking.activity.SysActivity;
import cn.elnetia.parkinglock.utils.DensityUtil;
import cn.elnetia.parkinglock.utils.ShareDataTool;
import cn.elnetia.parkinglock.utils.ToosUtils;

import com.dtr.zxing.activity.CaptureActivity;
import com.example.parkinglock.R;

/**
 * 我的信息 
 */

public class PersonInfoFragment extends Fragment implements  View.OnClickListener {
	/**
	 * Null until the add icon is first tapped; only the popup item cases in onClick dereference
	 * it, and those views exist only once the popup has been built.
	 */
	private PopupWindow warWindow;
	private ImageView add_pop;//pop
	private ImageView back;//返回 隐藏
	private ImageView logo;
	private TextView login;
	private ImageView line;
	

	private TextView username_phone;
	private TextView register;//注册

	private TextView title;// 标题

	private RelativeLayout r_scan;
	private RelativeLayout blue_list;
	private RelativeLayout suggest_layout;
	private RelativeLayout sys_setLayout;

	/* 加载布局文件 */
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 获取View
		View view = inflater.inflate(R.layout.person_fragment, container, false);

		/* 获取组件 */
		title = (TextView) view.findViewById(R.id.title_title);
		title.setText("我");
		
		//登陆 注册
		 login = (TextView) view.findViewById(R.id.person_login);
		 login.setOnClickListener(this);
		 register= (TextView) view.findViewById(R.id.person_register);
		 register.setOnClickListener(this);
		 line=(ImageView)view.findViewById(R.id.one_line) ;

		 //二维码扫描
		 r_scan = (RelativeLayout) view.findViewById(R.id.scan_lock);
		 r_scan.setOnClickListener(this);
		 blue_list = (RelativeLayout) view.findViewById(R.id.lock_list);
		 blue_list.setOnClickListener(this);
		 suggest_layout = (RelativeLayout) view.findViewById(R.id.person_intrduce);
		 suggest_layout.setOnClickListener(this);
		// 系统设置
		 sys_setLayout = (RelativeLayout) view.findViewById(R.id.person_verson);
		 sys_setLayout.setOnClickListener(this);
		//用户名
		username_phone=(TextView) view.findViewById(R.id.username_show);
		
		add_pop=(ImageView) view.findViewById(R.id.title_add);
	    add_pop.setOnClickListener(this);
	    add_pop.setVisibility(View.VISIBLE);
	    back=(ImageView) view.findViewById(R.id.title_back);
		back.setVisibility(View.GONE);
		
		// The login state is read only here, so the name or login links shown stay as they are
		// until the view is created again.
		String user=ShareDataTool.getUser(getActivity());
		
		Log.e("asd", "user========"+user );
		
        // With no stored user, the login link, register link and divider are shown and the name is
        // hidden; with a user, the name is shown and those three are hidden.
        if (!ToosUtils.isStringNotEmpty(user)){
        	username_phone.setVisibility(View.GONE);
        	login.setVisibility(View.VISIBLE); 
        	register.setVisibility(View.VISIBLE);
        	line.setVisibility(View.VISIBLE);
		} else {
			username_phone.setVisibility(View.VISIBLE);
			username_phone.setText(user);
			login.setVisibility(View.GONE); 
			register.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		
		return view;
	}

	@Override
	public void onClick(View v) {

		// Ids from both person_fragment and the popup layout arrive here, because both register
		// this fragment as their listener.
		switch (v.getId()) {
		case R.id.person_login:// 登陆
			
		      Intent intent2=new Intent(getActivity(),LoginActivity.class);
              startActivity(intent2);

			break;
		case R.id.person_register:// 注册
			Intent intent1=new Intent(getActivity(),RegisterActivity.class);
			startActivity(intent1);
			break;
		case R.id.scan_lock://扫码开锁
				Intent intent=new Intent(getActivity(),CaptureActivity.class);
				startActivity(intent);
			break;
		case R.id.lock_list://蓝牙列表

			Intent intent4=new Intent(getActivity(),MyLockListActivity.class);
			startActivity(intent4);
				
			break;
		case R.id.person_intrduce:
			Intent inten3 = new Intent(getActivity(), SuggestActivity.class);
			startActivity(inten3);
			break;
		case R.id.person_verson://系统配置
			Intent intent5=new Intent(getActivity(),SysActivity.class);
			startActivity(intent5);
			break;
			
		case R.id.pop_serser_war:// 扫码，未登录时先登录
			// The popup is dismissed before starting the next screen so it is not left open. The
			// stored user is read again here, not taken from onCreateView, so a login made since
			// then is seen.
			warWindow.dismiss();
			if(ToosUtils.isStringNotEmpty(ShareDataTool.getUser(getActivity()))){
				Intent intent11=new Intent(getActivity(),CaptureActivity.class);
				startActivity(intent11);
			}else{
				Intent intent12=new Intent(getActivity(),LoginActivity.class);
                startActivity(intent12);
			}
			break;
		case R.id.pop_shouquan_war:// 授权，未登录时先登录
			// Same pattern as the scan item: dismiss, re-check the stored user, then open the
			// grant screen or the login screen.
			warWindow.dismiss();
			if(ToosUtils.isStringNotEmpty(ShareDataTool.getUser(getActivity()))){
				Intent intent21=new Intent(getActivity(),GrantActivity.class);
				startActivity(intent21);
			}else{
				Intent intent22=new Intent(getActivity(),LoginActivity.class);
                startActivity(intent22);
			}
			break;
		case R.id.title_add:
			
			showPopupWindow();
			break;
		default:
			break;
		}

	}

	// 显示popView
	private void showPopupWindow() {
		// Tapping the icon while the popup is showing closes it instead of stacking a second one.
		if (warWindow != null && warWindow.isShowing()) {
			warWindow.dismiss();
		} else {
			View layout = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.popwindow_war, null);

			View scanItem = layout.findViewById(R.id.pop_serser_war);
			View grantItem = layout.findViewById(R.id.pop_shouquan_war);

			scanItem.setOnClickListener(this);
			grantItem.setOnClickListener(this);

			// A new layout and window are built on every opening, replacing the old reference.
			warWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			warWindow.setFocusable(false);

			warWindow.setOutsideTouchable(true);
			// On older Android versions a background drawable is needed for outside touches to
			// dismiss the window.
			warWindow.setBackgroundDrawable(new BitmapDrawable());

			warWindow.update();
			// Placed at the top right of the window holding add_pop, with offsets 1 and 64
			// converted through DensityUtil.dip2px for the screen.
			warWindow.showAtLocation(add_pop, Gravity.TOP|Gravity.RIGHT, DensityUtil.dip2px(getActivity(), 1), DensityUtil.dip2px(getActivity(), 64));
		}
	}

}
