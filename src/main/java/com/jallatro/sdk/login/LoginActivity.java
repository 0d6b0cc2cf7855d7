/*
 * Shows the SDK login screen: it checks the typed account and password, hands them to a presenter,
 * and reacts to its fail or success callbacks through the LoginView interface. A successful login
 * stores the credentials as defaults for the next visit and moves the account to the top of a
 * local history kept by LoginDbHelper. That history is read into accountList as "account|pwd"
 * strings and shown in a drop-down popup. The popup's window, adapter and list are static fields
 * shared by every instance, so popClose can dismiss it without an instance. Other links open the
 * agreement page, the guardian page, registration and password recovery.
 */
package com.jallatro.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatro.sdk.login.helper.PhoneUtil;
import com.jallatro.sdk.login.helper.ResourceUtil;
import com.jallatro.sdk.login.helper.ResourceUtils;
import com.brivalin.comm.XLog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements LoginView{
	private EditText editAccount;
	private EditText editPwd;
	private Button btnLogin;
	private TextView txtRegist;
	private TextView txtFindPwd;
	private TextView txtProtect;
	private TextView txtTourist;
	private ImageView downList;
	
	private ImageView imgClose;
	private TextView txtAgreement;
	private CheckBox chBoxAgreement;

	private Activity mContext;
	/**
	 * Saved logins as "account|pwd" strings, newest first; rebuilt by updateLoginInfo, read and
	 * shrunk by PopupAdapter.
	 */
	private List<String> accountList;

	LoginDbHelper loginDbHelper;
	
	/**
	 * Popup state is static, so it is shared by all instances of this activity; pop, adapter and
	 * listView are reset to null together, and isShow tracks whether pop is currently displayed.
	 */
	private static PopupWindow pop;
	private static PopupAdapter adapter;
	private static ListView listView;
	private static boolean isShow = false;
	
	private WaitingDialog waitingDialog;
	private ILoginPresenter loginPresenter;
	private View login_line_height;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// Layout and view ids are resolved from their string names at runtime, so these names must
		// match the resource names used in the layout.
		setContentView(ResourceUtils.getLayoutResId(mContext, "activity_login"));
		
		editAccount=(EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editAccout"));
		editPwd=(EditText) findViewById(ResourceUtil.getIdsResId(mContext, "editPwd"));
		btnLogin=(Button) findViewById(ResourceUtil.getIdsResId(mContext, "btnLogin"));
		txtRegist=(TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtRegist"));
		txtFindPwd=(TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtFindPwd"));
		txtRegist=(TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtRegist"));
		txtAgreement=(TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtAgreement"));
		chBoxAgreement =(CheckBox) findViewById(ResourceUtil.getIdsResId(mContext, "chBoxAgreement"));
		txtProtect =(TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtProtect"));
		txtTourist =(TextView) findViewById(ResourceUtil.getIdsResId(mContext, "txtTourist"));
		 
		imgClose=(ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "imgClose"));
		downList=(ImageView) findViewById(ResourceUtil.getIdsResId(mContext, "downList"));
		login_line_height =findViewById(ResourceUtil.getIdsResId(mContext, "login_line_height"));
		waitingDialog=new WaitingDialog(mContext);
		// Not cancelable, so the dialog stays up until fail() or success() dismisses it.
		waitingDialog.setCancelable(false);
		loginDbHelper=new LoginDbHelper(getApplicationContext());
		// Loads the saved accounts and wires the drop-down arrow; a failure here is only printed
		// and the rest of onCreate still runs.
		try {
			setUpIbtnListeners();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		txtAgreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", "http://portal.example/GameServer/user_agreement.html");
				intent.putExtra("title", "用户协议");
				mContext.startActivity(intent);
			}
		});
		
		txtProtect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, WebViewActivity.class);
				intent.putExtra("url", "http://support.example/jiazhang2.jsp");
				intent.putExtra("title", "未成年人监护工程");
				mContext.startActivity(intent);
			}
		});
		
		txtRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, RegistActivity.class);
				intent.putExtra("operation", "register");
				mContext.startActivity(intent);
			}
		});
		
		
		txtFindPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, RegistActivity.class);
				intent.putExtra("operation", "lookforPWD");
				mContext.startActivity(intent);
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login needs the agreement box ticked; then the trimmed account and password are
				// checked in turn for emptiness, and the account must look like a mobile number or
				// an email address. Only when all checks pass is the presenter called and the
				// waiting dialog shown.
				if(chBoxAgreement.isChecked()){
					final String account=editAccount.getText().toString().trim();
					final String pwd=editPwd.getText().toString().trim();
					if(account.length()==0){
						Toast.makeText(mContext, "账号不能为空", Toast.LENGTH_LONG).show();
					}else if(pwd.length()==0){
						Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
					}else if(!PhoneUtil.isMobileNO(account) && !PhoneUtil.isEmailValid(account)){
						Toast.makeText(mContext, "账号无效", Toast.LENGTH_LONG).show();
					}else{
						loginPresenter.login(account, pwd);
						waitingDialog.show();
					}			
				}else{
					Toast.makeText(mContext, "请认真阅读用户协议", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		//游客登陆
		txtTourist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guest login goes straight to the presenter, without the account checks or the
				// agreement box; fail() or success() later closes the dialog.
				loginPresenter.loginByMac();
				waitingDialog.show();
			}
		});
		
		imgClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing tells the presenter the login failed with the message "close" before the
				// screen finishes.
				XLog.v("imgClose==");
				LoginModel.closeLogin();
				loginPresenter.loginFail("close");
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 // Created here rather than in onCreate: click handlers only run once the activity is
		 // resumed, so the presenter exists before any of them uses it, and the null check keeps
		 // one presenter across resumes.
		 if (loginPresenter == null) {
			loginPresenter = new LoginPresenter(mContext, this);
		 }
		   
		// Prefills the fields with the values success() stored under "account" and "pwd", or empty
		// strings when nothing was saved.
		String defAccount=PhoneUtil.getStringValue(mContext, "account", "");
	   editAccount.setText(defAccount);
	   String defPwd=PhoneUtil.getStringValue(mContext, "pwd", "");
	   editPwd.setText(defPwd);
	  
	   try {
		   //获得账号 自动隐藏游客登陆接口
		   if((!"".equals(defAccount) && defAccount != null) && (!txtTourist.equals("") || txtTourist != null)){
			  txtTourist.setVisibility(View.GONE);
			  login_line_height.setVisibility(View.GONE);
		   }
	   } catch (Exception e) {
		   e.printStackTrace();
	   }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result of super is discarded and false is returned for every key.
		super.onKeyDown(keyCode, event);
		XLog.v("-----"+keyCode);
		return false;
	}
	
	@Override
	public void fail(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
		if(waitingDialog!=null)
			waitingDialog.dismiss();
	}

	@Override
	public void success() {
		if(waitingDialog!=null)
			waitingDialog.dismiss();
		PhoneUtil.setString(mContext, "account", editAccount.getText().toString().trim());
		PhoneUtil.setString(mContext, "pwd", editPwd.getText().toString().trim());
		String uid=editAccount.getText().toString().trim();
		
		if("".equals(uid) || uid == null ){finish();
		}else{
			loginDbHelper.deleteJson(editAccount.getText().toString().trim());
			loginDbHelper.insert(editAccount.getText().toString().trim(), editPwd.getText().toString().trim());
			finish();
		}
	}
	
	/**
	 * Time in ms of the last "no saved logins" toast; it starts at 0, so the first such click
	 * always shows the toast.
	 */
	long sTime;
	/**
	 * Feeds accountList into the popup's ListView, one row per saved login, and each row shows
	 * only the account part.
	 */
	class PopupAdapter extends BaseAdapter{
		String name_;
		private Context context;
		public PopupAdapter(){};
		public PopupAdapter(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// Reads the outer accountList directly, so removing an entry and calling
			// notifyDataSetChanged shrinks the list.
			return accountList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// name_ is overwritten on every call, so it holds only the account of the row being
			// bound.
			final String nameString=accountList.get(position);
			name_=getAccountId(nameString, 0);
			Holder holder=null;
			
			// Row views are inflated once and then reused, with the Holder kept in the tag; the
			// listeners below are set again on every bind so they refer to the current position
			// and record.
			if (convertView == null) {
                layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(ResourceUtil.getLayoutResId(context, "popup"), null);
                holder=new Holder();
                holder.tv= (TextView)convertView.findViewById(ResourceUtil.getIdsResId(context, "tv_account"));
                holder.ibtn=(ImageButton) convertView.findViewById(ResourceUtil.getIdsResId(context, "ibtn_delete"));
                convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.tv.setText(name_);
				// Touching an account picks it: the popup is dismissed and all static popup state
				// is reset so the next arrow click builds a new one, then both fields are filled
				// from the "account|pwd" record. Returning true consumes the touch.
				holder.tv.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						pop.dismiss();
						pop=null;
						adapter=null;
						listView=null;
						isShow=false;
						editAccount.setText(getAccountId(nameString, 0));
						editPwd.setText(getAccountId(nameString, 1));
						return true;
					}
				});
				
				// Deleting removes the entry from the list and every history row with that
				// account. When the last entry goes, the popup is closed and its state reset, as
				// on a selection.
				holder.ibtn.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						accountList.remove(position);
						adapter.notifyDataSetChanged();
						loginDbHelper.deleteJson(getAccountId(nameString, 0));
						if(accountList.size() <= 0){
							pop.dismiss();	
							pop=null;
							adapter=null;
							listView=null;
							isShow=false;
						}
					}
				});
			}
			return convertView;
		}
		
		public String getAccountId(String record,int type){
			if(record.contains("|")){
				String[] sp=record.split("\\|");
			   if(sp.length >0){
				   if(type==0){
					   record=sp[0];
				   }else{
					   record=sp[1];
				   }
			   };
			}
			return record;
		}
		
		private LayoutInflater layoutInflater; 
		/**
		 * Caches a row's text and delete button; setId gives both of them the row position as view
		 * id.
		 */
		class Holder{
			TextView tv;
			ImageButton ibtn;
			void setId(int position) {
				tv.setId(position);
				ibtn.setId(position);
			}
		}
	}
	
	/**
	 * Must run after downList is bound, since it sets its listener; it reloads accountList first
	 * so the arrow reflects the stored history.
	 */
	public void setUpIbtnListeners() throws Exception {
		updateLoginInfo();
		
		downList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no popup yet, the first click builds the adapter, the list and a window as
				// wide as the account field, and shows it below that field. Later clicks hide or
				// reshow the same window according to isShow.
				if(accountList.size() > 0){
					if(pop == null){
						if(adapter == null){ 
						 	adapter=new PopupAdapter(LoginActivity.this);
							listView=new ListView(LoginActivity.this);
							pop=new PopupWindow(listView, editAccount.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
				        	listView.setAdapter(adapter);
				        	pop.showAsDropDown(editAccount);
				        	isShow=true;
						}
					}else{
						if(isShow){
							if( pop!=null){
								pop.dismiss();	
							}
						   isShow=false;
						}else{
							if(!isShow){
								if( pop!=null){
						        	pop.showAsDropDown(editAccount);
								}
							  isShow=true;
							}
						}
					}
				}else{
					// With no saved logins a hint toast is shown at most once per 3000 ms.
					// Example: after a toast at 8000 ms, a click at 10000 ms (2000 ms later) is
					// skipped and one at 11500 ms (3500 ms later) shows the toast.
					isShow=false;
					if(System.currentTimeMillis()-sTime>3000){
					   sTime=System.currentTimeMillis();
					   runOnUiThread(new Runnable(){
	                      @Override
	                      public void run(){
	                         Toast.makeText(LoginActivity.this, "亲~您没有登录记录。", Toast.LENGTH_SHORT).show();
	                      }
					    });
					}
				}
			}	
		});
	}
	
	/**
	 * Closes the drop-down from anywhere without an instance. It resets state only when the popup
	 * is showing, so a hidden popup keeps its window and adapter for reuse.
	 */
	public static void popClose(){
		if(pop != null && pop.isShowing()){
			   pop.dismiss();
			   pop=null;
			   adapter=null;
			   listView=null;
			   isShow=false;
		}
	}
	
	/**
	 * Rebuilds accountList from the database as "account|pwd" strings in the query's newest-first
	 * order. The list is created before the read, so on an error it is left empty or partly
	 * filled, never null.
	 */
	public void updateLoginInfo(){
		try {
			accountList =new ArrayList<String>();
			ArrayList<LoginDbHelper.LoginDataInfo> _accountList=loginDbHelper.query();
			if(_accountList != null && _accountList.size() > 0){
				for(LoginDbHelper.LoginDataInfo info:_accountList){
					XLog.v("logindbHelper="+info.getAccountid());
					accountList.add(info.getAccountid()+"|"+info.getPwd());
				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
