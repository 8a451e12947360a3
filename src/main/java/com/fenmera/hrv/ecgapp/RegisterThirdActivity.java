/*
 * Runs the last registration screen, where the user enters a phone number, a code, a password and
 * a name, while age, sex, height and weight come from shared preferences. Clicks and focus changes
 * are checked on the main thread and then handed to mhandler as numbered messages: 274 requests a
 * code and 273 registers. Each of these starts a worker thread that posts JSON and sends back 275
 * or 276 with the server's "Msg" text for a toast. The Regist_* fields carry the values from the
 * UI thread to those workers, so they must be set before the message is sent. A separate handler
 * and thread drive the 60-second resend countdown on the code button.
 */
package com.fenmera.hrv.ecgapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenmera.hrv.ecgapp.Bean.RegistBean;
import com.fenmera.hrv.ecgapp.Bean.SendRegistLoginMessageBean;
import com.fenmera.hrv.ecgapp.Bean.SendRegistLoginReturn;
import com.fenmera.hrv.ecgapp.Bean.User;
import com.fenmera.hrv.ecgapp.Bean.UserDao;
import com.fenmera.hrv.ecgapp.Dao.MyUserDao;
import com.fenmera.hrv.ecgapp.Othors.Consts;
import com.fenmera.hrv.ecgapp.Othors.HttpUtils;
import com.fenmera.hrv.ecgapp.Othors.SharedPreferencesUtils;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThirdActivity extends Activity implements  View.OnClickListener, View.OnFocusChangeListener {
	
	TextView tv_pre;
	EditText userphone;
	EditText password1,password2;
	Button bt_regigst;
	ImageView iv_back;
	CheckBox agreeCheckBox;
	EditText Forget_VerificationCode;
	EditText name;
	/**
	 * Copies of the form values. The worker thread for message 273 or 274 reads these instead of
	 * the views.
	 */
	String Regist_Phone,Regist_Code,User_Name,Regist_pwd;
	/**
	 * Stored profile values from shared preferences. Registration sends them back and saves them
	 * again.
	 */
	int Regist_Age,Regist_Height,Regist_Weight,Regist_Sex;
	TextView tv_privateP;
	TextView tv_UserService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_register);
		initialViews();
		getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN,
		WindowManager.LayoutParams. FLAG_FULLSCREEN);
	}


	private void initialViews() {
		tv_pre=findViewById(R.id.tv_pre);
		tv_pre.setOnClickListener(this);
		userphone=findViewById(R.id.userphone);
		password1=findViewById(R.id.pwd1);
		password2=findViewById(R.id.pwd2);
		Forget_VerificationCode=findViewById(R.id.Forget_VerificationCode);
		bt_regigst=findViewById(R.id.register);
		iv_back=findViewById(R.id.back);

		bt_regigst.setOnClickListener(this);
		Bt_vc = findViewById(R.id.Forget_Bt_vc);
		Bt_vc.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		password2.setOnFocusChangeListener(this);
		userphone.setOnFocusChangeListener(this);
		name=findViewById(R.id.name);
		agreeCheckBox=findViewById(R.id.checkbox);
		tv_privateP=findViewById(R.id.privateP);
		tv_UserService=findViewById(R.id.userService);
		tv_privateP.setOnClickListener(this);
		tv_UserService.setOnClickListener(this);
	}

	/**
	 * The checks run in order: agreement box, empty fields, password length, then the repeated
	 * password. Message 273, which starts the network registration, is posted only when all of
	 * them pass.
	 */
	private void register() {
		String username=userphone.getText().toString().trim();
		String password=password1.getText().toString().trim();
		String User_Name=name.getText().toString().trim();
		// Stored ints default to 0 and are turned into strings here, so they always hold digits
		// and can be parsed with Integer.parseInt below.
		String age =SharedPreferencesUtils.getIntShareData(Consts.Et_Age_KEY,0)+"";
		String height=SharedPreferencesUtils.getIntShareData(Consts.UserHeight,0)+"";
		String weight=SharedPreferencesUtils.getIntShareData(Consts.UserWeight,0)+"";
		int sex=SharedPreferencesUtils.getIntShareData(Consts.UerSex,0);

		if(!agreeCheckBox.isChecked()){
			Toast.makeText(RegisterThirdActivity.this,R.string.agreenment,Toast.LENGTH_LONG).show();
		}else if(TextUtils.isEmpty(username)||TextUtils.isEmpty(password)
				||TextUtils.isEmpty(age)||TextUtils.isEmpty(height)||TextUtils.isEmpty(weight)){
			Toast.makeText(RegisterThirdActivity.this,"不能为空",Toast.LENGTH_SHORT).show();
		}else if (password.length()<6||password.length()>25){
			Toast.makeText(RegisterThirdActivity.this,"您输入的密度长度有误，请输入6-25个字符",Toast.LENGTH_SHORT).show();
		}else if (!password.equals(password2.getText().toString().trim())){
			Toast.makeText(RegisterThirdActivity.this,"您两次输入的密码不一致！",Toast.LENGTH_SHORT).show();
		}else {

			// Local User record with a random UUID as its id. Only the Regist_* fields below are
			// sent to the server.
			User user=new User();
			user.setUserId(UUID.randomUUID().toString());
			user.setUsername(username);
			user.setPassword(password);
			user.setAge(Integer.parseInt(age));
			user.setSex(sex);
			user.setHeight(Integer.parseInt(height));
			user.setWeight(Integer.parseInt(weight));
			// These fields must be filled before message 273 is sent, because the worker thread
			// reads them when it builds the RegistBean.
			Regist_Phone=username;
			Regist_Code=Forget_VerificationCode.getText().toString();
			Regist_Age=Integer.parseInt(age);
			Regist_Height=Integer.parseInt(height);
			Regist_Weight=Integer.parseInt(weight);
			Regist_Sex=sex;
			Regist_pwd=password;
			this.User_Name=User_Name;
			Message message=new Message();
			message.what=273;
			mhandler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back){
			finish();
		}if(v.getId()==R.id.register){
			register();
		}if(v.getId()==R.id.userService){
			Intent intent=new Intent();
			intent.setClass(RegisterThirdActivity.this,WebViewActivity.class);
			intent.putExtra("url", Consts.UserServiceURL);
			this.startActivity(intent);
		}if(v.getId()==R.id.privateP){
			Intent intent=new Intent();
			intent.setClass(RegisterThirdActivity.this,WebViewActivity.class);
			intent.putExtra("url", Consts.PrivatePolicyURL);
			this.startActivity(intent);
		}
		// Goes back to the previous registration step and closes this one, so the two screens are
		// not stacked.
		if(v.getId()==R.id.tv_pre){
			Intent intent=new Intent();
			intent.setClass(RegisterThirdActivity.this,RegisterSecondActivity.class);
			startActivity(intent);
			finish();
		}
		if(v.getId()==R.id.Forget_Bt_vc){
			//点击“获取验证码”按钮后，按钮上显示倒计时秒数，60s后恢复
			final String PhoneNum = userphone.getText().toString().trim();
			// The number must have 11 digits and match the mobile pattern. Otherwise a toast is
			// shown and no code is requested.
			if (!judgePhoneNums(PhoneNum)) {
				return;
			}
			// The button stays unclickable until the countdown thread sends -8.
			Bt_vc.setClickable(false);
			Bt_vc.setText("重新发送("+countdown+")");
			// Sends -9 once per second to show the remaining count, starting from 60. After 60
			// decrements countdown is 0, the loop ends, and -8 restores the button and resets
			// countdown to 60.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (countdown>0){
						handler.sendEmptyMessage(-9);
						if (countdown<=0){
							break;
						}
						try{
							Thread.sleep(1000);
						}catch (InterruptedException e){
							e.printStackTrace();
						}
						countdown--;

					}
					handler.sendEmptyMessage(-8);
				}
			}).start();
			// Set right before message 274 so the code request uses the number that was just
			// validated.
			Regist_Phone = userphone.getText().toString().trim();
			Message message = new Message();
			message.what = 274;
			mhandler.sendMessage(message);

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId()==R.id.userphone){
			if (!hasFocus){
				// Checks only the length on blur. The digit pattern is checked when the code is
				// requested.
				if (userphone.getText().toString().length()!=11){
					Toast toast=Toast.makeText(RegisterThirdActivity.this,"您输入的手机号有误，请您重新输入！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP,0,0);
					toast.show();
				}
			}
		}
		if (v.getId()==R.id.pwd2){
			if (!hasFocus){
				// Compares the untrimmed text, while register() compares trimmed values.
				if (!password1.getText().toString().equals(password2.getText().toString())){
					Toast toast=Toast.makeText(RegisterThirdActivity.this,"您两次输入的密码不一致！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP,0,0);
					toast.show();
				}
			}
		}
	}

	//手机号码的格式正则表达式匹配
	private boolean judgePhoneNums(String PhoneNums){
		if (isMatchLength(PhoneNums, 11)&&isMobileNO(PhoneNums)){
			return true;
		}
		Toast.makeText(this,"手机号码输入有误！",Toast.LENGTH_SHORT).show();
		return false;
	}
	//判断一个字符串的长度是否等于给定长度
	public static boolean isMatchLength(String str, int Length){
		if (str.isEmpty()){
			return false;
		}
		return str.length() == Length ? true : false;}

	//验证手机号码是否合法
	public static boolean isMobileNO(String mobileNums){
		if (TextUtils.isEmpty(mobileNums))
			return false;
		// Requires a leading 1 and then ten more digits, 11 in total. For example, "12345678901"
		// matches, and a number starting with 2 or with 10 digits does not.
		return mobileNums.matches("[1][0-9]\\d{9}");
	}

	/**
	 * Checks the local database for the username and returns 1 if it is found. Otherwise it
	 * inserts the user and returns 0. On 0, onPostExecute shows a toast and closes the screen, and
	 * on 1 it reports that the name exists.
	 */
	private class RegisterTask extends AsyncTask<User,Void,Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(User... params) {
			List<User> LoginCheck = MyUserDao.queryByProperty(UserDao.Properties.Username,params[0].getUsername());
			if(LoginCheck.size()>0){
				return 1;
			}else{
				MyUserDao.insertUser(params[0]);
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (integer==0){
				Toast.makeText(RegisterThirdActivity.this,"注册成功",Toast.LENGTH_SHORT).show();
				finish();
			}else if(integer==1){
				Toast.makeText(RegisterThirdActivity.this,"注册失败，用户名已存在",Toast.LENGTH_SHORT).show();
			}
		}
	}
	int countdown=60;
	Button Bt_vc;
	/**
	 * Created when the activity is built, so the countdown thread's -9 and -8 messages update
	 * Bt_vc on the main thread.
	 */
	Handler handler =new Handler(){
		@Override
		public void 	handleMessage(Message msg){
			if (msg.what==-9){
				Bt_vc.setText("重新发送("+countdown+")");
			}else if(msg.what==-8){
				Bt_vc.setText("验证码");
				Bt_vc.setClickable(true);
				countdown=60;
			}
		}
	};

	/**
	 * Dispatches on msg.what. 273 and 274 start network threads, and those threads post 276 and
	 * 275 back to this same handler to show the result on the main thread.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.what == 273){
				new Thread(new Runnable() {
					@Override
					public void run() {
				// Before posting, the profile and password are saved to shared preferences
				// whatever the server replies.
				String urlPath=Consts.Regist_Order;
				RegistBean bean=new RegistBean();
				bean.setCellPhone(Regist_Phone);//String
				bean.setAge(Regist_Age);//int
				bean.setCode(Regist_Code);//String
				bean.setBeadhouseId(SharedPreferencesUtils.getShareData(Consts.Beadhouse));//String
				bean.setHeight(Regist_Height);//int
				bean.setWeight(Regist_Weight);//int
				bean.setPassword(Regist_pwd);//String
				bean.setSex(Regist_Sex);//int
				bean.setName(User_Name);//String
				SharedPreferencesUtils.putShareData(Consts.UserName,User_Name);
				SharedPreferencesUtils.putIntShareData(Consts.Et_Age_KEY,Regist_Age);
				SharedPreferencesUtils.putIntShareData(Consts.UerSex,Regist_Sex);
				SharedPreferencesUtils.putIntShareData(Consts.UserHeight,Regist_Height);
				SharedPreferencesUtils.putIntShareData(Consts.UserWeight,Regist_Weight);
				SharedPreferencesUtils.putShareData(Consts.UserPwd,Regist_pwd);
				String json=new Gson().toJson(bean);
				String result =HttpUtils.doJsonPost(urlPath,json);
				// The response is a quoted JSON string. Unescaping it and dropping the first and
				// last character leaves the inner object, e.g. "{\"Msg\":\"x\"}" becomes
				// {"Msg":"x"}. A reply of two characters or fewer is left as it is.
				String ResultData= StringEscapeUtils.unescapeJava(result);
				if(ResultData.length()>2){
					ResultData=ResultData.substring(1,ResultData.length()-1);
				}
				// Stays empty if the reply cannot be parsed as JSON or has no "Msg", and the toast
				// is then blank.
				String msg="";
				try{
					JSONObject object=new JSONObject(ResultData);
					msg=object.getString("Msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Message message=new Message();
				message.what=276;
				message.obj=msg;
				mhandler.sendMessage(message);
					}
				}	).start();
			}
			if (msg.what == 274){
				new Thread(new Runnable() {
					@Override
					public void run() {
				String urlPath=Consts.SendRegistLoginMessage;
				Gson gson=new GsonBuilder().create();
				SendRegistLoginMessageBean bean=new SendRegistLoginMessageBean();
				bean.setCellPhone(Regist_Phone);
				String post = gson.toJson(bean,SendRegistLoginMessageBean.class);
				String result = HttpUtils.doJsonPost(urlPath, post);
				String ResultData= StringEscapeUtils.unescapeJava(result);
				// Same unwrapping as for registration: unescape, then strip the surrounding quotes
				// before Gson parses the object. An empty reply parses to null and shows an empty msg.
				if(ResultData.length()>2){
					ResultData = ResultData.substring(1,ResultData.length()-1);
				}
				SendRegistLoginReturn sendRegistLoginReturn = gson.fromJson(ResultData,SendRegistLoginReturn.class);
				String msg = sendRegistLoginReturn==null ? "" : sendRegistLoginReturn.getMsg();
				Message message=new Message();
				message.what=275;
				message.obj=msg;
				mhandler.sendMessage(message);
					}
				}).start();
			}
			if (msg.what == 275){
				String returnMsg = (String) msg.obj;
				Toast.makeText(RegisterThirdActivity.this,returnMsg,Toast.LENGTH_SHORT).show();
			}
			if (msg.what==276){
				String returnMsg = (String) msg.obj;
				Toast.makeText(RegisterThirdActivity.this,returnMsg,Toast.LENGTH_SHORT).show();
				// Only an exact match of this reply text opens MainActivity and finishes this
				// screen. Any other message just shows the toast.
				if(returnMsg.equals("注册且登录成功")){
					Intent intent=new Intent(RegisterThirdActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};
}
