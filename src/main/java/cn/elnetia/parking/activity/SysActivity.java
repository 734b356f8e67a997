/*
 * Shows the system settings screen, with rows that open function settings, the about page, and a
 * logout action. Logout asks for confirmation first. Confirming passes null to
 * ShareDataTool.saveUser, deletes every row of the bluetoothh_device table through a new DBHelper,
 * closes that database and opens MainActivity. Cancelling only dismisses the dialog.
 */
package cn.elnetia.parking.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnetia.parking.activity.fragment.DBHelper;
import cn.elnetia.parkinglock.utils.ShareDataTool;

import com.example.parkinglock.R;

public class SysActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private ImageView back;
	private TextView quit;
	private RelativeLayout about;// 关于我们
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	private RelativeLayout function;// 功能设置
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_person);
		initView();
	}
	private void initView() {
		title = (TextView)findViewById(R.id.title_title);
		back = (ImageView)findViewById(R.id.title_back);
		about = (RelativeLayout)findViewById(R.id.person_about);
		function = (RelativeLayout)findViewById(R.id.person_func);
		
		quit= (TextView)findViewById(R.id.qiut_user);
		quit.setOnClickListener(this);
		
		title.setText("系统设置");
		
		back.setOnClickListener(this);
		about.setOnClickListener(this);
		function.setOnClickListener(this);

	}

	
	/**
	 * Dispatches by id; the two braced cases only scope their separate intent variables.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_func:
		{
			Intent intent = new Intent(this, FunctionActivty.class);
			startActivity(intent);
		}							
		break;
		case R.id.person_about:
		{
			Intent  intent = new Intent(this,AboutUsActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.qiut_user:
			showAlertdiolog();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 显示是否退出的对话框
	 */
	private void showAlertdiolog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确认退出");
		dialog.setMessage("您真的要退出吗");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			
			public void onClick(DialogInterface dialog, int which) {
				// Only the user is cleared here; the token saved at registration is not touched.
				ShareDataTool.saveUser(SysActivity.this, null);
				DBHelper dbHelper = new DBHelper(SysActivity.this);
				SQLiteDatabase mdb = dbHelper.getWritableDatabase();
				// A null where-clause in SQLiteDatabase.delete removes all rows of the table.
				mdb.delete("bluetoothh_device", null, null);
				// The database is closed right after the delete, because the helper and connection
				// are local to this click.
				mdb.close();
				Toast.makeText(SysActivity.this, "用户已退出", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SysActivity.this,MainActivity.class);
				// SysActivity is not finished, so it stays on the back stack under MainActivity.
				startActivity(intent);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();		
	}	
}
